/*
 * Maps a credit card sheet's columns by their header text and turns each raw spreadsheet cell into
 * a typed value. getHeadersFromRow finds the column index of each recognised header in a row, and
 * returns them only when date, description and amount are all present. fillCellValue then converts
 * the cells of those columns according to the type each column was given. tryToFindSheetName and
 * tryToFindCBNumber read a row's first cell for title text, the latter through the inherited
 * getCBNumber. The four date formats and the "#" number format are instance fields shared by every
 * call on the same instance.
 */
package com.lannerix.appamon.service.handler;

import com.lannerix.appamon.model.PamonimCellTypeEnum;
import com.lannerix.appamon.model.excel.PamonimExcelCell;
import com.lannerix.appamon.model.excel.PamonimExcelRow;
import com.lannerix.appamon.model.excel.PamonimExcelSheetHeaderCell;
import com.lannerix.appamon.model.excel.PamonimExcelSheetTypeEnum;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.CellType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * This handler handles generic credit card sheets.
 */
@Component
public class PamonimSheetGenericCreditHandler extends PamonimSheetHandler {

    /**
     * Day-first patterns for dates stored as text, with slash or dash separators and two- or
     * four-digit years; fillCellValue chooses among them.
     */
    DateFormat backslash2DigitYearFormat = new SimpleDateFormat("dd/MM/yy");
    DateFormat backslash4DigitYearFormat = new SimpleDateFormat("dd/MM/yyyy");
    DateFormat dash2DigitYearFormat = new SimpleDateFormat("dd-MM-yy");
    DateFormat dash4DigitYearFormat = new SimpleDateFormat("dd-MM-yyyy");

