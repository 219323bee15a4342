/*
 * Builds result spreadsheets with Apache POI, either as a new workbook (createExcel) or by filling
 * a classpath template (duplicateAndUpdateExcel). Both paths write a right-to-left result sheet
 * whose header and layout depend on the AppAmonType, then one sheet per original input sheet, then
 * fixed column widths, and finally stream the workbook to the result file's full path. Each data
 * row is written cell by cell from a map of column index to cell type, and its styles are picked
 * from the row's match value. Styles are made per workbook by createCellStyles and kept in fields
 * that are read back through getters. That method must therefore run on a workbook before any of
 * its cells are styled, and the fields belong to that workbook until the next call.
 */
package com.lannerix.appamon.service;

import com.lannerix.appamon.exception.PamonimCreateFileException;
import com.lannerix.appamon.model.AppAmonType;
import com.lannerix.appamon.model.OriginalSheetTypeEnum;
import com.lannerix.appamon.model.PamonimCellTypeEnum;
import com.lannerix.appamon.model.PamonimConstants;
import com.lannerix.appamon.model.PamonimRow;
import com.lannerix.appamon.model.PamonimRowMatchEnum;
import com.lannerix.appamon.model.excel.PamonimExcelCell;
import com.lannerix.appamon.model.excel.PamonimExcelResultFile;
import com.lannerix.appamon.model.excel.PamonimExcelRow;
import com.lannerix.appamon.model.excel.PamonimExcelSheet;
import com.lannerix.appamon.model.excel.PamonimExcelSheetHeaderCell;
import com.lannerix.appamon.model.stats.ComparisonStats;
import com.lannerix.appamon.model.stats.SheetReadStats;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.ss.util.RegionUtil;
import org.apache.poi.xssf.usermodel.IndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Keeps no state between calls beyond the style fields and the two data-format indices, and every
 * createCellStyles call overwrites them with objects from the workbook it was given.
 */
@Component
public class ExcelCreator implements PamonimConstants {

    private static final Logger log = LoggerFactory.getLogger(ExcelCreator.class);

    /**
     * The result sheet counts as the comparison sheet only when its name equals this constant,
     * ignoring case. handleKey then colours every cell by match type, and setColumnsSize applies
     * the fixed seventeen-column widths.
     */
    public static final String COMPARISON_SHEET_NAME = "השוואה";
    /**
     * Column headings written into Excel row 2 of the breakdown block, over the count and sum
     * columns of both sources.
     */
    public static final String COMPARISON_NUMBER_OF_RECORDS = "כמות רשומות";
    public static final String COMPARISON_TOTAL_SUM = "סכום בערך מוחלט";
    /**
     * Zero-based column indices 7 to 10, that is columns H, I, J and K, holding the CB count, CB
     * absolute sum, app count and app absolute sum of each match-type row.
     */
    public static final int COMPARISON_STATS_CB_RECORD_COUNT_INDEX = 7;
    public static final int COMPARISON_STATS_CB_AMOUNT_SUM_INDEX = 8;
    public static final int COMPARISON_STATS_APP_RECORD_COUNT_INDEX = 9;
    public static final int COMPARISON_STATS_APP_AMOUNT_SUM_INDEX = 10;

    /**
     * Widths are in POI units of 1/256 of a character, so 256 * 17 gives a column about 17
     * characters wide.
     */
    public static final int TEXT_COLUMN_SIZE = 256 * 17;
    public static final int SHORT_TEXT_COLUMN_SIZE = 256 * 13;
    public static final int LONG_TEXT_COLUMN_SIZE = 256 * 25;
    public static final int DATE_COLUMN_SIZE = 256 * 11;
    public static final int CURRENCY_COLUMN_SIZE = 256 * 10;
    public static final int NUMBER_COLUMN_SIZE = 256 * 5;

    /**
     * Zero-based index of the first comparison data row (Excel row 14). The column-header row sits
     * one row above it at index 12, and the source band two rows above at index 11.
     */
    public static final int COMPARISON_TABLE_FIRST_ROW = 13;
    /**
     * Zero-based index of the first SHAMIR data row (Excel row 9). The header goes at index 7,
     * which is the A8:L8 row that the template filter is set on.
     */
    public static final int SHAMIR_TABLE_FIRST_ROW = 8;

    /**
     * Name of the extra sheet that createResultData adds for COMPARISON results to hold the
     * per-file read statistics.
     */
    public static final String LOAD_DATA_SHEET_NAME = "נתוני טעינה";

    public static final int SHAMIR_XLSM_TEMPLATE_SHEET_INDEX = 2;
    /**
     * Zero-based, so this is the third sheet of the template workbook; it is both filled with rows
     * and made the active sheet.
     */
    public static final int SHAMIR_XLSX_TEMPLATE_SHEET_INDEX = 2;

    /**
     * These style fields are assigned only by createCellStyles. A POI style belongs to the
     * workbook that created it, so they must be rebuilt before cells are written into a different
     * workbook.
     */
    private XSSFCellStyle basicCellStyle;
    private CellStyle currencyCellStyle;
    private CellStyle dateCellStyle;
    private CellStyle headerCellStyle;

    private CellStyle matchedCellStyle;
    private CellStyle noMatchCellStyle;
    private CellStyle approxiatedMatchCellStyle;
    private CellStyle multiMatchCellStyle;
    private CellStyle irrelevantMatchCellStyle;

    private CellStyle matchedDateCellStyle;
    private CellStyle approxiatedDateCellStyle;
    private CellStyle noMatchDateCellStyle;
    private CellStyle multiMatchDateCellStyle;
    private CellStyle irrelevantMatchDateCellStyle;

    private CellStyle matchedCurrencyCellStyle;
    private CellStyle approxiatedCurrencyCellStyle;
    private CellStyle noMatchCurrencyCellStyle;
    private CellStyle multiMatchCurrencyCellStyle;
    private CellStyle irrelevantMatchCurrencyCellStyle;

    private XSSFCellStyle goodComparisonStatsNameCellStyle;
    private XSSFCellStyle goodComparisonStatsValueCellStyle;
    private XSSFCellStyle mediumComparisonStatsNameCellStyle;
    private XSSFCellStyle mediumComparisonStatsValueCellStyle;
    private XSSFCellStyle badComparisonStatsNameCellStyle;
    private XSSFCellStyle badComparisonStatsValueCellStyle;
    private XSSFCellStyle comparisonStatsDataCellStyle;

    private XSSFCellStyle basicWrappedCellStyle;

    /**
     * Indices returned by the workbook's data-format table for the DATE_FORMAT pattern and for
     * "#,##0.00". They are valid only in the workbook that registered them.
     */
    private short dateFormat;
    private short currencyformat;

    /**
     * Formats dates as text for SHAMIR rows with the same DATE_FORMAT pattern that the date cell
     * styles display, so text dates and real date cells read alike.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);

    /**
     * The accessors below only read or write the fields. createCellStyles fills every style
     * through the setters, and the writing methods read them back through the getters.
     */
    public XSSFCellStyle getBasicWrappedCellStyle() {
        return basicWrappedCellStyle;
    }

    public void setBasicWrappedCellStyle(XSSFCellStyle basicWrappedCellStyle) {
        this.basicWrappedCellStyle = basicWrappedCellStyle;
    }

    public XSSFCellStyle getComparisonStatsDataCellStyle() {
        return comparisonStatsDataCellStyle;
    }

    public void setComparisonStatsDataCellStyle(XSSFCellStyle comparisonStatsDataCellStyle) {
        this.comparisonStatsDataCellStyle = comparisonStatsDataCellStyle;
    }

    public XSSFCellStyle getMediumComparisonStatsNameCellStyle() {
        return mediumComparisonStatsNameCellStyle;
    }

    public void setMediumComparisonStatsNameCellStyle(XSSFCellStyle mediumComparisonStatsNameCellStyle) {
        this.mediumComparisonStatsNameCellStyle = mediumComparisonStatsNameCellStyle;
    }

    public XSSFCellStyle getMediumComparisonStatsValueCellStyle() {
        return mediumComparisonStatsValueCellStyle;
    }

    public void setMediumComparisonStatsValueCellStyle(XSSFCellStyle mediumComparisonStatsValueCellStyle) {
        this.mediumComparisonStatsValueCellStyle = mediumComparisonStatsValueCellStyle;
    }

    public XSSFCellStyle getBadComparisonStatsNameCellStyle() {
        return badComparisonStatsNameCellStyle;
    }

    public void setBadComparisonStatsNameCellStyle(XSSFCellStyle badComparisonStatsNameCellStyle) {
        this.badComparisonStatsNameCellStyle = badComparisonStatsNameCellStyle;
    }

    public XSSFCellStyle getBadComparisonStatsValueCellStyle() {
        return badComparisonStatsValueCellStyle;
    }

    public void setBadComparisonStatsValueCellStyle(XSSFCellStyle badComparisonStatsValueCellStyle) {
        this.badComparisonStatsValueCellStyle = badComparisonStatsValueCellStyle;
    }

    public XSSFCellStyle getGoodComparisonStatsNameCellStyle() {
        return goodComparisonStatsNameCellStyle;
    }

    public void setGoodComparisonStatsNameCellStyle(XSSFCellStyle goodComparisonStatsNameCellStyle) {
        this.goodComparisonStatsNameCellStyle = goodComparisonStatsNameCellStyle;
    }

    public XSSFCellStyle getGoodComparisonStatsValueCellStyle() {
        return goodComparisonStatsValueCellStyle;
    }

