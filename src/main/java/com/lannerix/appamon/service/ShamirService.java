/*
 * Reads the uploaded spreadsheet files through ReadService and turns the rows of every sheet into
 * one list of PamonimRow objects, then has ExcelCreator write them out. Along the way it carries
 * card/bank numbers forward within a sheet, can apply category mapping, and can sort rows by date.
 * The PamonimExcelResultFile built by generatePamonimExcelResultFile carries the rows and
 * per-sheet read stats through to the writing step. createShamirHelperFile and createShamirFile do
 * everything in one call, while prepareShamirFile followed by createShamirAfterPrepare lets
 * handleDateRange re-mark and reorder rows before writing.
 */
package com.lannerix.appamon.service;

import com.lannerix.appamon.client.model.ServerConfiguration;
import com.lannerix.appamon.exception.PamonimCreateFileException;
import com.lannerix.appamon.exception.PamonimException;
import com.lannerix.appamon.model.AppAmonType;
import com.lannerix.appamon.model.DateRangeOptionsEnum;
import com.lannerix.appamon.model.MappingData;
import com.lannerix.appamon.model.PamonimCellTypeEnum;
import com.lannerix.appamon.model.PamonimConstants;
import com.lannerix.appamon.model.PamonimRow;
import com.lannerix.appamon.model.excel.PamonimExcelCell;
import com.lannerix.appamon.model.excel.PamonimExcelFile;
import com.lannerix.appamon.model.excel.PamonimExcelResultFile;
import com.lannerix.appamon.model.excel.PamonimExcelRow;
import com.lannerix.appamon.model.excel.PamonimExcelSheet;
import com.lannerix.appamon.model.excel.PamonimExcelSheetHeaderCell;
import com.lannerix.appamon.model.stats.SheetReadStats;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementing PamonimConstants lets the code use column indices, header names and category values
 * as bare names.
 */
@Service
public class ShamirService implements PamonimConstants {

	/**
	 * Spring injects the four collaborators; the setters let three of them be replaced, and every
	 * call goes through the getters, so a replacement takes effect everywhere.
	 */
	@Autowired
	ReadService readService;
	@Autowired
	ExcelCreator excelCreator;
	@Autowired
	ExcelUtils excelUtils;
	@Autowired
	MappingService mappingService;

	private static final Logger log = LoggerFactory.getLogger(ShamirService.class);

	public ExcelUtils getExcelUtils() {
		return excelUtils;
	}

	public ReadService getReadService() {
		return readService;
	}

	public void setReadService(ReadService readService) {
		this.readService = readService;
	}

	public ExcelCreator getExcelCreator() {
		return excelCreator;
	}

	public void setExcelCreator(ExcelCreator excelCreator) {
		this.excelCreator = excelCreator;
	}

	public MappingService getMappingService() {
		return mappingService;
	}

	public void setMappingService(MappingService mappingService) {
		this.mappingService = mappingService;
	}

	/**
	 * One-shot path: read, build rows and write a new workbook via createExcel; no date-range step
	 * runs here.
	 */
	public void createShamirHelperFile(List<File> files, String newFileName, String newFilePath, ServerConfiguration conf)
			throws PamonimException {
		log.info("In createShamirHelperFile");
		Map<String, PamonimExcelFile> pamonimExcelFiles = getReadService().handleFiles(files);

		Map<Integer, PamonimCellTypeEnum> metaData = createCreditAndBankMetadata();
		Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> shamirHeader = createShamirHeader();
		PamonimExcelResultFile shamirFile = generatePamonimExcelResultFile(newFileName, newFilePath, pamonimExcelFiles,
				metaData, conf);
		createShamirHelperExcel(shamirFile, shamirHeader);
	}

	/**
	 * Same reading as prepareShamirFile, but it writes through duplicateAndUpdateExcel instead of
	 * createExcel, and no date range is applied.
	 */
	public PamonimExcelResultFile createShamirFile(List<File> files, String newFileName, String newFilePath,
			ServerConfiguration config) throws PamonimException {
		log.info("In createShamirFile");
		PamonimExcelResultFile shamirFile = this.prepareShamirFile(files, newFileName, newFilePath, config);

		Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> shamirHeader = createShamirHeader();
		createShamir(shamirFile, shamirHeader, config);

		return shamirFile;
	}

