/*
 * Reads Max credit-card export sheets: it locates the header row, converts raw cells into typed
 * values and builds a sheet name from the top rows. getHeadersFromRow maps header text to column
 * positions and returns a TreeMap only when date, description and amount are all present.
 * fillCellValue reads each data cell by its header's type, and it can mark a whole row invalid
 * when its date text is too short. tryToFindSheetName combines a card number from row 1 with a
 * month from row 2, and no CB number is produced.
 */
package com.lannerix.appamon.service.handler;

import com.lannerix.appamon.model.PamonimCellTypeEnum;
import com.lannerix.appamon.model.excel.PamonimExcelCell;
import com.lannerix.appamon.model.excel.PamonimExcelRow;
import com.lannerix.appamon.model.excel.PamonimExcelSheetHeaderCell;
import com.lannerix.appamon.model.excel.PamonimExcelSheetTypeEnum;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.CellType;
import org.springframework.stereotype.Component;

@Component
public class PamonimSheetMaxCreditHandler extends PamonimSheetHandler {
	
	/**
	 * Text dates here use dashes in day-month-year order; numeric date cells do not go through
	 * this parser.
	 */
	DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
	private static final String MAX_CREDIT_DATE_COLUMN_NAME = "תאריך עסקה";
	private static final String MAX_CREDIT_DSC_COLUMN_NAME = "שם בית העסק";
	private static final String MAX_AMOUNT_COLUMN_NAME = "סכום חיוב";
	private static final String MAX_CREDIT_DEAL_AMOUNT_COLUMN_NAME = "סכום עסקה מקורי";
	private static final String MAX_CREDIT_DEAL_AMOUNT_FOREIGN_COLUMN_NAME = "TBD";
	private static final String MAX_CREDIT_COMMENT_COLUMN_NAME = "הערות";
	
	@Override
	public PamonimExcelSheetTypeEnum getType() {
		return PamonimExcelSheetTypeEnum.MAX_CREDIT;
	}

	@Override
	public Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> getHeadersFromRow(PamonimExcelRow row) {
		Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> headers = null;
		PamonimExcelSheetHeaderCell dateHeader = null;
		PamonimExcelSheetHeaderCell descriptionHeader = null;
		PamonimExcelSheetHeaderCell amountHeader = null;
		PamonimExcelSheetHeaderCell dealAmountHeader = null;
		PamonimExcelSheetHeaderCell commentHeader = null;
		
		// Each matched cell's position i becomes the column index of its header. Matching ignores
		// case, and a repeated header text keeps the last position.
		for (int i = 0;i < row.getCells().size(); i++) {
			PamonimExcelCell rowCell = row.getCells().get(i);
			String headerText = rowCell.getOriginalCell().getStringCellValue();
			if (headerText.equalsIgnoreCase(MAX_CREDIT_DATE_COLUMN_NAME)){
				dateHeader = new PamonimExcelSheetHeaderCell(i, CB_DATE_HEADER_NAME, PamonimCellTypeEnum.DATE);
			} else if (headerText.equalsIgnoreCase(MAX_CREDIT_DSC_COLUMN_NAME)) {
				descriptionHeader = new PamonimExcelSheetHeaderCell(i, CB_DSC_HEADER_NAME, PamonimCellTypeEnum.DESCRIPTION);
			} else if (headerText.equalsIgnoreCase(MAX_AMOUNT_COLUMN_NAME)) {
				amountHeader = new PamonimExcelSheetHeaderCell(i, CB_AMOUNT_HEADER_NAME, PamonimCellTypeEnum.AMOUNT);
			} else if (headerText.equalsIgnoreCase(MAX_CREDIT_DEAL_AMOUNT_COLUMN_NAME) || headerText.equalsIgnoreCase(MAX_CREDIT_DEAL_AMOUNT_FOREIGN_COLUMN_NAME)) {
				dealAmountHeader = new PamonimExcelSheetHeaderCell(i, CB_DEAL_AMOUNT_HEADER_NAME, PamonimCellTypeEnum.DEAL_AMOUNT);
			} else if (headerText.equalsIgnoreCase(MAX_CREDIT_COMMENT_COLUMN_NAME)) {
				commentHeader = new PamonimExcelSheetHeaderCell(i, CB_COMMENT_HEADER_NAME, PamonimCellTypeEnum.COMMENT);
			}
		}
		
		// The row is a header only when date, description and amount were all found; otherwise
		// null is returned. Deal amount and comment are added only if present.
		if (dateHeader != null && descriptionHeader != null && amountHeader != null) {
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
		}
		return headers;
	}

	@Override
	public void fillCellValue(PamonimExcelCell cell) throws ParseException {
		// Values become Date for DATE, Double for amounts and String for description and comment,
		// chosen by the header's cell type rather than the raw cell type.
		CellType originalCellType = cell.getOriginalCell().getCellType();
		if (cell.getCellType() == PamonimCellTypeEnum.DATE) {
			Date dateCellValue = null;
			if (originalCellType.equals(CellType.NUMERIC)) {
				dateCellValue = cell.getOriginalCell().getDateCellValue();
			} else {
				String strValue = cell.getOriginalCell().getStringCellValue();
				// too short to be a full date: the row is not a transaction row
				if (strValue.length() < 9) {
					// A full dd-MM-yyyy text is ten characters long. On the short path the owning
					// row is flagged invalid, and the date value stays null but is still set on
					// the cell below.
					cell.getRow().setIsValid(false);
				} else {
					dateCellValue = dateFormat.parse(strValue);
				}
			}
			cell.setValue(dateCellValue);
		} else if (cell.getCellType() == PamonimCellTypeEnum.AMOUNT) {
			// Non-numeric amount cells get no value.
			if (originalCellType.equals(CellType.NUMERIC)) {
				cell.setValue(cell.getOriginalCell().getNumericCellValue());
			}
		} else if (cell.getCellType() == PamonimCellTypeEnum.DEAL_AMOUNT){
			if (originalCellType.equals(CellType.NUMERIC)) {
				cell.setValue(cell.getOriginalCell().getNumericCellValue());
			}
		} else if (cell.getCellType() == PamonimCellTypeEnum.DESCRIPTION){
			cell.setValue(cell.getOriginalCell().getStringCellValue());
		} else if (cell.getCellType() == PamonimCellTypeEnum.COMMENT){
			cell.setValue(cell.getOriginalCell().getStringCellValue());
		}
	}

	@Override
	public String tryToFindSheetName(PamonimExcelRow row) {
		String result = null;
		// sheet name is "<month>-<card number>", taken from the first cells of rows 1 and 2
		if (row.getIndex() == 1) {
			PamonimExcelCell pamonimExcelCell = row.getCells().get(0);
			String value = pamonimExcelCell.getOriginalCell().getStringCellValue();
			if (value != null && value.contains("-")) {
				String cardNumber = value.substring(0, 4);
				// Row 2 is looked up in the owning sheet's rows; if it is absent, the result stays
				// null.
				PamonimExcelRow nextRow = row.getSheet().getRows().get(2);
				if (nextRow != null) {
					pamonimExcelCell = nextRow.getCells().get(0);
					value = pamonimExcelCell.getOriginalCell().getStringCellValue();
					if (value != null) {
						String month = value.substring(0, 2);
						result = month + "-" + cardNumber;
					}
				}
			}
		}
		return result;
	}

	@Override
	public String tryToFindCBNumber(PamonimExcelRow row) {
		// Null is returned for every row of this sheet type.
		return null;
	}

}