    private static final Logger log = LoggerFactory.getLogger(PamonimSheetGenericCreditHandler.class);
    /**
     * Pattern "#" prints a number with no fraction digits and no grouping, so a card number read
     * as the double 1234.0 becomes "1234". Any fraction part is rounded away rather than kept.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#");

    @Override
    public PamonimExcelSheetTypeEnum getType() {
        return PamonimExcelSheetTypeEnum.GENERIC_CREDIT;
    }

    public DecimalFormat getDecimalFormat() {
        return decimalFormat;
    }

    /**
     * Classifies the trimmed text of each non-null cell with the header predicates, tried in a
     * fixed order so that text matching several is taken as the first (date before description
     * before amount, and so on). If two cells match the same type, the one visited later replaces
     * the earlier. Returns null unless date, description and amount headers were all found.
     * Otherwise it returns a TreeMap keyed by cell type, ordered by the enum's declaration order,
     * holding the three required headers plus whichever optional ones appeared.
     */
    @Override
    public Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> getHeadersFromRow(PamonimExcelRow row) {
        Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> headers = null;
        PamonimExcelSheetHeaderCell dateHeader = null;
        PamonimExcelSheetHeaderCell descriptionHeader = null, amountHeader = null, dealAmountHeader = null,
                commentHeader = null, currencyHeader = null, cardNumberHeader = null;
        Map<Integer, PamonimExcelCell> cells = row.getCells();
        for (PamonimExcelCell pamonimExcelCell : cells.values()) {
            if (null == pamonimExcelCell) {
                continue;
            }
            String stringCellValue = pamonimExcelCell.getOriginalCell().getStringCellValue();
            if (null != stringCellValue) {
                stringCellValue = stringCellValue.trim();
                if (PamonimSheetHandlerUtils.isCreditDateHeader(stringCellValue)) {
                    dateHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), CB_DATE_HEADER_NAME,
                            PamonimCellTypeEnum.DATE);
                    continue;
                }
                if (PamonimSheetHandlerUtils.isCreditDscHeader(stringCellValue)) {
                    descriptionHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), CB_DSC_HEADER_NAME,
                            PamonimCellTypeEnum.DESCRIPTION);
                    continue;
                }
                if (PamonimSheetHandlerUtils.isCreditAmountHeader(stringCellValue)) {
                    amountHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), CB_AMOUNT_HEADER_NAME,
                            PamonimCellTypeEnum.AMOUNT);
                    continue;
                }
                if (PamonimSheetHandlerUtils.isCreditDealAmountHeader(stringCellValue)) {
                    dealAmountHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), CB_DEAL_AMOUNT_HEADER_NAME,
                            PamonimCellTypeEnum.DEAL_AMOUNT);
                    continue;
                }
                if (PamonimSheetHandlerUtils.isCreditCommentHeader(stringCellValue)) {
                    commentHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), CB_COMMENT_HEADER_NAME,
                            PamonimCellTypeEnum.COMMENT);
                    continue;
                }
                if (PamonimSheetHandlerUtils.isCreditCurrencyHeader(stringCellValue)) {
                    currencyHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), CURRENCY_COLUMN_NAME,
                            PamonimCellTypeEnum.CURRENCY);
                    continue;
                }
                if (PamonimSheetHandlerUtils.isCreditCardNumberHeader(stringCellValue)) {
                    cardNumberHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), CB_NUMBER_COLUMN_NAME,
                            PamonimCellTypeEnum.CARD_NUMBER);
                    continue;
                }
            }
        }
        if (dateHeader != null && descriptionHeader != null && amountHeader != null) {
            headers = new TreeMap<>();
            headers.put(PamonimCellTypeEnum.DATE, dateHeader);
            headers.put(PamonimCellTypeEnum.DESCRIPTION, descriptionHeader);
            if (null != amountHeader) {
                headers.put(PamonimCellTypeEnum.AMOUNT, amountHeader);
            }
            if (null != dealAmountHeader) {
                headers.put(PamonimCellTypeEnum.DEAL_AMOUNT, dealAmountHeader);
            }
            if (null != commentHeader) {
                headers.put(PamonimCellTypeEnum.COMMENT, commentHeader);
            }
            if (null != currencyHeader) {
                headers.put(PamonimCellTypeEnum.CURRENCY, currencyHeader);
            }
            if (null != cardNumberHeader) {
                headers.put(PamonimCellTypeEnum.CARD_NUMBER, cardNumberHeader);
            }
        }
        return headers;
    }

    /**
     * Sets the cell's typed value from its original spreadsheet cell, with the conversion chosen
     * by the column type. Numeric date cells are read as spreadsheet dates, while text dates are
     * parsed with one of the four patterns; text that fits none makes parse throw a ParseException
     * out of this method. For amount and deal amount text, a parse failure is only logged, and the
     * value is left as it was. Cells of any other type are not touched.
     */
    @Override
    public void fillCellValue(PamonimExcelCell cell) throws ParseException {
        CellType originalCellType = cell.getOriginalCell().getCellType();
        if (cell.getCellType() == PamonimCellTypeEnum.DATE) {
            Date dateCellValue = null;
            if (originalCellType.equals(CellType.NUMERIC)) {
                dateCellValue = cell.getOriginalCell().getDateCellValue();
            } else {
                String strValue = cell.getOriginalCell().getStringCellValue();
                boolean hasDash = false;
                if (strValue.contains("-")) {
                    hasDash = true;
                }
                // Length 9 separates the two layouts: "01-12-23" has 8 characters and uses the
                // two-digit-year pattern, while "01-12-2023" has 10 and uses the four-digit one.
                if (strValue.length() < 9) {
                    if (hasDash) {
                        dateCellValue = dash2DigitYearFormat.parse(strValue);

                    } else {
                        dateCellValue = backslash2DigitYearFormat.parse(strValue);
                    }
                } else {
                    if (hasDash) {
                        dateCellValue = dash4DigitYearFormat.parse(strValue);
                    } else {
                        dateCellValue = backslash4DigitYearFormat.parse(strValue);
                    }
                }
            }
            cell.setValue(dateCellValue);
        } else if (cell.getCellType() == PamonimCellTypeEnum.AMOUNT) {
            // A number stored as text, such as "1,234.50", falls back to the string parser below.
            // Its ParseException is caught here, so this method still returns normally.
            if (originalCellType.equals(CellType.NUMERIC)) {
                cell.setValue(cell.getOriginalCell().getNumericCellValue());
            } else {
                log.info("For file:" + cell.getSheet().getFile().getName() + " and sheet:" + cell.getSheet().getName() + " and row:"
                        + cell.getRow().getIndex() + " and type=" + cell.getCellType() + " got a number value as a String, trying to use the string");
                String stringCellValue = cell.getOriginalCell().getStringCellValue();
                try {
                    handleCellValueAsNumberWhenGotString(cell);
                } catch (ParseException e) {
                    log.warn("failed to parse the cell value:" + stringCellValue);
                }
            }
        } else if (cell.getCellType() == PamonimCellTypeEnum.DEAL_AMOUNT) {
            if (originalCellType.equals(CellType.NUMERIC)) {
                cell.setValue(cell.getOriginalCell().getNumericCellValue());
            } else {
                log.info("For file:" + cell.getSheet().getFile().getName() + " and sheet:" + cell.getSheet().getName() + " and row:"
                        + cell.getRow().getIndex() + " and type=" + cell.getCellType() + " got a number value as a String, trying to use the string");
                String stringCellValue = cell.getOriginalCell().getStringCellValue();
                try {
                    handleCellValueAsNumberWhenGotString(cell);
                } catch (ParseException e) {
                    log.warn("failed to parse the cell value:" + stringCellValue);
                }
            }
        } else if (cell.getCellType() == PamonimCellTypeEnum.DESCRIPTION) {
            cell.setValue(cell.getOriginalCell().getStringCellValue());
        } else if (cell.getCellType() == PamonimCellTypeEnum.COMMENT) {
            cell.setValue(cell.getOriginalCell().getStringCellValue());
        } else if (cell.getCellType() == PamonimCellTypeEnum.CURRENCY) {
            cell.setValue(cell.getOriginalCell().getStringCellValue());
        } else if (cell.getCellType() == PamonimCellTypeEnum.CARD_NUMBER) {
            // Card numbers typed as numbers are read as doubles. Formatting with the "#" pattern
            // gives back plain digits, without a trailing ".0" or an exponent.
            if (originalCellType.equals(CellType.NUMERIC)) {
                Double numericCellValue = cell.getOriginalCell().getNumericCellValue();
                String numericAsString = getDecimalFormat().format(numericCellValue);
                cell.setValue(numericAsString);
            } else {
                cell.setValue(cell.getOriginalCell().getStringCellValue());
            }
        }
    }

    /**
     * Strips every character other than digits, '-' and '.', then parses with US rules, where '.'
     * is the decimal point: "USD -1,234.50" becomes "-1234.50" and the value -1234.5. Text left
     * empty after stripping makes parse throw ParseException, which the caller logs.
     * NumberFormat.parse stops at the first character it cannot use, so "1.2.3" yields 1.2.
     */
    private void handleCellValueAsNumberWhenGotString(PamonimExcelCell cell) throws ParseException {
        String stringCellValue = cell.getOriginalCell().getStringCellValue();
        String numberValue = "";
        String regex = "[^\\d\\-.]";

        // remove all the chars that are not digits, '-' or '.'
        String stringValue = stringCellValue.replaceAll(regex, "");
        Number parse = NumberFormat.getNumberInstance(Locale.US).parse(stringValue);
        cell.setValue(parse.doubleValue());
        log.info("Changing the value of:" + stringCellValue + " to:" + parse);
    }

    /**
     * Reads the text of the row's cell at key 0 and finds the last occurrence of each of two
     * marker phrases. Only when both occur past the start of the text does it take fixed-width
     * slices at fixed offsets after each marker. It joins them as the slice after the second
     * marker, a dash, then the slice after the first. It returns null when the cell is absent or
     * either marker is missing or sits at index 0.
     */
    @Override
    public String tryToFindSheetName(PamonimExcelRow row) {
        String result = null;
        PamonimExcelCell pamonimExcelCell = row.getCells().get(0);
        if (pamonimExcelCell != null) {
            String value = pamonimExcelCell.getOriginalCell().getStringCellValue();
            if (value != null) {
                int cardStartIndex = value.lastIndexOf("המסתיים בספרות");
                int monthStartIndex = value.lastIndexOf("לתאריך חיוב");
                if (cardStartIndex > 0 && monthStartIndex > 0) {
                    String cardNumber = value.substring(cardStartIndex + 14, cardStartIndex + 19);
                    String month = value.substring(monthStartIndex + 11, monthStartIndex + 14);
                    result = month + "-" + cardNumber;
                }
            }
        }
        return result;
    }

    /**
     * If the first cell's text is exactly the card-number label, the second cell's text becomes
     * the result. Each known title marker is then tried in turn through getCBNumber while the
     * result is still null, and the first non-null slice wins. The order of the checks therefore
     * decides which marker applies when a title contains several. Any Throwable, such as the one
     * POI raises when a numeric cell is read as a string, is logged, and the result set so far is
     * returned.
     */
    @Override
    public String tryToFindCBNumber(PamonimExcelRow row) {
        String result = null;

        try {
            PamonimExcelCell pamonimExcelCell = row.getCells().get(0);

            if (null != pamonimExcelCell) {
                String value = pamonimExcelCell.getOriginalCell().getStringCellValue();
                log.info("in tryToFindCBNumber, value: " + value);
                if (value != null) {
                    if (value.equals("מס' כרטיס")) {
                        PamonimExcelCell pamonimExcelCell2 = row.getCells().get(1);
                        if (null != pamonimExcelCell2) {
                            String value2 = pamonimExcelCell2.getOriginalCell().getStringCellValue();
                            log.info("in tryToFindCBNumber, value2: " + value2);
                            if (value2 != null) {
                                result = value2;
                            }
                        }
                    }
                    // try each known card title format until one matches
                    if (null == result)
                        result = getCBNumber(value, "המסתיים בספרות", 14, 19);

                    if (null == result)
                        result = getCBNumber(value, " המסתיים ב-", 11, 15);

                    // The marker "AMEX FLY CARD - " is 16 characters long, so offsets 16 to 20
                    // take the four characters right after it: "AMEX FLY CARD - 1234" gives
                    // "1234".
                    if (null == result)
                        result = getCBNumber(value, "AMEX FLY CARD - ", 16, 20);

                    if (null == result)
                        result = getCBNumber(value, "פרוט עסקאות לכרטיס לאומי מסטרקארד", 34, 38);

                    if (null == result)
                        result = getCBNumber(value, "MC דירקט -", 11, 15);

                    if (null == result)
                        result = getCBNumber(value, "לכרטיס ויזה", 12, 16);

                    if (null == result)
                        result = getCBNumber(value, "מסטרקארד -", 11, 15);

                }
            }
        } catch (Throwable ex) {
            log.error("Error trying to find the CBNumber:", ex);
        }
        return result;
    }
}