	/**
	 * First half of the two-step flow: the returned file already holds the built, optionally
	 * sorted rows and the read stats, and it is meant to be passed to createShamirAfterPrepare.
	 */
	public PamonimExcelResultFile prepareShamirFile(List<File> files, String newFileName, String newFilePath,
			ServerConfiguration config) throws PamonimException {
		log.info("In prepareShamirFile");
		Map<String, PamonimExcelFile> pamonimExcelFiles = getReadService().handleFiles(files);

		Map<Integer, PamonimCellTypeEnum> metaData = createCreditAndBankMetadata();
		PamonimExcelResultFile shamirFile = generatePamonimExcelResultFile(newFileName, newFilePath, pamonimExcelFiles,
				metaData, config);
		return shamirFile;
	}

	/**
	 * handleDateRange must run before createShamir, because it changes categories and row order in
	 * place and the writer reads the rows afterwards.
	 */
	public PamonimExcelResultFile createShamirAfterPrepare(PamonimExcelResultFile shamirFile,
			ServerConfiguration config, Date fromDate, Date toDate, DateRangeOptionsEnum dateRangeOption) throws PamonimCreateFileException {
    	this.handleDateRange(shamirFile, fromDate, toDate, dateRangeOption);
    	
		Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> shamirHeader = createShamirHeader();
		createShamir(shamirFile, shamirHeader, config);

		return shamirFile;
	}

	/**
	 * Only MAP_NOT_RELEVANT and MAP_AND_MOVE do anything; any other option leaves the rows as
	 * built. dateRangeOption must not be null, since equals is called on it.
	 */
	public void handleDateRange(PamonimExcelResultFile shamirFile, Date fromDate, Date toDate, DateRangeOptionsEnum dateRangeOption) {
		List<PamonimRow> allRows = shamirFile.getAllRows();
		if(dateRangeOption.equals(DateRangeOptionsEnum.MAP_NOT_RELEVANT) || dateRangeOption.equals(DateRangeOptionsEnum.MAP_AND_MOVE)) {
			for(PamonimRow row : allRows) {
				Date date = row.getDate();
				// Rows without a date are left unmarked; only dated rows outside the inclusive
				// range get the out-of-range category and subcategory.
				if(null != date && !this.isInDateRange(date, fromDate, toDate)) {
					row.setCategory(IRRLEVANT_CATEGORY);
					row.setSubCategory(OUT_OF_RANGE_SUBCATEGORY);
				}
			}
			
			if(dateRangeOption.equals(DateRangeOptionsEnum.MAP_AND_MOVE)) {
				// rows inside the date range are moved before rows outside it
				Collections.sort(allRows, new Comparator<PamonimRow>() {
					@Override
					public int compare(PamonimRow o1, PamonimRow o2) {
						int result = 0;
						if(isInDateRange(o1.getDate(), fromDate, toDate) && !isInDateRange(o2.getDate(), fromDate, toDate)) {
							result = -1;
						}
						if(isInDateRange(o2.getDate(), fromDate, toDate) && !isInDateRange(o1.getDate(), fromDate, toDate)) {
							result = 1;
						}
						return result;
					};
				});
			}
		}
	}

	/**
	 * Both ends are inclusive, compared to the millisecond: a date equal to toDate is inside, one
	 * a millisecond later is outside. If fromDate is after toDate, only exact matches on either
	 * end count.
	 */
	private boolean isInDateRange(Date date, Date fromDate, Date toDate) {
		return date.equals(fromDate) || date.equals(toDate) || (date.before(toDate) && date.after(fromDate));
	}

	private void createShamir(PamonimExcelResultFile shamirFile,
			Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> shamirHeader, ServerConfiguration conf) throws PamonimCreateFileException {
		log.info("In createShamir");
		// Writes with the same AppAmonType.SHAMIR_HELPER as the helper-file path, but by
		// duplicating and updating rather than creating.
		getExcelCreator().duplicateAndUpdateExcel(shamirFile, shamirHeader, AppAmonType.SHAMIR_HELPER);
	}

