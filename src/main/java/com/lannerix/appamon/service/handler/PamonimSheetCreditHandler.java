/*
 * Reads CREDIT spreadsheets through the PamonimSheetHandler contract. The column titles and the
 * date pattern are inherited constants. getHeadersFromRow maps title positions to cell types and
 * accepts the row as the header row only if the date, description and amount titles are present.
 * fillCellValue converts each raw cell by its assigned type, and it can flag the whole row invalid
 * when the date text is too short. tryToFindSheetName joins a month taken from cell 2 with card
 * digits taken from cell 0.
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PamonimSheetCreditHandler extends PamonimSheetHandler {

	private static final Logger log = LoggerFactory.getLogger(PamonimSheetCreditHandler.class);
	/**
	 * The pattern comes from DATE_FORMAT in the parent class. This single instance is shared by
	 * every call on the bean.
	 */
	DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);



	@Override
	public PamonimExcelSheetTypeEnum getType() {

		return PamonimExcelSheetTypeEnum.CREDIT;
	}

	@Override
	public Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> getHeadersFromRow(PamonimExcelRow row) {
		Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> headers = null;
		PamonimExcelSheetHeaderCell dateHeader = null;
		PamonimExcelSheetHeaderCell descriptionHeader = null;
		PamonimExcelSheetHeaderCell amountHeader = null;
		PamonimExcelSheetHeaderCell dealAmountHeader = null;
		PamonimExcelSheetHeaderCell commentHeader = null;
		PamonimExcelSheetHeaderCell currencyHeader = null;


		for (int i = 0; i < row.getCells().size(); i++) {

			// The text is compared without a null check, so each cell in a header-candidate row
			// must yield a non-null string.
			String stringCellValue = row.getCells().get(i).getOriginalCell().getStringCellValue();
			if (stringCellValue.equalsIgnoreCase(CREDIT_DATE_COLUMN_NAME)) {
				dateHeader = new PamonimExcelSheetHeaderCell(i, CB_DATE_HEADER_NAME, PamonimCellTypeEnum.DATE);

			} else if (stringCellValue.equalsIgnoreCase(CREDIT_DSC_COLUMN_NAME)) {
				descriptionHeader = new PamonimExcelSheetHeaderCell(i, CB_DSC_HEADER_NAME, PamonimCellTypeEnum.DESCRIPTION);

			} else if (stringCellValue.equalsIgnoreCase(AMOUNT_COLUMN_NAME)) {
				amountHeader = new PamonimExcelSheetHeaderCell(i, CB_AMOUNT_HEADER_NAME, PamonimCellTypeEnum.AMOUNT);

			} else if (stringCellValue.equalsIgnoreCase(CREDIT_DEAL_AMOUNT_COLUMN_NAME)|| stringCellValue.equalsIgnoreCase(CREDIT_DEAL_AMOUNT_FOREIGN_COLUMN_NAME)) {
				// Either of the two deal-amount titles maps to the same DEAL_AMOUNT column, and
				// whichever appears later wins.
				dealAmountHeader = new PamonimExcelSheetHeaderCell(i, CB_DEAL_AMOUNT_HEADER_NAME, PamonimCellTypeEnum.DEAL_AMOUNT);

			} else if (stringCellValue.equalsIgnoreCase(CREDIT_COMMENT_COLUMN_NAME)) {
				commentHeader = new PamonimExcelSheetHeaderCell(i, CB_COMMENT_HEADER_NAME, PamonimCellTypeEnum.COMMENT);

			} else if (stringCellValue.equalsIgnoreCase(CURRENCY_COLUMN_NAME)) {
				currencyHeader = new PamonimExcelSheetHeaderCell(i, CB_CURRENCY_HEADER_NAME, PamonimCellTypeEnum.CURRENCY);

			}
		}
		// Returns null unless the date, description and amount titles were all found, so the row
		// is not treated as a header row.
		if (dateHeader != null  && descriptionHeader != null && amountHeader != null) {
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
			if(currencyHeader != null) {
				headers.put(PamonimCellTypeEnum.CURRENCY, currencyHeader);
			}

		}
		return headers;
	}


	@Override
	public void fillCellValue(PamonimExcelCell cell) throws ParseException {
		CellType originalCellType = cell.getOriginalCell().getCellType();
		if(cell.getCellType() == PamonimCellTypeEnum.DATE){
			Date dateCellValue = null;
			// A numeric cell is an Excel date serial that POI converts to a Date.
			if(originalCellType.equals(CellType.NUMERIC)) {

				dateCellValue = cell.getOriginalCell().getDateCellValue();
			} else {
				String strValue = cell.getOriginalCell().getStringCellValue();
				// Text under 9 characters is not parsed. It marks the whole row invalid and the
				// value is set to null. For example, the 8-character "01/02/24" is rejected here.
				if(strValue.length()<9){
					cell.getRow().setIsValid(false);
				} else {
					// A ParseException from text that does not match DATE_FORMAT reaches the
					// caller.
					dateCellValue = dateFormat.parse(strValue);
				}
			}
			cell.setValue(dateCellValue);

		}
		else if(cell.getCellType() == PamonimCellTypeEnum.AMOUNT){

			// Only numeric cells get a value. Text amounts, unlike the CAL handler's, are left
			// unset.
			if(originalCellType.equals(CellType.NUMERIC)) {
				cell.setValue(cell.getOriginalCell().getNumericCellValue());
			}
		} else if(cell.getCellType() == PamonimCellTypeEnum.DEAL_AMOUNT){

			if(originalCellType.equals(CellType.NUMERIC)) {
				cell.setValue(cell.getOriginalCell().getNumericCellValue());
			}
		}else if(cell.getCellType() == PamonimCellTypeEnum.DESCRIPTION){
			cell.setValue(cell.getOriginalCell().getStringCellValue());

		}else if(cell.getCellType() == PamonimCellTypeEnum.COMMENT){
			cell.setValue(cell.getOriginalCell().getStringCellValue());

		}else if(cell.getCellType() == PamonimCellTypeEnum.CURRENCY){
			cell.setValue(cell.getOriginalCell().getStringCellValue());

		}
	}

	@Override
	public String tryToFindSheetName(PamonimExcelRow row) {
		String result = null;
		PamonimExcelCell pamonimExcelCell = row.getCells().get(0);
		// Cell 0 must be non-null before its text is read for the card marker.
		if (pamonimExcelCell != null) {
			String value = pamonimExcelCell.getOriginalCell().getStringCellValue();
			if (value != null) {
				int cardStartIndex = value.lastIndexOf("מסטרקארד - ");
				// Cell 2 is read only when cell 0 holds text, and it must exist in the row.
				pamonimExcelCell = row.getCells().get(2);
				if(cardStartIndex >0 && pamonimExcelCell != null ) {
					String dateCellValue = pamonimExcelCell.getOriginalCell().getStringCellValue();

					// The offset 11 is the marker's length, so the 4 characters after it form the
					// card number.
					String cardNumber = value.substring(cardStartIndex + 11, cardStartIndex + 15);
					// The month is taken from characters 3 and 4 of cell 2. For text shaped like
					// dd/MM/yyyy, that is MM.
					String month = dateCellValue.substring(3, 5);

					result = month + "-" + cardNumber;
				}

			}
		}
		return result;
	}

	@Override
	public String tryToFindCBNumber(PamonimExcelRow row) {
		return null;
	}
}
