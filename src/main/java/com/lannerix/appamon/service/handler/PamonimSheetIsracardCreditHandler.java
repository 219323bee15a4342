/*
 * Reads Isracard credit-card export sheets: it finds the header row, turns raw spreadsheet cells
 * into typed values and names the sheet from a summary row. getHeadersFromRow matches header cell
 * text against the five column-name constants and returns a TreeMap from cell type to header cell,
 * or null when the row is not a full header. fillCellValue then reads each data cell by the type
 * its header gave it. tryToFindSheetName builds a "month-card" name from a row's first two cells,
 * and no CB number is ever found for this sheet type.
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
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.CellType;
import org.springframework.stereotype.Component;

@Component
public class PamonimSheetIsracardCreditHandler extends PamonimSheetHandler {
	
	/**
	 * Parses dates stored as text in day.month.year form with dots; numeric date cells bypass it.
	 */
	DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	private static final String ISRACARD_CREDIT_DATE_COLUMN_NAME = "תאריך";
	private static final String ISRACARD_CREDIT_DSC_COLUMN_NAME = "שם בית עסק";
	private static final String ISRACARD_AMOUNT_COLUMN_NAME = "סכום חיוב בש''ח";
	private static final String ISRACARD_CREDIT_DEAL_AMOUNT_COLUMN_NAME = "סכום קנייה";
	private static final String ISRACARD_CREDIT_COMMENT_COLUMN_NAME = "תאור סוג עסקת אשראי";
	
	@Override
	public PamonimExcelSheetTypeEnum getType() {
		return PamonimExcelSheetTypeEnum.ISRACARD_CREDIT;
	}

	@Override
	public Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> getHeadersFromRow(PamonimExcelRow row) {
		Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> headers = null;
		PamonimExcelSheetHeaderCell dateHeader = null;
		PamonimExcelSheetHeaderCell descriptionHeader = null;
		PamonimExcelSheetHeaderCell amountHeader = null;
		PamonimExcelSheetHeaderCell dealAmountHeader = null;
		PamonimExcelSheetHeaderCell commentHeader = null;
		
		// The cell's position i becomes the column index stored in its header cell, and text is
		// compared ignoring case; a later cell with the same text replaces an earlier match.
		for (int i = 0;i < row.getCells().size(); i++) {
			PamonimExcelCell rowCell = row.getCells().get(i);
			String headerText = rowCell.getOriginalCell().getStringCellValue();
			if (headerText.equalsIgnoreCase(ISRACARD_CREDIT_DATE_COLUMN_NAME)){
				dateHeader = new PamonimExcelSheetHeaderCell(i, CB_DATE_HEADER_NAME, PamonimCellTypeEnum.DATE);
			} else if (headerText.equalsIgnoreCase(ISRACARD_CREDIT_DSC_COLUMN_NAME)) {
				descriptionHeader = new PamonimExcelSheetHeaderCell(i, CB_DSC_HEADER_NAME, PamonimCellTypeEnum.DESCRIPTION);
			} else if (headerText.equalsIgnoreCase(ISRACARD_AMOUNT_COLUMN_NAME)) {
				amountHeader = new PamonimExcelSheetHeaderCell(i, CB_AMOUNT_HEADER_NAME, PamonimCellTypeEnum.AMOUNT);
			} else if (headerText.equalsIgnoreCase(ISRACARD_CREDIT_DEAL_AMOUNT_COLUMN_NAME)) {
				dealAmountHeader = new PamonimExcelSheetHeaderCell(i, CB_DEAL_AMOUNT_HEADER_NAME, PamonimCellTypeEnum.DEAL_AMOUNT);
			} else if (headerText.equalsIgnoreCase(ISRACARD_CREDIT_COMMENT_COLUMN_NAME)) {
				commentHeader = new PamonimExcelSheetHeaderCell(i, CB_COMMENT_HEADER_NAME, PamonimCellTypeEnum.COMMENT);
			}
		}
		
		// Date, description and amount must all be found for the row to count as a header;
		// otherwise null is returned. Deal amount and comment are optional, and the TreeMap orders
		// entries by enum declaration order.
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
		// The value's Java type follows the header's cell type: Date for DATE, Double for both
		// amount types, and String for description and comment.
		CellType originalCellType = cell.getOriginalCell().getCellType();
		if (cell.getCellType() == PamonimCellTypeEnum.DATE) {
			Date dateCellValue = null;
			// Numeric cells are spreadsheet date serials read through POI; any other cell type is
			// read as text, and text not matching the pattern throws ParseException out of this
			// method.
			if (originalCellType.equals(CellType.NUMERIC)) {
				dateCellValue = cell.getOriginalCell().getDateCellValue();
			} else {
				String strValue = cell.getOriginalCell().getStringCellValue();
				dateCellValue = dateFormat.parse(strValue);
			}
			cell.setValue(dateCellValue);
		} else if (cell.getCellType() == PamonimCellTypeEnum.AMOUNT || cell.getCellType() == PamonimCellTypeEnum.DEAL_AMOUNT) {
			// Amount cells that are not numeric, such as blank ones, are left with no value set.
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
		// sheet name is "<payment month>-<card number>", taken from the first two cells of the row
		Map<Integer, PamonimExcelCell> cells = row.getCells();
		// Rows with five or fewer cells give null. Cell 0 must be a four-character card number and
		// cell 1 a numeric date. For example, "1234" with a payment date in March gives
		// Calendar.MONTH 2, plus 1 = 3, so the name is "3-1234" with no leading zero.
		if (cells.size() > 5) {
			PamonimExcelCell pamonimExcelCell = cells.get(0);
			String cardNumber = pamonimExcelCell.getOriginalCell().getStringCellValue();
			pamonimExcelCell = cells.get(1);
			if (pamonimExcelCell != null) {
				CellType cellType = pamonimExcelCell.getOriginalCell().getCellType();
				if (cellType.equals(CellType.NUMERIC)) {
					Date paymentDate = pamonimExcelCell.getOriginalCell().getDateCellValue();
					if (cardNumber != null && cardNumber.length() == 4 && paymentDate != null) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(paymentDate);
						int month = cal.get(Calendar.MONTH) + 1;
						
						result = month + "-" + cardNumber;
					}
				}
			}
		}

		return result;
	}

	@Override
	public String tryToFindCBNumber(PamonimExcelRow row) {
		// This sheet type has no CB number, so null is returned for every row.
		return null;
	}

}