	public PamonimExcelResultFile generatePamonimExcelResultFile(String newFileName, String newFilePath,
			Map<String, PamonimExcelFile> pamonimExcelFiles, Map<Integer, PamonimCellTypeEnum> metaData,
			ServerConfiguration conf) throws PamonimException {
		PamonimExcelResultFile shamirFile = new PamonimExcelResultFile(newFileName, newFilePath, pamonimExcelFiles,
				SHAMIR_NEW_SHEET_NAME, metaData);
		// prepareFileData runs on the new result file before any rows are built from its sheets.
		getExcelUtils().prepareFileData(shamirFile);
		this.createAllRows(shamirFile, conf);
		return shamirFile;
	}

	/**
	 * Builds the rows sheet by sheet, in the iteration order of each sheet's row map, then stores
	 * them on the file, sorted by date unless the configured order is the "none" value.
	 */
	public void createAllRows(PamonimExcelResultFile shamirFile, ServerConfiguration conf) throws PamonimException {
		List<PamonimExcelSheet> allSheets = shamirFile.getAllSheets();
		List<PamonimRow> allRows = new ArrayList<PamonimRow>();

		for(PamonimExcelSheet pSheet : allSheets) {
			// last card/bank number seen in this sheet, used for rows that have none
			String cbNumber = null;
			// Any exception in one sheet aborts the whole build, wrapped with that sheet's file
			// name; setAllRows is then never reached, so rows built from earlier sheets are not
			// stored.
			try {
				Collection<PamonimExcelRow> values = pSheet.getRows().values();
				SheetReadStats stats = new SheetReadStats(pSheet);

				for (PamonimExcelRow value : values) {
					// The lookup runs on every row, including empty or invalid ones, so a row that
					// only carries a number still sets it for the rows after it. Example: a row
					// yielding "1234 " stores "1234", and a later row with no CARD_NUMBER cell
					// gets "1234".
					String currentCBNumber = pSheet.getHandler().tryToFindCBNumber(value);
					if (!PamonimUtils.isEmptyOrNullString(currentCBNumber)) {
						cbNumber = currentCBNumber.trim();
					}
					if (!value.getCells().isEmpty() && value.isValid()) {
						PamonimRow pamonimRow = this.createPamonimRow(pSheet, value.getCellsAsList(), value.getIndex());
	
						if (pamonimRow != null) {
							// Mapping is applied before the card number is filled in; categories
							// set here can still be overwritten later by handleDateRange.
							if (conf.isShamirUseMapping()) {
								this.addCategoryData(pamonimRow);
							}
	
							if (null == pamonimRow.getCbNumber()) {
								pamonimRow.setCbNumber(cbNumber);
							}
	
							allRows.add(pamonimRow);
							// Stats count only rows that produced a PamonimRow, not rows skipped
							// as empty, invalid or undated.
							stats.addRowStats(pamonimRow, pSheet.getSheetType());
						}
					}
				}
	
				// A sheet's stats are added only after all of its rows have been processed.
				shamirFile.addReadStat(stats);
			} catch(Exception e) {
				String fileName = pSheet.getFile().getName();
				log.error("Error while working on file:" + fileName + " and sheet:" + pSheet.getName(), e);
				throw new PamonimException(e, fileName);
			}
		}

		// Any order value other than the "none" and ascending constants sorts newest first. The
		// stable sort keeps sheet order for equal dates, and the order value must not be null.
		if(!conf.getShamirSortOrder().equalsIgnoreCase(SHAMIR_SORT_PROPERTY_NONE)) {
			Comparator<PamonimRow> ascComparator = new Comparator<PamonimRow>() {
				@Override
				public int compare(PamonimRow o1, PamonimRow o2) {
					return o1.getDate().compareTo(o2.getDate());
				}
			};
	
			Comparator<PamonimRow> descComparator = new Comparator<PamonimRow>() {
				@Override
				public int compare(PamonimRow o1, PamonimRow o2) {
					return o2.getDate().compareTo(o1.getDate());
				}
			};
	
			Comparator<PamonimRow> comparator = descComparator;
			if(conf.getShamirSortOrder().equalsIgnoreCase(SHAMIR_SORT_PROPERTY_ASC)) {
				comparator = ascComparator;
			}
			
			Collections.sort(allRows, comparator);
		}
		
		shamirFile.setAllRows(allRows);
	}

