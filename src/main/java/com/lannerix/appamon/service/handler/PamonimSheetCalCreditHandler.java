/*
 * Reads CAL_CREDIT spreadsheets for the handler framework in PamonimSheetHandler.
 * getHeadersFromRow treats a row as the header row only if it finds the date, description and
 * amount column titles, and records each title's column index in a map ordered by cell type.
 * fillCellValue then turns a raw POI cell into a Date, Double or String according to the
 * PamonimCellTypeEnum already set on that cell. tryToFindSheetName builds a "month-card" label
 * from marker phrases in the first cell of a row.
 */
package com.lannerix.appamon.service.handler;

import com.lannerix.appamon.model.PamonimCellTypeEnum;
import com.lannerix.appamon.model.excel.PamonimExcelCell;
import com.lannerix.appamon.model.excel.PamonimExcelRow;
import com.lannerix.appamon.model.excel.PamonimExcelSheetHeaderCell;
import com.lannerix.appamon.model.excel.PamonimExcelSheetTypeEnum;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.CellType;
import org.springframework.stereotype.Component;

@Component
public class PamonimSheetCalCreditHandler extends PamonimSheetHandler {

	/**
	 * One SimpleDateFormat instance is shared by every call on this bean. Two-digit years are
	 * resolved by SimpleDateFormat's rolling century window.
	 */
	DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");

	/**
	 * Header titles are compared to header-row cell text with equalsIgnoreCase, so the text must
	 * match exactly apart from letter case.
	 */
	private static final String CAL_CREDIT_DATE_COLUMN_NAME = "תאריך העסקה";
	private static final String CAL_CREDIT_DSC_COLUMN_NAME = "שם בית העסק";
	private static final String CAL_AMOUNT_COLUMN_NAME = "סכום החיוב";
	private static final String CAL_CREDIT_DEAL_AMOUNT_COLUMN_NAME = "סכום העסקה";
	private static final String CAL_CREDIT_COMMENT_COLUMN_NAME = "פירוט נוסף";



	@Override
	public PamonimExcelSheetTypeEnum getType() {

		return PamonimExcelSheetTypeEnum.CAL_CREDIT;
	}

	@Override
	public Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> getHeadersFromRow(PamonimExcelRow row) {
		// Stays null unless the row holds the date, description and amount titles, so null tells
		// the caller the row is not a header row.
		Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> headers = null;
		PamonimExcelSheetHeaderCell dateHeader = null;
		PamonimExcelSheetHeaderCell descriptionHeader = null;
		PamonimExcelSheetHeaderCell amountHeader = null;
		PamonimExcelSheetHeaderCell dealAmountHeader = null;
		PamonimExcelSheetHeaderCell commentHeader = null;


		// The loop index becomes the stored column index. If a title repeats, the later column
		// overwrites the earlier one.
		for (int i = 0; i < row.getCells().size(); i++) {

			String stringCellValue = row.getCells().get(i).getOriginalCell().getStringCellValue();
			if (stringCellValue != null) {

				if(stringCellValue.equalsIgnoreCase(PamonimSheetCalCreditHandler.CAL_CREDIT_DATE_COLUMN_NAME)){
					dateHeader = new PamonimExcelSheetHeaderCell(i, CB_DATE_HEADER_NAME, PamonimCellTypeEnum.DATE);
				} else if(stringCellValue.equalsIgnoreCase(PamonimSheetCalCreditHandler.CAL_CREDIT_DSC_COLUMN_NAME)){
					descriptionHeader = new PamonimExcelSheetHeaderCell(i, CB_DSC_HEADER_NAME, PamonimCellTypeEnum.DESCRIPTION);
				} else if(stringCellValue.equalsIgnoreCase(PamonimSheetCalCreditHandler.CAL_AMOUNT_COLUMN_NAME)){
					amountHeader = new PamonimExcelSheetHeaderCell(i, CB_AMOUNT_HEADER_NAME, PamonimCellTypeEnum.AMOUNT);
				} else if(stringCellValue.equalsIgnoreCase(PamonimSheetCalCreditHandler.CAL_CREDIT_DEAL_AMOUNT_COLUMN_NAME)){
					dealAmountHeader = new PamonimExcelSheetHeaderCell(i, CB_DEAL_AMOUNT_HEADER_NAME, PamonimCellTypeEnum.DEAL_AMOUNT);
				} else if(stringCellValue.equalsIgnoreCase(PamonimSheetCalCreditHandler.CAL_CREDIT_COMMENT_COLUMN_NAME)){
					commentHeader = new PamonimExcelSheetHeaderCell(i, CB_COMMENT_HEADER_NAME, PamonimCellTypeEnum.COMMENT);
				}
			}
		}
		// The deal-amount and comment columns are optional and are added only when found.
		if (dateHeader != null  && descriptionHeader != null && amountHeader != null) {
			// A TreeMap keyed by an enum is ordered by the enum's declaration order.
			headers = new TreeMap<>();
			headers.put(PamonimCellTypeEnum.DATE, dateHeader);
			headers.put(PamonimCellTypeEnum.DESCRIPTION, descriptionHeader);
			if(amountHeader != null) {
				headers.put(PamonimCellTypeEnum.AMOUNT, amountHeader);
			}
			if(dealAmountHeader != null) {
				headers.put(PamonimCellTypeEnum.DEAL_AMOUNT, dealAmountHeader);
			}
			if(commentHeader != null) {
				headers.put(PamonimCellTypeEnum.COMMENT, commentHeader);
			}


		}
		return headers;
	}


