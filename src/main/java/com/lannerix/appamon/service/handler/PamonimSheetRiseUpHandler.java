/*
 * Reads one spreadsheet format whose header row must contain date, description and amount columns,
 * plus optional deal amount, comment, card number, category, currency and payment-count columns.
 * getHeadersFromRow maps recognized header texts in a row to cell types and column indexes.
 * fillCellValue then turns each data cell's original POI cell into a typed value according to that
 * type. handleRowDependedData runs on the assembled row to set the income/expense label, make the
 * amount positive and add payment numbers to installment categories. The sheet name is a prefix
 * plus the file index, and the card-number and credit-payment-date lookups return fixed values.
 */
package com.lannerix.appamon.service.handler;

import com.lannerix.appamon.model.PamonimCellTypeEnum;
import com.lannerix.appamon.model.PamonimRow;
import com.lannerix.appamon.model.excel.PamonimExcelCell;
import com.lannerix.appamon.model.excel.PamonimExcelRow;
import com.lannerix.appamon.model.excel.PamonimExcelSheet;
import com.lannerix.appamon.model.excel.PamonimExcelSheetHeaderCell;
import com.lannerix.appamon.model.excel.PamonimExcelSheetTypeEnum;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.CellType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PamonimSheetRiseUpHandler extends PamonimSheetHandler {

    private static final Logger log = LoggerFactory.getLogger(PamonimSheetRiseUpHandler.class);

    /**
     * Parses text dates in day/month/four-digit-year form; fillCellValue uses it only when a date
     * cell is not numeric.
     */
    DateFormat backslash4DigitYearFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Chooses the sign convention in handleRowDependedData: true treats positive amounts as
     * income, false treats negative amounts as income.
     */
    boolean changeInOut = true;
    /**
     * Prepended to the file index in tryToFindSheetName; the setter lets another prefix be used.
     */
    private String sheetNamePrefix = "רייזאפ-";


    public String getSheetNamePrefix() {
        return sheetNamePrefix;
    }

    public void setSheetNamePrefix(String sheetNamePrefix) {
        this.sheetNamePrefix = sheetNamePrefix;
    }


    public boolean isChangeInOut() {
        return changeInOut;
    }

    public void setChangeInOut(boolean changeInOut) {
        this.changeInOut = changeInOut;
    }

    @Override
    public PamonimExcelSheetTypeEnum getType() {
        return PamonimExcelSheetTypeEnum.RISE_UP;
    }


    /**
     * Returns a map from cell type to header cell, or null when the row lacks any of the three
     * mandatory headers, so null means this row is not a header row for this format.
     */
    @Override
    public Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> getHeadersFromRow(PamonimExcelRow row) {
        Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> headers = null;
        PamonimExcelSheetHeaderCell dateHeader = null, descriptionHeader = null, amountHeader = null,
                dealAmountHeader = null, commentHeader = null, inputNumberHeader = null,
                riseUpCategoryHeader = null, riseUpCurrencyHeader = null, riseUpNumberOfPaymentsHeader = null,
                riseUpPaymentNumberHeader = null;

        Map<Integer, PamonimExcelCell> cells = row.getCells();
        // Each cell is tested against the recognizers in a fixed order and the first match wins
        // through continue; if two cells match the same header, the one iterated later overwrites
        // the earlier column index.
        for (PamonimExcelCell pamonimExcelCell : cells.values()) {

            if (pamonimExcelCell != null) {
                // take only the value as string
                String stringCellValue = pamonimExcelCell.getOriginalCell().getStringCellValue();

                if (stringCellValue != null) {
                    // check if the value is one of the needed values
                    stringCellValue = stringCellValue.trim();
                    if (PamonimSheetHandlerUtils.isRiseUpDateHeader(stringCellValue)) {
                        // Keeps the column index with a fixed display name and cell type; the
                        // matched header text itself is discarded.
                        dateHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), "תאריך", PamonimCellTypeEnum.DATE);
                        continue;
                    }
                    if (PamonimSheetHandlerUtils.isRiseUpDscHeader(stringCellValue)) {
                        descriptionHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), "תאור", PamonimCellTypeEnum.DESCRIPTION);
                        continue;
                    }
                    if (PamonimSheetHandlerUtils.isRiseUpAmountHeader(stringCellValue)) {
                        amountHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), "סכום", PamonimCellTypeEnum.AMOUNT);
                        continue;
                    }
                    if (PamonimSheetHandlerUtils.isRiseUpDealAmountHeader(stringCellValue)) {
                        dealAmountHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), "סכום עסקה", PamonimCellTypeEnum.DEAL_AMOUNT);
                        continue;
                    }
                    if (PamonimSheetHandlerUtils.isRiseUpCommentHeader(stringCellValue)) {
                        commentHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), "הערה", PamonimCellTypeEnum.COMMENT);
                        continue;
                    }

                    if (PamonimSheetHandlerUtils.isRiseUpInputHeader(stringCellValue)) {
                        inputNumberHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), "מספר כרטיס/בנק", PamonimCellTypeEnum.CARD_NUMBER);
                        continue;
                    }

                    if (PamonimSheetHandlerUtils.isRiseUpCategoryHeader(stringCellValue)) {
                        riseUpCategoryHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), "קטגוריה בתזרים", PamonimCellTypeEnum.RISE_UP_CATEGORY);
                        continue;
                    }

                    if (PamonimSheetHandlerUtils.isRiseUpCurrencyHeader(stringCellValue)) {
                        riseUpCurrencyHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), "מטבע", PamonimCellTypeEnum.CURRENCY);
                        continue;
                    }

                    if (PamonimSheetHandlerUtils.isRiseUpPaymentNumberHeader(stringCellValue)) {
                        riseUpPaymentNumberHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), "מספר התשלום", PamonimCellTypeEnum.RISE_UP_PAYMENT_NUMBER);
                        continue;
                    }

                    if (PamonimSheetHandlerUtils.isRiseUpNumOfPaymentsHeader(stringCellValue)) {
                        riseUpNumberOfPaymentsHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), "מספר תשלומים כולל", PamonimCellTypeEnum.RISE_UP_NUM_OF_PAYMENTS);
                        continue;
                    }

                }
            }
        }

        // Date, description and amount are mandatory; each optional header is added only if found,
        // so a missing optional column simply has no map entry.
        if (dateHeader != null && descriptionHeader != null && amountHeader != null) {
            // A TreeMap keyed by the enum orders entries by the enum's declaration order, not by
            // column position.
            headers = new TreeMap<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell>();
            headers.put(PamonimCellTypeEnum.DATE, dateHeader);
            headers.put(PamonimCellTypeEnum.DESCRIPTION, descriptionHeader);
            if (amountHeader != null) {
                headers.put(PamonimCellTypeEnum.AMOUNT, amountHeader);
            }
            if (dealAmountHeader != null) {
                headers.put(PamonimCellTypeEnum.DEAL_AMOUNT, dealAmountHeader);
            }
            if (commentHeader != null) {
                headers.put(PamonimCellTypeEnum.COMMENT, commentHeader);
            }
            if (inputNumberHeader != null) {
                headers.put(PamonimCellTypeEnum.CARD_NUMBER, inputNumberHeader);
            }
            if (riseUpCategoryHeader != null) {
                headers.put(PamonimCellTypeEnum.RISE_UP_CATEGORY, riseUpCategoryHeader);
            }
            if (riseUpCurrencyHeader != null) {
                headers.put(PamonimCellTypeEnum.CURRENCY, riseUpCurrencyHeader);
            }

            if (riseUpPaymentNumberHeader != null) {
                headers.put(PamonimCellTypeEnum.RISE_UP_PAYMENT_NUMBER, riseUpPaymentNumberHeader);
            }

            if (riseUpNumberOfPaymentsHeader != null) {
                headers.put(PamonimCellTypeEnum.RISE_UP_NUM_OF_PAYMENTS, riseUpNumberOfPaymentsHeader);
            }

        }
        return headers;
    }

    @Override
    public void fillCellValue(PamonimExcelCell cell) throws ParseException {
        Double dealAmountValue;
        CellType originalCellType = cell.getOriginalCell().getCellType();
        // Dispatches on the logical type assigned from the headers; cells of any type not listed
        // here are left without a value.
        if (cell.getCellType() == PamonimCellTypeEnum.DATE) {
            Date dateCellValue = null;
            // Numeric cells hold spreadsheet date serials, which POI converts directly; other
            // cells are parsed as day/month/year text, and unparseable text throws ParseException
            // to the caller.
            if (originalCellType.equals(CellType.NUMERIC)) {
                dateCellValue = cell.getOriginalCell().getDateCellValue();
            } else {
                String strValue = cell.getOriginalCell().getStringCellValue();
                dateCellValue = backslash4DigitYearFormat.parse(strValue);
            }
            cell.setValue(dateCellValue);
        } else if (cell.getCellType() == PamonimCellTypeEnum.DEAL_AMOUNT) {
            // Stored as an absolute value, so -120.5 becomes 120.5; a non-numeric deal amount cell
            // is left without a value.
            if (originalCellType.equals(CellType.NUMERIC)) {
                dealAmountValue = cell.getOriginalCell().getNumericCellValue();
                cell.setValue(Math.abs(dealAmountValue));
            }
        }else if (cell.getCellType() == PamonimCellTypeEnum.DESCRIPTION) {
            cell.setValue(cell.getOriginalCell().getStringCellValue());
        } else if (cell.getCellType() == PamonimCellTypeEnum.COMMENT) {
            String commentValue;
            commentValue = cell.getOriginalCell().getStringCellValue();
            cell.setValue(commentValue);
        } else if (cell.getCellType() == PamonimCellTypeEnum.DETAILS) {
            String detailsValue;
            detailsValue = cell.getOriginalCell().getStringCellValue();
            cell.setValue(detailsValue);
        } else if (cell.getCellType() == PamonimCellTypeEnum.AMOUNT) {
            // The amount keeps its sign here; handleRowDependedData resolves the sign later.
            if (originalCellType.equals(CellType.NUMERIC)) {
                cell.setValue(cell.getOriginalCell().getNumericCellValue());
            } else {
                log.info("For file:" + cell.getSheet().getFile().getName() + " and sheet:" + cell.getSheet().getName() + " and row:" + cell.getRow().getIndex() + " and type=" + cell.getCellType() + " got a number value as a String, trying to use the string");
                // Read only so the warning below can show the raw text.
                String stringCellValue = cell.getOriginalCell().getStringCellValue();
                try {
                    // Delegates text-to-number conversion to the parent helper; a ParseException
                    // is only logged, so the amount stays unset and processing of the row
                    // continues.
                    this.handleCellValueAsNumberWhenGotString(cell);
                } catch (java.text.ParseException e) {
                    log.warn("failed to parse the cell value:" + stringCellValue);
                }
            }
        } else if (cell.getCellType() == PamonimCellTypeEnum.CARD_NUMBER) {
            if (originalCellType.equals(CellType.NUMERIC)) {
                // Passing through int drops the fraction, so 1234.0 becomes "1234" instead of
                // "1234.0"; values outside int range saturate at Integer.MAX_VALUE or MIN_VALUE.
                Integer numericCellValue = Double.valueOf(cell.getOriginalCell().getNumericCellValue()).intValue();
                cell.setValue(numericCellValue.toString());
            } else {
                cell.setValue(cell.getOriginalCell().getStringCellValue());
            }
        } else if (cell.getCellType() == PamonimCellTypeEnum.RISE_UP_CATEGORY) {
            cell.setValue(cell.getOriginalCell().getStringCellValue());
        } else if (cell.getCellType() == PamonimCellTypeEnum.CURRENCY) {
            cell.setValue(cell.getOriginalCell().getStringCellValue());
        } else if (cell.getCellType() == PamonimCellTypeEnum.RISE_UP_PAYMENT_NUMBER) {
            // Payment number and payment count are stored as doubles; handleRowDependedData reads
            // them back as ints through the row.
            cell.setValue(cell.getOriginalCell().getNumericCellValue());
        } else if (cell.getCellType() == PamonimCellTypeEnum.RISE_UP_NUM_OF_PAYMENTS) {
            cell.setValue(cell.getOriginalCell().getNumericCellValue());
        }
    }

    @Override
    public String tryToFindSheetName(PamonimExcelRow row) {
        PamonimExcelSheet sheet = row.getSheet();
        // With the default prefix and file index 2, the name is that prefix followed by 2, which
        // gives each file's sheet its own name.
        String result = getSheetNamePrefix() + sheet.getFile().getFileIndex();
        return result;
    }

    @Override
    public void handleRowDependedData(PamonimRow row) {

        // set in/out according to amount
        String inOutValue = "הוצאה";

        // Trace with true: 250 gives income and stays 250, and -80 gives expense and becomes 80.
        // With false: -80 gives income and becomes 80, and 250 gives expense and stays 250. Zero
        // is labelled expense in both modes.
        if (isChangeInOut()) {
            // positive amount = income, negative amount = expense
            Double amount = row.getAmount();
            // Requires a non-null amount, because unboxing a null Double in this comparison throws
            // NullPointerException.
            if (amount > 0) {
                inOutValue = "הכנסה";
            } else {
                row.setAmount(Math.abs(amount));
            }
        } else {
            Double amount = row.getAmount();
            if (amount < 0) {
                inOutValue = "הכנסה";
                row.setAmount(Math.abs(amount));
            }
        }
        row.setInOut(inOutValue);

        String riseUpCategory = row.getRiseUpCategory();
        //if Payment then update with # payment and number of payments
        if (riseUpCategory != null && riseUpCategory.equalsIgnoreCase("תשלומים")) {
            int riseUpPaymentNumber = row.getRiseUpPaymentNumber();
            int riseUpNumOfPayments = row.getRiseUpNumOfPayments();
            // Both numbers must be positive. For example, payment 3 of 12 appends " 3:12". After
            // the append the category no longer equals the installments text, so a second call
            // leaves it unchanged.
            if(riseUpNumOfPayments > 0 && riseUpPaymentNumber > 0)
            {
                riseUpCategory = riseUpCategory + " "+ riseUpPaymentNumber + ":" + riseUpNumOfPayments;
                row.setRiseUpCategory(riseUpCategory);
            }
        }
    }

    @Override
    public String tryToFindCBNumber(PamonimExcelRow row) {
        // Returns an empty string for every row; card or bank numbers for this format come from
        // the mapped column in fillCellValue.
        String result = "";
        return result;
    }

    @Override
    public Date tryToFindCreditPaymentDate(PamonimExcelRow row) {
        // Returns null for every row, so callers get no credit payment date from this format.
        return null;
    }
}