	/**
	 * An active mapping record for the description sets both category and subcategory. Without
	 * one, a row failing relevantComparisonMatch gets IRRLEVANT_CATEGORY and keeps its
	 * subcategory, and a matching row is left as it is.
	 */
	private void addCategoryData(PamonimRow pamonimRow) {
		String dsc = pamonimRow.getDsc();

		MappingData activeRecordByDsc = getMappingService().getActiveRecordByDsc(dsc);
		if (null != activeRecordByDsc) {
			pamonimRow.setCategory(activeRecordByDsc.getCategoryValue());
			pamonimRow.setSubCategory(activeRecordByDsc.getSubCategoryValue());
		}
		else {
			if(!getMappingService().relevantComparisonMatch(pamonimRow)) {
				pamonimRow.setCategory(IRRLEVANT_CATEGORY);
			}
		}
	}

	public void createShamirHelperExcel(PamonimExcelResultFile newFile,
			Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> newHeader) throws PamonimCreateFileException {
		log.info("In createShamirHelperExcel");
		getExcelCreator().createExcel(newFile, newHeader, AppAmonType.SHAMIR_HELPER);
	}

	/**
	 * Cells are read in list order, so later cells overwrite earlier ones: AMOUNT always sets the
	 * amount, while NEGATIVE and POSITIVE set it only when non-zero. Direction starts as expense
	 * and becomes income for a positive AMOUNT on a bank sheet or any non-zero POSITIVE. Each
	 * value must already have the Java type its case casts to; otherwise a ClassCastException is
	 * thrown, which createAllRows wraps in PamonimException.
	 */
	public PamonimRow createPamonimRow(PamonimExcelSheet sheet, List<PamonimExcelCell> cells, int index) {
		String inOut = EXPENSE_VALUE;

		PamonimRow result = new PamonimRow(sheet.getFile().getName());
		for (PamonimExcelCell cell : cells) {
			// Cells without a type are ignored, and typed cells with a null value are logged and
			// skipped.
			if (cell.getCellType() != null) {
				if (cell.getValue() == null) {
					log.info("in file " + sheet.getFile().getName() + ", sheet name=" + sheet.getName()
							+ " in row index=" + index + " cell of type " + cell.getCellType() + " is null");
					continue;
				}
				switch (cell.getCellType()) {
				case DATE:
					result.setDate((Date) cell.getValue());
					break;

				case AMOUNT: {
					Double amount = (Double) cell.getValue();
					result.setAmount(amount);
					// On a bank sheet AMOUNT 150.0 makes the row income; the same value on a
					// non-bank sheet leaves it expense.
					if (sheet.getHandler().getType().isBank() && (null != amount) && (amount > 0)) {
						inOut = INCOME_VALUE;
					}
				}
					break;

				case DEAL_AMOUNT:
					if (cell.getValue() != null) {
						result.setDealAmount((Double) cell.getValue());
					}
					break;

				case CURRENCY:
					if (cell.getValue() != null) {
						result.setCurrency((String) cell.getValue());
					}
					break;

				case CARD_NUMBER:
					if (cell.getValue() != null) {
						result.setCbNumber((String) cell.getValue());
					}
					break;

				case COMMENT:
				case DETAILS:
					result.setComment((String) cell.getValue());
					break;

				case DESCRIPTION:
					result.setDsc((String) cell.getValue());
					break;

				case NEGATIVE:
					// Skipping zero keeps an empty side of a split debit/credit pair from
					// overwriting the other: NEGATIVE 0 with POSITIVE 80 gives amount 80 and
					// income, whatever their order.
					if (cell.getValue() != null && ((Double) cell.getValue()) != 0) {
						Double negativeValue = (Double) cell.getValue();
						result.setAmount(negativeValue);
					}
					break;
				case POSITIVE:
					if (cell.getValue() != null && ((Double) cell.getValue()) != 0) {
						Double positiveValue = (Double) cell.getValue();
						result.setAmount(positiveValue);
						inOut = INCOME_VALUE;
					}
					break;
				default:
					break;
				}
			}
		}

		// The derived direction is stored before handleInOut, so the sheet's handler receives it
		// together with the parsed values.
		result.setInOut(inOut);
		sheet.getHandler().handleInOut(result);
		result.setOrigin(sheet.getName());
		result.setRowNumber(index);

		// A row without a date is discarded even after all other fields have been filled; callers
		// skip null results.
		if (result.getDate() == null) {
			result = null;
		}

		return result;
	}