    public void setGoodComparisonStatsValueCellStyle(XSSFCellStyle goodComparisonStatsValueCellStyle) {
        this.goodComparisonStatsValueCellStyle = goodComparisonStatsValueCellStyle;
    }

    public CellStyle getCurrencyCellStyle() {
        return currencyCellStyle;
    }

    public void setCurrencyCellStyle(CellStyle currencyCellStyle) {
        this.currencyCellStyle = currencyCellStyle;
    }

    public XSSFCellStyle getBasicCellStyle() {
        return basicCellStyle;
    }

    public void setBasicCellStyle(XSSFCellStyle basicCellStyle) {
        this.basicCellStyle = basicCellStyle;
    }

    public CellStyle getMatchedCurrencyCellStyle() {
        return matchedCurrencyCellStyle;
    }

    public void setMatchedCurrencyCellStyle(CellStyle matchedCurrencyCellStyle) {
        this.matchedCurrencyCellStyle = matchedCurrencyCellStyle;
    }

    public CellStyle getApproxiatedCurrencyCellStyle() {
        return approxiatedCurrencyCellStyle;
    }

    public void setApproxiatedCurrencyCellStyle(CellStyle approxiatedCurrencyCellStyle) {
        this.approxiatedCurrencyCellStyle = approxiatedCurrencyCellStyle;
    }

    public CellStyle getNoMatchCurrencyCellStyle() {
        return noMatchCurrencyCellStyle;
    }

    public void setNoMatchCurrencyCellStyle(CellStyle noMatchCurrencyCellStyle) {
        this.noMatchCurrencyCellStyle = noMatchCurrencyCellStyle;
    }

    public CellStyle getMultiMatchCurrencyCellStyle() {
        return multiMatchCurrencyCellStyle;
    }

    public void setMultiMatchCurrencyCellStyle(CellStyle multiMatchCurrencyCellStyle) {
        this.multiMatchCurrencyCellStyle = multiMatchCurrencyCellStyle;
    }

    public CellStyle getHeaderCellStyle() {
        return headerCellStyle;
    }

    public void setHeaderCellStyle(CellStyle headerCellStyle) {
        this.headerCellStyle = headerCellStyle;
    }

    public CellStyle getMatchedDateCellStyle() {
        return matchedDateCellStyle;
    }

    public void setMatchedDateCellStyle(CellStyle matchedDateCellStyle) {
        this.matchedDateCellStyle = matchedDateCellStyle;
    }

    public CellStyle getApproxiatedDateCellStyle() {
        return approxiatedDateCellStyle;
    }

    public void setApproxiatedDateCellStyle(CellStyle approxiatedDateCellStyle) {
        this.approxiatedDateCellStyle = approxiatedDateCellStyle;
    }

    public CellStyle getNoMatchDateCellStyle() {
        return noMatchDateCellStyle;
    }

    public void setNoMatchDateCellStyle(CellStyle noMatchDateCellStyle) {
        this.noMatchDateCellStyle = noMatchDateCellStyle;
    }

    public CellStyle getMatchedCellStyle() {
        return matchedCellStyle;
    }

    public void setMatchedCellStyle(CellStyle matchedCellStyle) {
        this.matchedCellStyle = matchedCellStyle;
    }

    public CellStyle getNoMatchCellStyle() {
        return noMatchCellStyle;
    }

    public void setNoMatchCellStyle(CellStyle noMatchCellStyle) {
        this.noMatchCellStyle = noMatchCellStyle;
    }

    public CellStyle getApproxiatedMatchCellStyle() {
        return approxiatedMatchCellStyle;
    }

    public void setApproxiatedMatchCellStyle(CellStyle approxiatedMatchCellStyle) {
        this.approxiatedMatchCellStyle = approxiatedMatchCellStyle;
    }

    public CellStyle getDateCellStyle() {
        return dateCellStyle;
    }

    public void setDateCellStyle(CellStyle dateCellStyle) {
        this.dateCellStyle = dateCellStyle;
    }

    public CellStyle getMultiMatchCellStyle() {
        return multiMatchCellStyle;
    }

    public void setMultiMatchCellStyle(CellStyle multiMatchCellStyle) {
        this.multiMatchCellStyle = multiMatchCellStyle;
    }

    public CellStyle getMultiMatchDateCellStyle() {
        return multiMatchDateCellStyle;
    }

    public void setMultiMatchDateCellStyle(CellStyle multiMatchDateCellStyle) {
        this.multiMatchDateCellStyle = multiMatchDateCellStyle;
    }

    public CellStyle getIrrelevantMatchCellStyle() {
        return irrelevantMatchCellStyle;
    }

    public void setIrrelevantMatchCellStyle(CellStyle irrelevantMatchCellStyle) {
        this.irrelevantMatchCellStyle = irrelevantMatchCellStyle;
    }

    public CellStyle getIrrelevantMatchDateCellStyle() {
        return irrelevantMatchDateCellStyle;
    }

    public void setIrrelevantMatchDateCellStyle(CellStyle irrelevantMatchDateCellStyle) {
        this.irrelevantMatchDateCellStyle = irrelevantMatchDateCellStyle;
    }

    public CellStyle getIrrelevantMatchCurrencyCellStyle() {
        return irrelevantMatchCurrencyCellStyle;
    }

    public void setIrrelevantMatchCurrencyCellStyle(CellStyle irrelevantMatchCurrencyCellStyle) {
        this.irrelevantMatchCurrencyCellStyle = irrelevantMatchCurrencyCellStyle;
    }

    public short getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(short dateFormat) {
        this.dateFormat = dateFormat;
    }

    public SimpleDateFormat getSimpleDateFormat() {
        return simpleDateFormat;
    }

    public short getCurrencyformat() {
        return currencyformat;
    }

    public void setCurrencyformat(short currencyformat) {
        this.currencyformat = currencyformat;
    }