	@Override
	public void fillCellValue(PamonimExcelCell cell) throws ParseException {
		CellType originalCellType = cell.getOriginalCell().getCellType();
		if(cell.getCellType() == PamonimCellTypeEnum.DATE){
			Date dateCellValue = null;
			// A numeric cell holds an Excel date serial that POI converts. Any other cell is
			// parsed as dd/MM/yy text, and a ParseException reaches the caller.
			if(originalCellType.equals(CellType.NUMERIC)) {

				dateCellValue = cell.getOriginalCell().getDateCellValue();
			} else {
				String strValue = cell.getOriginalCell().getStringCellValue();
				dateCellValue = dateFormat.parse(strValue);
			}
			cell.setValue(dateCellValue);

		} else if(cell.getCellType() == PamonimCellTypeEnum.AMOUNT || cell.getCellType() == PamonimCellTypeEnum.DEAL_AMOUNT){

			// Only numeric and string cells are handled, so any other cell type leaves the value
			// unset.
			if(originalCellType.equals(CellType.NUMERIC)) {
				cell.setValue(cell.getOriginalCell().getNumericCellValue());
			}else if (originalCellType.equals(CellType.STRING)){
				String stringCellValue = cell.getOriginalCell().getStringCellValue();
				// Remove any characters that are not digits, minus signs or dots
				String cellValue = stringCellValue.replaceAll("[^\\d\\-.]", "");
				// NumberFormat parses from the start of the string and throws ParseException if no
				// number begins there, for example when the stripped text is empty. For example,
				// "1,234.50 X" is stripped to "1234.50" and parsed as 1234.5.
				Number parse =NumberFormat.getNumberInstance(Locale.US).parse(cellValue);
				cell.setValue(parse.doubleValue());
			}
		}else if(cell.getCellType() == PamonimCellTypeEnum.DESCRIPTION){
			cell.setValue(cell.getOriginalCell().getStringCellValue());

		}else if(cell.getCellType() == PamonimCellTypeEnum.COMMENT){
			cell.setValue(cell.getOriginalCell().getStringCellValue());

		}
	}

	@Override
	public String tryToFindSheetName(PamonimExcelRow row) {
		String result = null;
		// Cell 0 must exist in the row. Only this cell's text is searched.
		PamonimExcelCell pamonimExcelCell = row.getCells().get(0);
		String value = pamonimExcelCell.getOriginalCell().getStringCellValue();
		if (value != null) {
			int cardStartIndex = value.lastIndexOf("המסתיימים בספרות");
			int monthStartIndex = value.lastIndexOf("לתאריך חיוב");
			// A result is built only when both markers are found past position 0.
			if(cardStartIndex >0 && monthStartIndex >0) {
				// The offset 16 is the length of the card marker, so this takes the 5 characters
				// right after it. The text must run at least that far or substring throws.
				String cardNumber = value.substring(cardStartIndex + 16, cardStartIndex + 21);
				// The offset 11 is the length of the billing-date marker, and the 3 characters
				// after it are used as the month part.
				String month = value.substring(monthStartIndex + 11, monthStartIndex + 14);
				result = month + "-" + cardNumber;
			}
		}
		return result;
	}

	/**
	 * No CB number is derived for this sheet type.
	 */
	@Override
	public String tryToFindCBNumber(PamonimExcelRow row) {
		return null;
	}
}