	/**
	 * Same row conversion as createAllRows, but without the card-number carry-forward, mapping,
	 * stats, sorting or error wrapping.
	 */
	private List<PamonimRow> getAllRows(List<PamonimExcelSheet> allSheets) {
		List<PamonimRow> allRows = new ArrayList<PamonimRow>();

		for(PamonimExcelSheet pSheet : allSheets) {
			Collection<PamonimExcelRow> values = pSheet.getRows().values();
			for (PamonimExcelRow value : values) {
				if (!value.getCells().isEmpty() && value.isValid()) {
					PamonimRow pamonimRow = this.createPamonimRow(pSheet, value.getCellsAsList(), value.getIndex());
					if (pamonimRow != null) {
						allRows.add(pamonimRow);
					}
				}
			} 
		}
		return allRows;
	}

	/**
	 * Maps each output column type to its header cell (index, name, type), twelve entries in all.
	 * A HashMap is used, so column position comes from each cell's index, not from insertion
	 * order.
	 */
	private Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> createShamirHeader() {
		Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> result = new HashMap<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell>();

		PamonimExcelSheetHeaderCell originHeader = new PamonimExcelSheetHeaderCell(CB_ORIGIN_CELL_INDEX, CB_ORIGIN_HEADER_NAME, PamonimCellTypeEnum.ORIGIN);
		PamonimExcelSheetHeaderCell dateHeader = new PamonimExcelSheetHeaderCell(CB_DATE_CELL_INDEX, CB_DATE_HEADER_NAME, PamonimCellTypeEnum.DATE);
		PamonimExcelSheetHeaderCell dscHeader = new PamonimExcelSheetHeaderCell(CB_DSC_CELL_INDEX, CB_DSC_HEADER_NAME, PamonimCellTypeEnum.DESCRIPTION);
		PamonimExcelSheetHeaderCell amountHeader = new PamonimExcelSheetHeaderCell(CB_AMOUNT_CELL_INDEX, CB_AMOUNT_HEADER_NAME, PamonimCellTypeEnum.AMOUNT);
		PamonimExcelSheetHeaderCell inOutHeader = new PamonimExcelSheetHeaderCell(CB_IN_OUT_CELL_INDEX, CB_IN_OUT_HEADER_NAME, PamonimCellTypeEnum.IN_OUT);
		PamonimExcelSheetHeaderCell frequencyHeader = new PamonimExcelSheetHeaderCell(CB_FREQUENCY_CELL_INDEX, CB_FREQUENCY_HEADER_NAME, PamonimCellTypeEnum.FREQUENCY);
		PamonimExcelSheetHeaderCell mainCategoryHeader = new PamonimExcelSheetHeaderCell(CB_MAIN_CATEGORY_CELL_INDEX, CB_MAIN_CATEGORY_HEADER_NAME, PamonimCellTypeEnum.MAIN_CATEGORY);
		PamonimExcelSheetHeaderCell subCategoryHeader = new PamonimExcelSheetHeaderCell(CB_SUB_CATEGORY_CELL_INDEX, CB_SUB_CATEGORY_HEADER_NAME, PamonimCellTypeEnum.SUB_CATEGORY);

		PamonimExcelSheetHeaderCell dealAmountHeader = new PamonimExcelSheetHeaderCell(CB_DEAL_AMOUNT_CELL_INDEX, CB_DEAL_AMOUNT_HEADER_NAME, PamonimCellTypeEnum.DEAL_AMOUNT);
		PamonimExcelSheetHeaderCell currencyHeader = new PamonimExcelSheetHeaderCell(CB_CURRENCY_CELL_INDEX, CB_CURRENCY_HEADER_NAME, PamonimCellTypeEnum.CURRENCY);
		PamonimExcelSheetHeaderCell cardNumberHeader = new PamonimExcelSheetHeaderCell(CB_CARD_NUMBER_CELL_INDEX, CB_NUMBER_COLUMN_NAME,
				PamonimCellTypeEnum.CARD_NUMBER);
		PamonimExcelSheetHeaderCell commentHeader = new PamonimExcelSheetHeaderCell(CB_COMMENT_CELL_INDEX, CB_COMMENT_HEADER_NAME, PamonimCellTypeEnum.COMMENT);

		result.put(PamonimCellTypeEnum.ORIGIN, originHeader);
		result.put(PamonimCellTypeEnum.DATE, dateHeader);
		result.put(PamonimCellTypeEnum.DESCRIPTION, dscHeader);
		result.put(PamonimCellTypeEnum.AMOUNT, amountHeader);
		result.put(PamonimCellTypeEnum.IN_OUT, inOutHeader);
		result.put(PamonimCellTypeEnum.FREQUENCY, frequencyHeader);
		result.put(PamonimCellTypeEnum.MAIN_CATEGORY, mainCategoryHeader);
		result.put(PamonimCellTypeEnum.SUB_CATEGORY, subCategoryHeader);
		result.put(PamonimCellTypeEnum.DEAL_AMOUNT, dealAmountHeader);
		result.put(PamonimCellTypeEnum.CURRENCY, currencyHeader);
		result.put(PamonimCellTypeEnum.CARD_NUMBER, cardNumberHeader);
		result.put(PamonimCellTypeEnum.COMMENT, commentHeader);

		return result;
	}
	