    /**
     * Builds a new workbook holding the result sheet (plus the load-data sheet for COMPARISON) and
     * copies of the original sheets, sizes the columns and writes it to resultFile's full path.
     * Any IO failure is logged and rethrown as PamonimCreateFileException naming that path.
     */
    public void createExcel(
            PamonimExcelResultFile resultFile,
            Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> newHeader,
            AppAmonType type) throws PamonimCreateFileException {

        // A new xlsx workbook, empty until createResultData adds the first sheet.
        XSSFWorkbook workbook = new XSSFWorkbook();
        FileOutputStream out = null;
        String fullFileName = resultFile.getFullFileName();
        try {
            // The output stream is opened before any content is built, so the target file is
            // created or emptied even when a later step throws.
            out = new FileOutputStream(new File(fullFileName));
            // Order matters: createResultData builds the styles the later steps read, and
            // setColumnsSize must see the finished sheets before the write.
            createResultData(workbook, resultFile, resultFile.getNewSheetName(), newHeader, type);
            createOriginalData(workbook, resultFile);
            setColumnsSize(workbook);
            workbook.write(out);
            log.info("New excel File:" + fullFileName + " written successfully on disk.");
        } catch (FileNotFoundException e) {
            log.error("Cannot create file:" + fullFileName + " exception=" + e.getMessage());
            throw new PamonimCreateFileException(fullFileName, e);
        } catch (IOException e) {
            log.error("Cannot create file:" + fullFileName + " exception=" + e.getMessage());
            throw new PamonimCreateFileException(fullFileName, e);
        } finally {
            // Closing runs on both success and failure. A failure to close is rethrown unchecked.
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Loads the template workbook from the classpath and writes the result rows straight into its
     * third sheet as SHAMIR rows. It then adds the type-specific result sheet and the original
     * sheets just as createExcel does, and writes everything to resultFile's full path.
     */
    public void duplicateAndUpdateExcel(
            PamonimExcelResultFile resultFile,
            Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> newHeader,
            AppAmonType type) throws PamonimCreateFileException {

        // The template resource and sheet index are fixed, so every call starts from the same
        // template content.
        String resource = SHAMIR_TEMPLATE_XLSX;
        int shamirTemplateSheetIndex = SHAMIR_XLSX_TEMPLATE_SHEET_INDEX;

        InputStream inputStream = null;
        FileOutputStream os = null;

        try {
            // The resource is looked up through the class loader, so its path is relative to the
            // classpath root.
            inputStream = ExcelCreator.class.getClassLoader().getResourceAsStream(resource);
            // WorkbookFactory detects the file format from the stream content; the cast holds only
            // for an OOXML template.
            XSSFWorkbook workbook = (XSSFWorkbook) WorkbookFactory.create(inputStream);

            // Get the template sheet
            XSSFSheet sheet = workbook.getSheetAt(shamirTemplateSheetIndex);

            // Styles must exist before rows are written. createResultData builds them again later,
            // so the fields end up holding the second set, which serves the added result sheet.
            createCellStyles(workbook);
            // Puts the filter on the template's header row 8, columns A to L, one row above
            // SHAMIR_TABLE_FIRST_ROW.
            addFilterToShamirExtraColumns(sheet);
            // With SHAMIR the rows are fetched rather than created. The template must therefore
            // already hold a row at every index from 8 up to 8 plus the row count minus 1, because
            // getRow returns null for a missing row.
            createNewSheetRows(sheet, resultFile.getAllRows(), resultFile.getMetaData(), AppAmonType.SHAMIR);
            // The same data is written a second time into a new sheet, laid out for the caller's
            // type.
            createResultData(workbook, resultFile, resultFile.getNewSheetName(), newHeader, type);
            createOriginalData(workbook, resultFile);
            // Makes the filled template sheet the one shown when the file is opened, even though
            // new sheets were appended after it.
            workbook.setActiveSheet(shamirTemplateSheetIndex);
            // Close input stream
            inputStream.close();

            String fullFileName = resultFile.getFullFileName();
            // The output file is opened only after the workbook has been built from the template.
            os = new FileOutputStream(fullFileName);
            setColumnsSize(workbook);

            workbook.write(os);
            log.info("Excel file has been duplicated and updated successfully.");

        } catch (EncryptedDocumentException | IOException e) {
            // The exception names the template resource rather than the output path.
            log.error("Cannot duplicateAndUpdate file:" + resource + " exception=" + e.getMessage());
            throw new PamonimCreateFileException(resource, e);
        } finally {
            // After a successful build inputStream has already been closed once; this close covers
            // the paths where an exception skipped that step.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private void addFilterToShamirExtraColumns(XSSFSheet sheet) {
        // Excel row 8 is the header row of the template table, whose data starts at
        // SHAMIR_TABLE_FIRST_ROW (index 8, Excel row 9).
        String autoFilterRef = "A8:L8";
        sheet.setAutoFilter(CellRangeAddress.valueOf(autoFilterRef));
    }

    /**
     * Adds the result sheet named sheetName, builds the styles for this workbook, and writes the
     * header area and the data rows. For COMPARISON it also adds the filter, the collapsed column
     * group and a separate load-data sheet.
     */
    private void createResultData(XSSFWorkbook workbook, PamonimExcelResultFile resultFile, String sheetName, Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> newHeader, AppAmonType type) {
        XSSFSheet xSheet = workbook.createSheet(sheetName);
        // Sets the first sheet view to right-to-left, so column A appears at the right edge.
        xSheet.getCTWorksheet().getSheetViews().getSheetViewArray(0).setRightToLeft(true);
        // Must come before both the header and the rows, since both read the style fields.
        createCellStyles(workbook);
        List<PamonimRow> allRows = resultFile.getAllRows();
        Map<Integer, PamonimCellTypeEnum> metaData = resultFile.getMetaData();

        // The header comes first. For COMPARISON and SHAMIR_HELPER it fills the rows above the
        // table, and createNewSheetRows then starts writing below them.
        createNewSheetHeader(xSheet, newHeader, type, resultFile.getReadStats(), resultFile.getComparisonStats());
        createNewSheetRows(xSheet, allRows, metaData, type);
        // Only the COMPARISON layout gets the filter, the column group and the load-data sheet;
        // SHAMIR_HELPER keeps its read stats above its own table.
        if (type == AppAmonType.COMPARISON) {
            // Excel row 13 is the column-header row (index COMPARISON_TABLE_FIRST_ROW - 1), and A
            // to Q covers the 17 columns sized in setColumnsSize.
            String autoFilterRef = "A13:Q13";
            xSheet.setAutoFilter(CellRangeAddress.valueOf(autoFilterRef));
            // Groups columns L to N (indices 11 to 13) and collapses the group, so these columns
            // open hidden but can be expanded.
            xSheet.groupColumn(11, 13);
            xSheet.setColumnGroupCollapsed(11, true);

            // For COMPARISON the read statistics go on their own sheet, because the rows above the
            // comparison table hold the breakdown and precision block.
            XSSFSheet comparisonStatsSheet = workbook.createSheet(LOAD_DATA_SHEET_NAME);
            comparisonStatsSheet.getCTWorksheet().getSheetViews().getSheetViewArray(0).setRightToLeft(true);
            createReadStats(comparisonStatsSheet, resultFile.getReadStats());
        }
    }

    /**
     * Writes one spreadsheet row per PamonimRow and, within it, one cell per metadata key, where
     * the key is the column index and its value is the cell type read from the row. The start row
     * is 8 for SHAMIR and SHAMIR_HELPER, 13 for COMPARISON and 0 otherwise. COMPARISON also gets
     * the merged origin header and the thick frame around columns B to F.
     */
    public void createNewSheetRows(XSSFSheet xSheet, List<PamonimRow> allRows, Map<Integer, PamonimCellTypeEnum> metaData, AppAmonType type) {
        Set<Integer> keys = metaData.keySet();

        // For example, a COMPARISON run with 3 rows writes indices 13, 14 and 15 and leaves i at
        // 16.
        int i = 0;
        if (type == AppAmonType.SHAMIR_HELPER || type == AppAmonType.SHAMIR) {
            i = SHAMIR_TABLE_FIRST_ROW;
        }
        if (type == AppAmonType.COMPARISON) {
            i = COMPARISON_TABLE_FIRST_ROW;
        }
        for (PamonimRow row : allRows) {
            XSSFRow xRow = null;
            if (type == AppAmonType.SHAMIR) {
                // the template already contains the rows
                xRow = xSheet.getRow(i++);
            } else {
                // Types other than SHAMIR build each row fresh, so any row already at that index
                // is replaced.
                xRow = xSheet.createRow(i++);
            }
            for (Integer key : keys) {
                try {
                    // i has already been incremented, so handleKey receives the one-based Excel
                    // row number of the row being written, which its formulas use directly.
                    handleKey(xSheet, metaData, type, i, row, xRow, key);
                } catch (Throwable e) {
                    // Any failure, including a cast error from a value of the wrong type, is
                    // logged with the source row, sheet and file. It is then rethrown, so the
                    // whole file build stops.
                    log.error("Error in reading row:" + row.getRowNumber() + ", in sheet:" + row.getSheetName() + ", in file:" + row.getFileName());
                    throw e;
                }
            }
        }
        if (type == AppAmonType.COMPARISON) {
            // Merges A12:A13 so that the origin header, written in column A of the band row, spans
            // both the band row and the header row below it.
            String headerBorderRef = "A12:A13";
            CellRangeAddress region = CellRangeAddress.valueOf(headerBorderRef);
            addBorderToRegion(region, BorderStyle.THIN, xSheet);
            // Index 12 is the column-header row, and columns 0 to 16 are A to Q.
            CellRangeAddress headerRegion = new CellRangeAddress(COMPARISON_TABLE_FIRST_ROW - 1, COMPARISON_TABLE_FIRST_ROW - 1, 0, 16);
            RegionUtil.setBottomBorderColor(IndexedColors.BLACK.index, headerRegion, xSheet);
            RegionUtil.setBorderBottom(BorderStyle.DOUBLE, headerRegion, xSheet);

            // Spans from the band row (index 11) down to the last data row, i - 1, over columns B
            // to F. With no data rows i stays 13, so the frame covers only the band and header
            // rows.
            CellRangeAddress areaRegion = new CellRangeAddress(COMPARISON_TABLE_FIRST_ROW - 2, i - 1, 1, 5);
            RegionUtil.setRightBorderColor(IndexedColors.BLACK.index, areaRegion, xSheet);
            RegionUtil.setBorderRight(BorderStyle.THICK, areaRegion, xSheet);

            RegionUtil.setLeftBorderColor(IndexedColors.BLACK.index, areaRegion, xSheet);
            RegionUtil.setBorderLeft(BorderStyle.THICK, areaRegion, xSheet);
        }
    }

    /**
     * Writes one cell. For SHAMIR it reuses the template's cell and leaves its style alone; for
     * other types it creates a fresh cell with the basic bordered style. The value's Java type
     * must match the cell type: Double for amounts, Integer for payment counts, Date for dates and
     * String for the rest. Parameter i is the one-based Excel row number and is used only in the
     * lookup formulas.
     */
    private void handleKey(XSSFSheet xSheet, Map<Integer, PamonimCellTypeEnum> metaData, AppAmonType type, int i, PamonimRow row, XSSFRow xRow, Integer key) {
        PamonimCellTypeEnum pamonimCellTypeEnum = metaData.get(key);
        XSSFCell cell = null;
        // Template cells can carry formulas or formatting, so an existing cell is reused, and a
        // new one is created only where the template has none.
        if (type == AppAmonType.SHAMIR) {
            cell = xRow.getCell(key);
            if (null == cell ) {
                cell = xRow.createCell(key);
            }
        } else {
            cell = xRow.createCell(key);
        }

        // Template cells keep their own formatting, so only generated sheets get the bordered
        // basic style.
        if (type != AppAmonType.SHAMIR) {
            cell.setCellStyle(getBasicCellStyle());
        }

        // Fetched once before the switch; the casts below assume its type matches the column's
        // cell type.
        Object obj = row.getValueByType(pamonimCellTypeEnum);
        String sheetName = xSheet.getSheetName();
        // On the comparison sheet the whole cell is filled by match type. Outside SHAMIR, the
        // amount and date cases below then replace this with the currency or date variant of the
        // same colour.
        if (null != sheetName && sheetName.equalsIgnoreCase(COMPARISON_SHEET_NAME)) {
            CellStyle cellStyle = getMatchCellStyle(row.getMatchEnum());
            cell.setCellStyle(cellStyle);
        }
        switch (pamonimCellTypeEnum) {
            case POSITIVE:
            case NEGATIVE:
            case DEAL_AMOUNT:
            case AMOUNT:
            case RESHUMIT_AMOUNT:
            case RESHUMIT_DEAL_AMOUNT:
                // Unboxing needs a non-null Double. Outside SHAMIR the currency style shows it as
                // "#,##0.00", so 1234.5 appears as 1,234.50.
                cell.setCellValue((Double) obj);
                if (type != AppAmonType.SHAMIR) {
                    cell.setCellStyle(getCurrencyCellStyleByMatchRow(row.getMatchEnum()));
                }
                break;
            case RESHUMIT_NUMBER_OF_PAYMENTS:
            case RESHUMIT_PAYMENT_NUMBER:
                // Payment number and count columns take a non-null Integer, written as a plain
                // number with no added format.
                cell.setCellValue((Integer) obj);
                break;
            case RESHUMIT_DEAL_DATE:
            case DATE:
            case RESHUMIT_DATE:
                // The template receives dates as text in DATE_FORMAT. Generated sheets get a real
                // date value, displayed through the match-coloured date style.
                if (type == AppAmonType.SHAMIR) {
                    Date date = (Date) obj;
                    cell.setCellValue(getSimpleDateFormat().format(date));
                } else {
                    cell.setCellStyle(getDateCellStyleByMatchRow(row.getMatchEnum()));
                    cell.setCellValue((Date) obj);
                }
                break;
            case FREQUENCY:
                // For SHAMIR_HELPER from the second data row on, the cell looks up this row's
                // column C value among the earlier data rows from row 9. It copies the fourth
                // column of C:H, that is column F, and IFERROR leaves the cell empty when no
                // earlier row matches.
                if (type == AppAmonType.SHAMIR_HELPER) {
                    // The first data row is Excel row 9 (i equal to 9), which has no earlier rows
                    // to look up, so it gets no formula.
                    if (i > 9) {
                        // For example, at Excel row 12 this builds
                        // IFERROR(VLOOKUP(C12,$C$9:H11,4,FALSE),""). The range starts at row 9 and
                        // ends at the row just above.
                        String frequencyFormula = "IFERROR(VLOOKUP(C" + i + ",$C$9:H" + (i - 1) + ",4,FALSE),\"\")";
                        cell.setCellFormula(frequencyFormula);
                    }
                }
                break;
            case MAIN_CATEGORY:

                // A non-null category is written as text. Any formula the template had in the cell
                // is removed first, so the value replaces it.
                String category = (String) obj;
                if (null != category) {
                    cell.getCellType();
                    cell.removeFormula();
                    cell.setCellValue(category);
                } else {
                    if (type == AppAmonType.SHAMIR_HELPER) {
                        if (i > 9) {
                            if (null != category) {
                                cell.setCellValue(category);
                            } else {

                                // With no category, SHAMIR_HELPER rows after the first take it
                                // from the first earlier row with the same column C value, reading
                                // the fifth column of C:G, which is column G.
                                String frequencyFormula = "IFERROR(VLOOKUP(C" + i + ",$C$9:G" + (i - 1) + ",5,FALSE),\"\")";
                                cell.setCellFormula(frequencyFormula);
                            }
                        }
                    }
                }
                break;
            case SUB_CATEGORY:
                String subCategory = (String) obj;
                if (null != subCategory) {
                    cell.getCellType();
                    cell.removeFormula();
                    cell.setCellValue(subCategory);
                } else {
                    if (type == AppAmonType.SHAMIR_HELPER) {
                        if (i > 9) {
                            if (null != subCategory) {
                                cell.setCellValue(subCategory);
                            } else {
                                // The same lookup for the sub-category, returning the sixth column
                                // of C:H, which is column H.
                                String frequencyFormula = "IFERROR(VLOOKUP(C" + i + ",$C$9:H" + (i - 1) + ",6,FALSE),\"\")";
                                cell.setCellFormula(frequencyFormula);
                            }
                        }
                    }
                }
                break;
            case IN_OUT:
                // Template cells get a drop-down restricted to the expense and income values. Any
                // template formula is dropped first, so the text value stands.
                if (type == AppAmonType.SHAMIR) {
                    cell.removeFormula();
                    addInOutCombo(xSheet, cell);
                }
                cell.setCellValue((String) obj);
                break;
            default:
                // Every other cell type is written as text, so its value must be a String.
                cell.setCellValue((String) obj);
        }
    }

    /**
     * Adds one list validation offering EXPENSE_VALUE and INCOME_VALUE, covering just this cell's
     * row and column. With many rows, the sheet gains one validation entry per row.
     */
    private void addInOutCombo(XSSFSheet xSheet, XSSFCell cell) {
        DataValidation dataValidation = null;
        DataValidationConstraint constraint = null;
        DataValidationHelper dvHelper = xSheet.getDataValidationHelper();

        CellRangeAddressList addressList = new CellRangeAddressList(cell.getRowIndex(), cell.getRowIndex(), cell.getColumnIndex(), cell.getColumnIndex());
        constraint = dvHelper.createExplicitListConstraint(new String[]{EXPENSE_VALUE, INCOME_VALUE});
        dataValidation = dvHelper.createValidation(constraint, addressList);
        dataValidation.setSuppressDropDownArrow(true);
        xSheet.addValidationData(dataValidation);
    }

    /**
     * Picks the date-formatted style coloured by match type. NO_MATCH and WRONG_CATEGORY share the
     * no-match colour, and APPROXIMATE_MATCH, DATE_MATCH and DATE_APPROXIMATE share the
     * approximate colour. Any other value gets the uncoloured date style, and a null matchEnum
     * throws from the switch.
     */
    private CellStyle getDateCellStyleByMatchRow(PamonimRowMatchEnum matchEnum) {
        CellStyle result = null;
        switch (matchEnum) {
            case MATCHED:
                result = getMatchedDateCellStyle();
                break;
            case NO_MATCH:
            case WRONG_CATEGORY:
                result = getNoMatchDateCellStyle();
                break;
            case APPROXIMATE_MATCH:
            case DATE_MATCH:
            case DATE_APPROXIMATE:
                result = getApproxiatedDateCellStyle();
                break;
            case MULTI_MATCH:
                result = getMultiMatchDateCellStyle();
                break;
            case IRRELEVANT:
                result = getIrrelevantMatchDateCellStyle();
                break;
            default:
                result = getDateCellStyle();
        }
        return result;
    }

    /**
     * Uses the same mapping as getDateCellStyleByMatchRow but over the currency-formatted styles,
     * falling back to the uncoloured currency style.
     */
    private CellStyle getCurrencyCellStyleByMatchRow(PamonimRowMatchEnum matchEnum) {
        CellStyle result = null;
        switch (matchEnum) {
            case MATCHED:
                result = getMatchedCurrencyCellStyle();
                break;
            case NO_MATCH:
            case WRONG_CATEGORY:
                result = getNoMatchCurrencyCellStyle();
                break;
            case APPROXIMATE_MATCH:
            case DATE_MATCH:
            case DATE_APPROXIMATE:
                result = getApproxiatedCurrencyCellStyle();
                break;
            case MULTI_MATCH:
                result = getMultiMatchCurrencyCellStyle();
                break;
            case IRRELEVANT:
                result = getIrrelevantMatchCurrencyCellStyle();
                break;
            default:
                result = getCurrencyCellStyle();
        }
        return result;
    }

    /**
     * Uses the same colour mapping but without a number format; a value outside the listed cases
     * leaves the result null.
     */
    private CellStyle getMatchCellStyle(PamonimRowMatchEnum matchEnum) {
        CellStyle result = null;
        switch (matchEnum) {
            case MATCHED:
                result = getMatchedCellStyle();
                break;
            case NO_MATCH:
            case WRONG_CATEGORY:
                result = getNoMatchCellStyle();
                break;
            case APPROXIMATE_MATCH:
            case DATE_MATCH:
            case DATE_APPROXIMATE:
                result = getApproxiatedMatchCellStyle();
                break;
            case MULTI_MATCH:
                result = getMultiMatchCellStyle();
                break;
            case IRRELEVANT:
                result = getIrrelevantMatchCellStyle();
                break;
        }
        return result;
    }


    /**
     * Registers in workbook a full set of styles plus the date, currency and percent formats, and
     * stores them in the fields. Every style except the basic one starts as a copy of the basic
     * style, so all share its thin black borders and right alignment unless changed. Each call
     * adds a new set of styles to the workbook rather than reusing earlier ones.
     */
    private void createCellStyles(XSSFWorkbook workbook) {
        // XSSFColor needs the workbook's indexed colour map to resolve the custom RGB colours
        // built below.
        IndexedColorMap colorMap = workbook.getStylesSource().getIndexedColors();
        Color noMatchColor = new Color(255, 199, 206, 255);
        Color matchColor = new Color(198, 239, 206, 255);
        Color approxiatedMatchColor = new Color(255, 235, 156, 255);
        Color multiMatchColor = new Color(255, 000, 156, 255);
        Color irrelevantMatchColor = new Color(201, 201, 201, 255);
        Color headerBackgroundColor = new Color(0, 148, 218, 255);
        Color comparisonStatsDataBackgroundColor = new Color(221, 235, 247, 255);

        XSSFColor noMatchXSSFColor = new XSSFColor(noMatchColor, colorMap);
        XSSFColor matchXSSFColor = new XSSFColor(matchColor, colorMap);
        XSSFColor approxiatedMatchXSSFColor = new XSSFColor(approxiatedMatchColor, colorMap);
        XSSFColor multiMatchXSSFColor = new XSSFColor(multiMatchColor, colorMap);
        XSSFColor irrelevantMatchXSSFColor = new XSSFColor(irrelevantMatchColor, colorMap);
        XSSFColor headerBackgroundXSSFColor = new XSSFColor(headerBackgroundColor, colorMap);
        XSSFColor comparisonStatsDataBackgroundXSSFColor = new XSSFColor(comparisonStatsDataBackgroundColor, colorMap);

        //BASIC CELL STYLE
        XSSFCellStyle basicCellStyle = workbook.createCellStyle();
        basicCellStyle.setBottomBorderColor(IndexedColors.BLACK.index);
        basicCellStyle.setBorderBottom(BorderStyle.THIN);
        basicCellStyle.setTopBorderColor(IndexedColors.BLACK.index);
        basicCellStyle.setBorderTop(BorderStyle.THIN);
        basicCellStyle.setLeftBorderColor(IndexedColors.BLACK.index);
        basicCellStyle.setBorderLeft(BorderStyle.THIN);
        basicCellStyle.setRightBorderColor(IndexedColors.BLACK.index);
        basicCellStyle.setBorderRight(BorderStyle.THIN);
        basicCellStyle.setAlignment(HorizontalAlignment.RIGHT);
        setBasicCellStyle(basicCellStyle);

        //CURRENCY CELL STYLE
        CreationHelper ch = workbook.getCreationHelper();
        // Registers "#,##0.00" once and keeps its index for the plain and coloured currency styles
        // below.
        setCurrencyformat(ch.createDataFormat().getFormat("#,##0.00"));
        // Each copy is a new style in the workbook, so changing a derived style leaves the basic
        // style untouched.
        CellStyle currencyCS = getBasicCellStyle().copy();
        currencyCS.setDataFormat(getCurrencyformat());
        setCurrencyCellStyle(currencyCS);

        //HEADER STYLE
        CellStyle headerCS = getBasicCellStyle().copy();
        headerCS.setFillForegroundColor(headerBackgroundXSSFColor);
        headerCS.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        // The header font is bold white, shown over the solid header fill.
        XSSFFont headerFont = workbook.createFont();
        headerFont.setBold(true);
        headerFont.setColor(IndexedColors.WHITE.getIndex());
        headerCS.setFont(headerFont);
        headerCS.setAlignment(HorizontalAlignment.CENTER);
        headerCS.setVerticalAlignment(VerticalAlignment.CENTER);
        setHeaderCellStyle(headerCS);

        //DATE CELL STYLE
        CreationHelper createHelper = workbook.getCreationHelper();
        // The date format must be registered before any date style uses it; every coloured date
        // style below reads it after this point.
        setDateFormat(createHelper.createDataFormat().getFormat(DATE_FORMAT));
        CellStyle dateCellStyle = getBasicCellStyle().copy();

        dateCellStyle.setDataFormat(getDateFormat());
        setDateCellStyle(dateCellStyle);

        //MATCHED CELL STYLE
        CellStyle matchedCellStyle = getBasicCellStyle().copy();
        matchedCellStyle.setFillForegroundColor(matchXSSFColor);
        matchedCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        setMatchedCellStyle(matchedCellStyle);

        //NO MATCH CELL STYLE
        CellStyle noMatchCellStyle = getBasicCellStyle().copy();
        noMatchCellStyle.setFillForegroundColor(noMatchXSSFColor);
        noMatchCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        setNoMatchCellStyle(noMatchCellStyle);

        //APPROXIMATE MATCH CELL STYLE
        CellStyle approxiatedMatchCellStyle = getBasicCellStyle().copy();
        approxiatedMatchCellStyle.setFillForegroundColor(approxiatedMatchXSSFColor);
        approxiatedMatchCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        setApproxiatedMatchCellStyle(approxiatedMatchCellStyle);

        //MULTI MATCH CELL STYLE
        CellStyle multiMatchCellStyle = getBasicCellStyle().copy();
        multiMatchCellStyle.setFillForegroundColor(multiMatchXSSFColor);
        multiMatchCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        setMultiMatchCellStyle(multiMatchCellStyle);

        //IRRELEVANT CELL STYLE
        CellStyle irrelevantMatchCellStyle = getBasicCellStyle().copy();
        irrelevantMatchCellStyle.setFillForegroundColor(irrelevantMatchXSSFColor);
        irrelevantMatchCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        setIrrelevantMatchCellStyle(irrelevantMatchCellStyle);

        //MATCHED DATE CELL STYLE
        CellStyle matchedDateCS = getBasicCellStyle().copy();
        matchedDateCS.setDataFormat(getDateFormat());
        matchedDateCS.setFillForegroundColor(matchXSSFColor);
        matchedDateCS.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        setMatchedDateCellStyle(matchedDateCS);

        //APPROXIMATED DATE CELL STYLE
        CellStyle approxiatedDateCS = getBasicCellStyle().copy();
        approxiatedDateCS.setDataFormat(getDateFormat());
        approxiatedDateCS.setFillForegroundColor(approxiatedMatchXSSFColor);
        approxiatedDateCS.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        setApproxiatedDateCellStyle(approxiatedDateCS);

        //NO MATCH DATE CELL STYLE
        CellStyle noMatchDateCS = getBasicCellStyle().copy();
        noMatchDateCS.setFillForegroundColor(noMatchXSSFColor);
        noMatchDateCS.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        noMatchDateCS.setDataFormat(getDateFormat());
        setNoMatchDateCellStyle(noMatchDateCS);

        //MULTI MATCH DATE CELL STYLE
        CellStyle multiMatchDateCS = getBasicCellStyle().copy();
        multiMatchDateCS.setFillForegroundColor(multiMatchXSSFColor);
        multiMatchDateCS.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        multiMatchDateCS.setDataFormat(getDateFormat());
        setMultiMatchDateCellStyle(multiMatchDateCS);

        //IRRELEVANT DATE CELL STYLE
        CellStyle irrelevantMatchDateCS = getBasicCellStyle().copy();
        irrelevantMatchDateCS.setFillForegroundColor(irrelevantMatchXSSFColor);
        irrelevantMatchDateCS.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        irrelevantMatchDateCS.setDataFormat(getDateFormat());
        setIrrelevantMatchDateCellStyle(irrelevantMatchDateCS);

        //MATCHED CURRENCY CELL STYLE
        CellStyle matchedCurrencyCS = getBasicCellStyle().copy();
        matchedCurrencyCS.setFillForegroundColor(matchXSSFColor);
        matchedCurrencyCS.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        matchedCurrencyCS.setDataFormat(currencyformat);
        setMatchedCurrencyCellStyle(matchedCurrencyCS);

        //APPROXIMATE CURRENCY CELL STYLE
        CellStyle approxiatedCurrencyCS = getBasicCellStyle().copy();
        approxiatedCurrencyCS.setFillForegroundColor(approxiatedMatchXSSFColor);
        approxiatedCurrencyCS.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        approxiatedCurrencyCS.setDataFormat(currencyformat);
        setApproxiatedCurrencyCellStyle(approxiatedCurrencyCS);

        //NO MATCH CURRENCY CELL STYLE
        CellStyle noMatchCurrencyCS = getBasicCellStyle().copy();
        noMatchCurrencyCS.setFillForegroundColor(noMatchXSSFColor);
        noMatchCurrencyCS.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        noMatchCurrencyCS.setDataFormat(currencyformat);
        setNoMatchCurrencyCellStyle(noMatchCurrencyCS);

        //MULTI MATCH CURRENCY CELL STYLE
        CellStyle multiMatchCurrencyCS = getBasicCellStyle().copy();
        multiMatchCurrencyCS.setFillForegroundColor(multiMatchXSSFColor);
        multiMatchCurrencyCS.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        multiMatchCurrencyCS.setDataFormat(currencyformat);
        setMultiMatchCurrencyCellStyle(multiMatchCurrencyCS);

        //IRRELEVANT CURRENCY CELL STYLE
        CellStyle irrelevantMatchCurrencyCS = getBasicCellStyle().copy();
        irrelevantMatchCurrencyCS.setFillForegroundColor(irrelevantMatchXSSFColor);
        irrelevantMatchCurrencyCS.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        irrelevantMatchCurrencyCS.setDataFormat(currencyformat);
        setIrrelevantMatchCurrencyCellStyle(irrelevantMatchCurrencyCS);

        // "0.0%" shows a ratio with one decimal place, so 0.875 appears as 87.5%.
        short percentFormat = ch.createDataFormat().getFormat("0.0%");
        /*
            The following cell styles are used in the percentage summary table.
         */
        XSSFCellStyle goodComparisonStatsNameCS = getBasicCellStyle().copy();
        // The good, medium and bad pairs reuse the matched, approximate and no-match fills. The
        // name styles have no number format, while the value styles add the percent format.
        goodComparisonStatsNameCS.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        goodComparisonStatsNameCS.setFillForegroundColor(matchXSSFColor);
        setGoodComparisonStatsNameCellStyle(goodComparisonStatsNameCS);

        XSSFCellStyle goodComparisonStatsValueCS = getBasicCellStyle().copy();
        goodComparisonStatsValueCS.setFillForegroundColor(matchXSSFColor);
        goodComparisonStatsValueCS.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        goodComparisonStatsValueCS.setDataFormat(percentFormat);
        setGoodComparisonStatsValueCellStyle(goodComparisonStatsValueCS);

        XSSFCellStyle mediumComparisonStatsNameCS = getBasicCellStyle().copy();
        mediumComparisonStatsNameCS.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        mediumComparisonStatsNameCS.setFillForegroundColor(approxiatedMatchXSSFColor);
        setMediumComparisonStatsNameCellStyle(mediumComparisonStatsNameCS);

        XSSFCellStyle mediumComparisonStatsValueCS = getBasicCellStyle().copy();
        mediumComparisonStatsValueCS.setFillForegroundColor(approxiatedMatchXSSFColor);
        mediumComparisonStatsValueCS.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        mediumComparisonStatsValueCS.setDataFormat(percentFormat);
        setMediumComparisonStatsValueCellStyle(mediumComparisonStatsValueCS);

        XSSFCellStyle badComparisonStatsNameCS = getBasicCellStyle().copy();
        badComparisonStatsNameCS.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        badComparisonStatsNameCS.setFillForegroundColor(noMatchXSSFColor);
        setBadComparisonStatsNameCellStyle(badComparisonStatsNameCS);

        XSSFCellStyle badComparisonStatsValueCS = getBasicCellStyle().copy();
        badComparisonStatsValueCS.setFillForegroundColor(noMatchXSSFColor);
        badComparisonStatsValueCS.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        badComparisonStatsValueCS.setDataFormat(percentFormat);
        setBadComparisonStatsValueCellStyle(badComparisonStatsValueCS);

        // A centred cell with its own fill, used for the counts in the breakdown block;
        // createBreakdownStats copies it and adds the currency format for the sums.
        XSSFCellStyle comparisonStatsDataCS = getBasicCellStyle().copy();
        comparisonStatsDataCS.setFillForegroundColor(comparisonStatsDataBackgroundXSSFColor);
        comparisonStatsDataCS.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        comparisonStatsDataCS.setAlignment(HorizontalAlignment.CENTER);
        setComparisonStatsDataCellStyle(comparisonStatsDataCS);

        // Wrapping lets long original file names in the read-stats table break over several lines.
        XSSFCellStyle basicWrappedCS = getBasicCellStyle().copy();
        basicWrappedCS.setWrapText(true);
        setBasicWrappedCellStyle(basicWrappedCS);
    }

    /**
     * Writes everything above the data table, plus the column-header row. SHAMIR_HELPER gets the
     * read-stats table in Excel rows 1 to 6 and the header at index 7. COMPARISON gets the
     * breakdown block, a source band at index 11 and the header at index 12, while other types get
     * only the header at index 0.
     */
    private void createNewSheetHeader(XSSFSheet xSheet, Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> newHeader, AppAmonType type, ArrayList<SheetReadStats> sheetReadStats, ComparisonStats comparisonStats) {
        int headerIndex = 0;
        if (type == AppAmonType.SHAMIR_HELPER) {
            createReadStats(xSheet, sheetReadStats);
            headerIndex = SHAMIR_TABLE_FIRST_ROW - 1;
        }
        if (type == AppAmonType.COMPARISON) {
            createComparisonStats(xSheet, comparisonStats);
            // Index 11 (Excel row 12) is the band row that names the two sources above the header
            // row.
            headerIndex = COMPARISON_TABLE_FIRST_ROW - 2;
            XSSFRow aboveHeaderRow = xSheet.createRow(headerIndex);
            XSSFCell originHeaderCell = aboveHeaderRow.createCell(0);
            originHeaderCell.setCellValue(CB_ORIGIN_HEADER_NAME);
            originHeaderCell.setCellStyle(getHeaderCellStyle());
            originHeaderCell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);

            XSSFCell bankAndCreditHeaderCell = aboveHeaderRow.createCell(1);
            bankAndCreditHeaderCell.setCellValue("רשומות מתדפיסי הבנק וכרטיסי אשראי");
            XSSFCell pamonimAppHeaderCell = aboveHeaderRow.createCell(6);
            pamonimAppHeaderCell.setCellValue("רשומות מאפליקצית פעימונים");

            // With headerIndex 11 this builds "B12:F12", and the second range below builds
            // "G12:Q12". Each range is merged and framed, so each source label spans its columns.
            String refCBHeaderRegion = "B" + (headerIndex + 1) + ":F" + (headerIndex + 1);
            log.info("refCBHeaderRegion=" + refCBHeaderRegion);
            CellRangeAddress cbHeaderRegion = CellRangeAddress.valueOf(refCBHeaderRegion);
            addBorderToRegion(cbHeaderRegion, BorderStyle.THIN, xSheet);
            String refAppHeaderRegion = "G" + (headerIndex + 1) + ":Q" + (headerIndex + 1);
            log.info("refAppHeaderRegion=" + refAppHeaderRegion);

            CellRangeAddress appHeaderRegion = CellRangeAddress.valueOf(refAppHeaderRegion);
            addBorderToRegion(appHeaderRegion, BorderStyle.THIN, xSheet);

            bankAndCreditHeaderCell.setCellStyle(getHeaderCellStyle());
            pamonimAppHeaderCell.setCellStyle(getHeaderCellStyle());
            // The column headers go one row lower, at index 12, directly above the first data row.
            headerIndex = COMPARISON_TABLE_FIRST_ROW - 1;
        }
        XSSFRow headerRow = xSheet.createRow(headerIndex);
        // Each header cell is placed by its own index, so the map's iteration order does not
        // affect the layout, and columns absent from the map get no header.
        for (PamonimExcelSheetHeaderCell headerCell : newHeader.values()) {
            XSSFCell newHeaderCell = headerRow.createCell(headerCell.getIndex());
            newHeaderCell.setCellStyle(getHeaderCellStyle());
            newHeaderCell.setCellValue(headerCell.getName());
        }
    }


    /**
     * Writes the breakdown table, then puts the two precision figures into row index 3. It then
     * merges each of columns B to E over Excel rows 4 to 7, so the label and value cells stand
     * four rows tall beside the breakdown.
     */
    private void createComparisonStats(XSSFSheet xSheet, ComparisonStats comparisonStats) {
        createBreakdownStats(xSheet, comparisonStats);

        // Row index 3 already exists, because createBreakdownStats creates one row per non-DEFAULT
        // match type starting at index 2, and there are more than two such types; getRow returns
        // null for a row that was never created.
        XSSFRow fourthRow = xSheet.getRow(3);
        createPercisionStats(comparisonStats, fourthRow);

        CellRangeAddress regionB = CellRangeAddress.valueOf("B4:B7");
        CellRangeAddress regionC = CellRangeAddress.valueOf("C4:C7");
        CellRangeAddress regionD = CellRangeAddress.valueOf("D4:D7");
        CellRangeAddress regionE = CellRangeAddress.valueOf("E4:E7");
        addBorderToRegion(regionB, BorderStyle.THIN, xSheet);
        addBorderToRegion(regionC, BorderStyle.THIN, xSheet);
        addBorderToRegion(regionD, BorderStyle.THIN, xSheet);
        addBorderToRegion(regionE, BorderStyle.THIN, xSheet);
    }

    private void addBorderToRegion(CellRangeAddress region, BorderStyle borderStyle, Sheet sheet) {
        sheet.addMergedRegion(region);
        RegionUtil.setBorderBottom(borderStyle, region, sheet);
        RegionUtil.setBorderTop(borderStyle, region, sheet);
        RegionUtil.setBorderLeft(borderStyle, region, sheet);
        RegionUtil.setBorderRight(borderStyle, region, sheet);
    }

    /**
     * Lays out the breakdown block. Excel row 1 holds the two source labels, merged over H1:I1 and
     * J1:K1, and row 2 holds the count and sum headings in columns H to K. From row 3 on there is
     * one row per match type other than DEFAULT, with its label in column G and four figures read
     * from comparisonStats.
     */
    private void createBreakdownStats(XSSFSheet xSheet, ComparisonStats comparisonStats) {
        // Row index 0 is created here, so the breakdown owns the top rows of the comparison sheet;
        // createNewSheetHeader adds rows only from index 11 onward.
        XSSFRow firstRow = xSheet.createRow(0);
        XSSFCell bankAndCreditLabelCell = firstRow.createCell(7);
        bankAndCreditLabelCell.setCellValue("בנק ואשראי");
        bankAndCreditLabelCell.setCellStyle(getHeaderCellStyle());
        CellRangeAddress cbHeaderRegion = CellRangeAddress.valueOf("H1:I1");
        addBorderToRegion(cbHeaderRegion, BorderStyle.THIN, xSheet);
        XSSFCell pamonimAppLabelCell = firstRow.createCell(9);
        pamonimAppLabelCell.setCellValue("אפליקצית פעימונים");
        pamonimAppLabelCell.setCellStyle(getHeaderCellStyle());
        CellRangeAddress appRegion = CellRangeAddress.valueOf("J1:K1");
        addBorderToRegion(appRegion, BorderStyle.THIN, xSheet);

        XSSFRow secondRow = xSheet.createRow(1);
        XSSFCell bankAndCreditRecordCount = secondRow.createCell(COMPARISON_STATS_CB_RECORD_COUNT_INDEX);
        bankAndCreditRecordCount.setCellValue(COMPARISON_NUMBER_OF_RECORDS);
        bankAndCreditRecordCount.setCellStyle(getHeaderCellStyle());
        XSSFCell bankAndCreditAmountSum = secondRow.createCell(COMPARISON_STATS_CB_AMOUNT_SUM_INDEX);
        bankAndCreditAmountSum.setCellValue(COMPARISON_TOTAL_SUM);
        bankAndCreditAmountSum.setCellStyle(getHeaderCellStyle());
        XSSFCell pamonimAppRecordCount = secondRow.createCell(COMPARISON_STATS_APP_RECORD_COUNT_INDEX);
        pamonimAppRecordCount.setCellStyle(getHeaderCellStyle());
        pamonimAppRecordCount.setCellValue(COMPARISON_NUMBER_OF_RECORDS);
        XSSFCell pamonimAppAmountSum = secondRow.createCell(COMPARISON_STATS_APP_AMOUNT_SUM_INDEX);
        pamonimAppAmountSum.setCellValue(COMPARISON_TOTAL_SUM);
        pamonimAppAmountSum.setCellStyle(getHeaderCellStyle());

        // one row per match type
        int rowNumber = 2;
        // Rows follow the enum's declaration order. DEFAULT is skipped without using up a row
        // number, so the rows have no gaps.
        for (PamonimRowMatchEnum matchType : PamonimRowMatchEnum.values()) {
            if (!matchType.equals(PamonimRowMatchEnum.DEFAULT)) {
                XSSFRow typeRow = xSheet.createRow(rowNumber);
                XSSFCell typeNameCell = typeRow.createCell(6);
                typeNameCell.setCellValue(matchType.getLabel());
                typeNameCell.setCellStyle(getHeaderCellStyle());

                // One copy is made per match-type row, adding the currency format to the data
                // style for the two sum cells.
                XSSFCellStyle comparisonStatsCurrencyCellStyle = getComparisonStatsDataCellStyle().copy();
                comparisonStatsCurrencyCellStyle.setDataFormat(getCurrencyformat());

                XSSFCell cbRecordCountCell = typeRow.createCell(COMPARISON_STATS_CB_RECORD_COUNT_INDEX);
                // The count and sum maps are keyed by match type: the CB maps feed columns H and
                // I, and the Reshumit maps feed columns J and K.
                Integer cbRecordCountValue = comparisonStats.getNotNullValueFromIntegerMap(comparisonStats.getCBCountByTypeMap(), matchType);
                cbRecordCountCell.setCellValue(cbRecordCountValue);
                cbRecordCountCell.setCellStyle(getComparisonStatsDataCellStyle());

                XSSFCell cbAmountSumCell = typeRow.createCell(COMPARISON_STATS_CB_AMOUNT_SUM_INDEX);
                Double cbAmountSumValue = comparisonStats.getNotNullValueFromDoubleMap(comparisonStats.getCBSumByTypeMap(), matchType);
                cbAmountSumCell.setCellValue(cbAmountSumValue);
                cbAmountSumCell.setCellStyle(comparisonStatsCurrencyCellStyle);

                XSSFCell appRecordCountCell = typeRow.createCell(COMPARISON_STATS_APP_RECORD_COUNT_INDEX);
                Integer appRecordCountValue = comparisonStats.getNotNullValueFromIntegerMap(comparisonStats.getReshumitCountByTypeMap(), matchType);
                appRecordCountCell.setCellValue(appRecordCountValue);
                appRecordCountCell.setCellStyle(getComparisonStatsDataCellStyle());

                XSSFCell appAmountSumCell = typeRow.createCell(COMPARISON_STATS_APP_AMOUNT_SUM_INDEX);
                Double appAmountSumValue = comparisonStats.getNotNullValueFromDoubleMap(comparisonStats.getReshumitSumByTypeMap(), matchType);
                appAmountSumCell.setCellValue(appAmountSumValue);
                appAmountSumCell.setCellStyle(comparisonStatsCurrencyCellStyle);

                rowNumber++;
            }
        }
    }

    /**
     * Writes the count-based and sum-based precision ratios, with their labels, into columns B to
     * E of the given row, colouring each label-and-value pair by threshold.
     */
    private void createPercisionStats(ComparisonStats comparisonStats, XSSFRow fourthRow) {
        XSSFCell percisionPercentLabelCell = fourthRow.createCell(1);
        percisionPercentLabelCell.setCellValue("אחוז דיוק");

        XSSFCell percisionPercentCell = fourthRow.createCell(2);

        // The ratio is compared below as a fraction, for example 0.9 for 90 percent; the percent
        // format multiplies it by 100 for display.
        double percisionCountPercent = comparisonStats.calculatePercisionCountPercent();
        CellStyle percisionCountPercentCS = getBadComparisonStatsValueCellStyle().copy();
        // The label cell also takes a value style; its percent format has no effect on text.
        CellStyle percisionCountLabelPercentCS = getBadComparisonStatsValueCellStyle().copy();
        // At least 0.90 counts as good, at least 0.85 as medium, and anything lower keeps the bad
        // style. For example, 0.87 is medium and shows as 87.0%.
        if (percisionCountPercent >= 0.90) {
            percisionCountPercentCS = getGoodComparisonStatsValueCellStyle().copy();
            percisionCountLabelPercentCS = getGoodComparisonStatsValueCellStyle().copy();
        } else if (percisionCountPercent >= 0.85) {
            percisionCountPercentCS = getMediumComparisonStatsValueCellStyle().copy();
            percisionCountLabelPercentCS = getMediumComparisonStatsValueCellStyle().copy();
        }
        // These styles are copies, so the centring and wrapping set here change only these two
        // cells.
        percisionCountPercentCS.setAlignment(HorizontalAlignment.CENTER);
        percisionCountPercentCS.setVerticalAlignment(VerticalAlignment.CENTER);
        percisionCountLabelPercentCS.setAlignment(HorizontalAlignment.CENTER);
        percisionCountLabelPercentCS.setVerticalAlignment(VerticalAlignment.CENTER);
        percisionCountLabelPercentCS.setWrapText(true);
        percisionPercentCell.setCellStyle(percisionCountPercentCS);
        percisionPercentLabelCell.setCellStyle(percisionCountLabelPercentCS);
        percisionPercentCell.setCellValue(percisionCountPercent);

        XSSFCell percisionSumPercentLabelCell = fourthRow.createCell(3);
        percisionSumPercentLabelCell.setCellValue("אחוז דיוק בסכום");
        XSSFCell percisionSumPercentCell = fourthRow.createCell(4);
        // The same thresholds as for the count ratio, applied to the sum ratio computed by
        // comparisonStats.
        double percisionSumPercent = comparisonStats.calculatePercisionSumPercent();
        percisionSumPercentCell.setCellValue(percisionSumPercent);

        XSSFCellStyle percisionSumPercentLabelCS = getBadComparisonStatsNameCellStyle();
        XSSFCellStyle percisionSumPercentValueCS = getBadComparisonStatsValueCellStyle();
        if (percisionSumPercent >= 0.90) {
            percisionSumPercentLabelCS = getGoodComparisonStatsValueCellStyle().copy();
            percisionSumPercentValueCS = getGoodComparisonStatsValueCellStyle().copy();
        } else if (percisionSumPercent >= 0.85) {
            percisionSumPercentLabelCS = getMediumComparisonStatsValueCellStyle().copy();
            percisionSumPercentValueCS = getMediumComparisonStatsValueCellStyle().copy();
        }
        percisionSumPercentLabelCS.setAlignment(HorizontalAlignment.CENTER);
        percisionSumPercentLabelCS.setVerticalAlignment(VerticalAlignment.CENTER);
        percisionSumPercentLabelCS.setWrapText(true);
        percisionSumPercentValueCS.setAlignment(HorizontalAlignment.CENTER);
        percisionSumPercentValueCS.setVerticalAlignment(VerticalAlignment.CENTER);
        percisionSumPercentLabelCell.setCellStyle(percisionSumPercentLabelCS);
        percisionSumPercentCell.setCellStyle(percisionSumPercentValueCS);
    }


    /**
     * Writes a creator line with the timestamp in Excel row 1, then a table in rows 2 to 6. Labels
     * sit in column A, and each SheetReadStats entry gets its own column with the original file
     * name, original and new sheet names, record count and sum. The table uses the date, basic,
     * wrapped and currency styles, so createCellStyles must already have run on this workbook.
     */
    private void createReadStats(XSSFSheet xSheet, ArrayList<SheetReadStats> stats) {
        // Create rows and data for the first table
        XSSFRow createdByRow = xSheet.createRow(0);
        XSSFCell createdByRowCell = createdByRow.createCell(0);
        // VERSION_NUMBER comes from PamonimConstants and is joined to the creator text.
        createdByRowCell.setCellValue("נוצר באמצעות AppAmon-" + VERSION_NUMBER);
        XSSFCell createdDateRowCell = createdByRow.createCell(1);
        // The current time is stored as a date value and shown in DATE_FORMAT by the date style.
        createdDateRowCell.setCellValue(Calendar.getInstance().getTime());
        createdDateRowCell.setCellStyle(getDateCellStyle());

        XSSFRow originalFileNameRow = xSheet.createRow(1);
        XSSFRow originalTabRow = xSheet.createRow(2);
        XSSFRow newTabRow = xSheet.createRow(3);
        XSSFRow numberOfRecordRow = xSheet.createRow(4);
        XSSFRow sumAmountRow = xSheet.createRow(5);

        // Column 0 holds the labels, and statsIndex then moves one column to the right per entry.
        int statsIndex = 0;
        XSSFCell fileNameCell = originalFileNameRow.createCell(statsIndex);
        fileNameCell.setCellStyle(getHeaderCellStyle());
        fileNameCell.setCellValue("שם קובץ מקורי");
        XSSFCell originalTabCell = originalTabRow.createCell(statsIndex);
        originalTabCell.setCellStyle(getHeaderCellStyle());
        originalTabCell.setCellValue("שם לשונית מקורי");
        XSSFCell newTabCell = newTabRow.createCell(statsIndex);
        newTabCell.setCellStyle(getHeaderCellStyle());
        newTabCell.setCellValue("שם לשונית חדש");
        XSSFCell NumberOfRecordsCell = numberOfRecordRow.createCell(statsIndex);
        NumberOfRecordsCell.setCellStyle(getHeaderCellStyle());
        NumberOfRecordsCell.setCellValue("מספר רשומות");
        XSSFCell sumAmountCell = sumAmountRow.createCell(statsIndex);
        sumAmountCell.setCellStyle(getHeaderCellStyle());
        sumAmountCell.setCellValue("סכום כולל");

        // Auto-sizing measures the cells already present. The label column is therefore sized
        // right after its labels are written, and each value column right after its values.
        xSheet.autoSizeColumn(statsIndex);

        int statsSize = stats.size();

        // Entries fill columns B, C and onward in list order, and statsIndex ends equal to the
        // list size.
        for (SheetReadStats stat : stats) {
            statsIndex++;
            XSSFCell fileNameValueCell = originalFileNameRow.createCell(statsIndex);
            fileNameValueCell.setCellValue(stat.getOriginalFileName());
            fileNameValueCell.setCellStyle(getBasicWrappedCellStyle());

            XSSFCell originalTabValueCell = originalTabRow.createCell(statsIndex);
            originalTabValueCell.setCellValue(stat.getOriginalFileSheet());
            originalTabValueCell.setCellStyle(getBasicCellStyle());

            XSSFCell newTabValueCell = newTabRow.createCell(statsIndex);
            newTabValueCell.setCellValue(stat.getCreatedOriginName());
            newTabValueCell.setCellStyle(getBasicCellStyle());

            XSSFCell NumberOfRecordsValueCell = numberOfRecordRow.createCell(statsIndex);
            NumberOfRecordsValueCell.setCellValue(stat.getOriginalRecordsNumber());
            NumberOfRecordsValueCell.setCellStyle(getBasicCellStyle());

            XSSFCell sumAmountValueCell = sumAmountRow.createCell(statsIndex);
            sumAmountValueCell.setCellValue(stat.getOriginalSumAmount());
            sumAmountValueCell.setCellStyle(getCurrencyCellStyle());

            xSheet.autoSizeColumn(statsIndex);
        }

        // Frames Excel rows 2 to 6 from column A to the last stats column; for example, three
        // entries give columns 0 to 3, A to D. With an empty list only column A is framed.
        CellRangeAddress areaRegion = new CellRangeAddress(1, 5, 0, statsSize);
        RegionUtil.setRightBorderColor(IndexedColors.BLACK.index, areaRegion, xSheet);
        RegionUtil.setBorderRight(BorderStyle.MEDIUM, areaRegion, xSheet);

        RegionUtil.setLeftBorderColor(IndexedColors.BLACK.index, areaRegion, xSheet);
        RegionUtil.setBorderLeft(BorderStyle.MEDIUM, areaRegion, xSheet);

        RegionUtil.setTopBorderColor(IndexedColors.BLACK.index, areaRegion, xSheet);
        RegionUtil.setBorderTop(BorderStyle.MEDIUM, areaRegion, xSheet);

        RegionUtil.setBottomBorderColor(IndexedColors.BLACK.index, areaRegion, xSheet);
        RegionUtil.setBorderBottom(BorderStyle.MEDIUM, areaRegion, xSheet);
    }

    /**
     * Applies fixed widths to the comparison sheet (17 columns), or, for the sheet named
     * SHAMIR_NEW_SHEET_NAME, a long width to each column that has a cell in its second row. Sheets
     * are visited in workbook order, and the method returns after the first sheet matching either
     * name, so at most one sheet is sized per call.
     */
    public void setColumnsSize(Workbook workbook) {
        int numberOfSheets = workbook.getNumberOfSheets();
        for (int i = 0; i < numberOfSheets; i++) {
            Sheet sheet = workbook.getSheetAt(i);

            // Sheets with no rows are skipped before their names are checked.
            if (sheet.getPhysicalNumberOfRows() > 0) {
                Row row = null;
                String sheetName = sheet.getSheetName();
                // The name comparison ignores case, as in handleKey.
                if (sheetName.equalsIgnoreCase(COMPARISON_SHEET_NAME)) {

                    // The widths follow comparison columns A to Q; the grouped columns L to N get
                    // one currency width and two number widths.
                    sheet.setColumnWidth(0, TEXT_COLUMN_SIZE);
                    sheet.setColumnWidth(1, DATE_COLUMN_SIZE);
                    sheet.setColumnWidth(2, TEXT_COLUMN_SIZE);

                    sheet.setColumnWidth(3, CURRENCY_COLUMN_SIZE);
                    sheet.setColumnWidth(4, CURRENCY_COLUMN_SIZE);

                    sheet.setColumnWidth(5, TEXT_COLUMN_SIZE);
                    sheet.setColumnWidth(6, TEXT_COLUMN_SIZE);
                    sheet.setColumnWidth(7, DATE_COLUMN_SIZE);
                    sheet.setColumnWidth(8, TEXT_COLUMN_SIZE);
                    sheet.setColumnWidth(9, SHORT_TEXT_COLUMN_SIZE);
                    sheet.setColumnWidth(10, TEXT_COLUMN_SIZE);

                    sheet.setColumnWidth(11, CURRENCY_COLUMN_SIZE);

                    sheet.setColumnWidth(12, NUMBER_COLUMN_SIZE);
                    sheet.setColumnWidth(13, NUMBER_COLUMN_SIZE);

                    sheet.setColumnWidth(14, SHORT_TEXT_COLUMN_SIZE);
                    sheet.setColumnWidth(15, TEXT_COLUMN_SIZE);
                    sheet.setColumnWidth(16, TEXT_COLUMN_SIZE);
                    // Returning here ends the scan, so sheets after the comparison sheet are not
                    // sized.
                    return;
                }

                if (sheetName.equalsIgnoreCase(SHAMIR_NEW_SHEET_NAME)) {
                    // Row index 1 decides which columns are widened, so the sheet must have that
                    // row, since getRow returns null for a missing one.
                    row = sheet.getRow(1);
                    Iterator<Cell> cellIterator = row.cellIterator();
                    while (cellIterator.hasNext()) {
                        Cell cell = cellIterator.next();
                        int columnIndex = cell.getColumnIndex();
                        sheet.setColumnWidth(columnIndex, LONG_TEXT_COLUMN_SIZE);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Copies each original input sheet into the workbook, keeping its row and cell indices, its
     * numeric and string values and, when the source was XLSX, its cell styles. Cells of any other
     * type, such as formulas, booleans and blanks, are created without a value.
     */
    private void createOriginalData(XSSFWorkbook workbook, PamonimExcelResultFile resultFile) {
        List<PamonimExcelSheet> allSheets = resultFile.getAllSheets();
        // This counter is shared across all the copied sheets. When createSheet rejects a name
        // with IllegalArgumentException, the copy is named with the counter appended, so a clash
        // on "Data" gives "Data0" and a later clash gives "Data1".
        int extraNumForExistingSheetName = 0;
        for (PamonimExcelSheet pSheet : allSheets) {
            XSSFSheet xSheet = null;
            try {
                xSheet = workbook.createSheet(pSheet.getName());
            } catch (IllegalArgumentException e) {
                log.info("Got exeption, when trying to create a sheet, addin the sheet under a new name");
                // The suffixed name is not checked again, so a second rejection propagates out of
                // the method.
                xSheet = workbook.createSheet(pSheet.getName() + extraNumForExistingSheetName++);
            }
            // Every copied sheet is shown right-to-left, like the result sheets.
            xSheet.getCTWorksheet().getSheetViews().getSheetViewArray(0).setRightToLeft(true);
            // one copy of each style of the original sheet, by its index there: a copy per cell would pass the workbook's style limit
            Map<Short, XSSFCellStyle> copiedStyles = new HashMap<>();
            Map<Integer, PamonimExcelRow> pRows = pSheet.getRows();
            Set<Integer> rowKeys = pRows.keySet();
            for (Integer key : rowKeys) {
                PamonimExcelRow pRow = pSheet.getRows().get(key);
                // Row keys are the original row indices, so gaps in the source remain gaps in the
                // copy.
                XSSFRow row = xSheet.createRow(key);
                List<PamonimExcelCell> pCells = pRow.getCellsAsList();
                int cellCount = 0;
                for (PamonimExcelCell pCell : pCells) {
                    // The type is read from the original cell, so a formula cell reports FORMULA
                    // and falls outside the switch below.
                    CellType originalCellType = pCell.getOriginalCell().getCellType();
                    XSSFCell xCell = row.createCell(pCell.getIndex());
                    // Styles are copied only from XLSX sources; cells from other source types keep
                    // the default style.
                    if (pSheet.getOriginalSheet().getOriginalSheetType() == OriginalSheetTypeEnum.XLSX) {
                        CellStyle originalCellStyle = pCell.getOriginalCell().getCellStyle();
                        // Keyed by the source style's index, so cells sharing a style in the
                        // original share one clone here. The map is new for every sheet, so a
                        // style used on two sheets is cloned twice.
                        XSSFCellStyle newCellStyle = copiedStyles.get(originalCellStyle.getIndex());
                        if (newCellStyle == null) {
                            newCellStyle = workbook.createCellStyle();
                            newCellStyle.cloneStyleFrom(originalCellStyle);
                            copiedStyles.put(originalCellStyle.getIndex(), newCellStyle);
                        }
                        xCell.setCellStyle(newCellStyle);
                    }
                    // Only NUMERIC and STRING are handled; the switch has no default, so other
                    // types get no value.
                    switch (originalCellType) {
                        case NUMERIC:
                            xCell.setCellValue(pCell.getOriginalCell().getNumericCellValue());
                            break;
                        case STRING:
                            String stringCellValue = pCell.getOriginalCell().getStringCellValue();
                            xCell.setCellValue(stringCellValue);
                            break;
                    }
                }
            }
        }
    }
}