	/**
	 * LinkedHashMap keeps insertion order, which places COMMENT before DEAL_AMOUNT, CURRENCY and
	 * CARD_NUMBER whatever their index values. If two index constants were equal, the later put
	 * would replace the earlier type.
	 */
	public Map<Integer, PamonimCellTypeEnum> createCreditAndBankMetadata(){

		Map<Integer, PamonimCellTypeEnum> metaData = new LinkedHashMap<Integer, PamonimCellTypeEnum>();
		metaData.put(CB_ORIGIN_CELL_INDEX, PamonimCellTypeEnum.ORIGIN);
		metaData.put(CB_DATE_CELL_INDEX, PamonimCellTypeEnum.DATE);
		metaData.put(CB_DSC_CELL_INDEX, PamonimCellTypeEnum.DESCRIPTION);
		metaData.put(CB_AMOUNT_CELL_INDEX, PamonimCellTypeEnum.AMOUNT);
		metaData.put(CB_IN_OUT_CELL_INDEX, PamonimCellTypeEnum.IN_OUT);
		metaData.put(CB_FREQUENCY_CELL_INDEX, PamonimCellTypeEnum.FREQUENCY);
		metaData.put(CB_MAIN_CATEGORY_CELL_INDEX, PamonimCellTypeEnum.MAIN_CATEGORY);
		metaData.put(CB_SUB_CATEGORY_CELL_INDEX, PamonimCellTypeEnum.SUB_CATEGORY);
		metaData.put(CB_COMMENT_CELL_INDEX, PamonimCellTypeEnum.COMMENT);
		metaData.put(CB_DEAL_AMOUNT_CELL_INDEX, PamonimCellTypeEnum.DEAL_AMOUNT);
		metaData.put(CB_CURRENCY_CELL_INDEX, PamonimCellTypeEnum.CURRENCY);
		metaData.put(CB_CARD_NUMBER_CELL_INDEX, PamonimCellTypeEnum.CARD_NUMBER);
		
		return metaData;
	}
}
