/*
 * Reads and prepares RESHUMIT-type spreadsheet sheets. getHeadersFromRow tests a row as a header
 * by matching each cell's text against fixed column titles, and maps every recognised column to a
 * PamonimCellTypeEnum with its position. fillCellValue then turns a cell's raw content into a
 * Date, a number or a String, chosen by the type already set on that cell. createNewHeader builds
 * a fixed column layout for a comparison sheet: the CB columns from createCBHeader plus the
 * RESHUMIT columns, at index constants inherited from PamonimSheetHandler.
 */
package com.lannerix.appamon.service.handler;

import com.lannerix.appamon.model.PamonimCellIfc;
import com.lannerix.appamon.model.PamonimCellTypeEnum;
import com.lannerix.appamon.model.excel.PamonimExcelCell;
import com.lannerix.appamon.model.excel.PamonimExcelRow;
import com.lannerix.appamon.model.excel.PamonimExcelSheetHeaderCell;
import com.lannerix.appamon.model.excel.PamonimExcelSheetTypeEnum;
import com.lannerix.appamon.service.ExcelUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.CellType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PamonimSheetReshumitHandler extends PamonimSheetHandler {

	/**
	 * Formatter built from the DATE_FORMAT pattern inherited from the parent handler.
	 */
	DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

	/**
	 * Set by Spring injection, so it is null in an instance created with new outside the
	 * container.
	 */
	@Autowired
	ExcelUtils excelUtils;

	/**
	 * Each title is used twice: getHeadersFromRow matches it case-insensitively against header
	 * cell text, and createNewHeader writes it as a column name. Editing a title changes both
	 * which input columns are recognised and what the output header shows. MATCH_TYPE_COLUMN_NAME
	 * is only written, never matched.
	 */
	public static final String PAYMENT_DATE_COLUMN_NAME = "תאריך התשלום";
	public static final String DEAL_DATE_COLUMN_NAME = "תאריך העיסקה";
	public static final String CATEGORY_COLUMN_NAME = "סעיף";
	public static final String IN_OUT_COLUMN_NAME = "הכנסה / הוצאה";
	public static final String AMOUNT_COLUMN_NAME = "סכום";
	public static final String DEAL_AMOUNT_COLUMN_NAME = "סכום עיסקה";
	public static final String NUMBER_OF_PAYMENTS_COLUMN_NAME = "מספר תשלום / חזרה";
	public static final String PAYMENT_NUMBER_COLUMN_NAME = "מתוך";
	public static final String PAYMENT_METHOD_COLUMN_NAME = "אמצעי התשלום";
	public static final String COMMENT_COLUMN_NAME = "הערות";
	public static final String MATCH_TYPE_COLUMN_NAME = "השוואה";

	/**
	 * Exposes the injected ExcelUtils.
	 */
	public ExcelUtils getExcelUtils() {
		return excelUtils;
	}

	/**
	 * Identifies the sheet kind this handler serves.
	 */
	@Override
	public PamonimExcelSheetTypeEnum getType() {
		return PamonimExcelSheetTypeEnum.RESHUMIT;
	}

	/**
	 * Returns null unless the row holds the payment-date, category and amount titles. Otherwise it
	 * returns a map with all ten RESHUMIT input types as keys, where each optional column not
	 * found maps to null.
	 */
	@Override
	public Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> getHeadersFromRow(
			PamonimExcelRow row) {

		Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> headers = null;

		PamonimExcelSheetHeaderCell dateHeader = null;
		PamonimExcelSheetHeaderCell categoryHeader = null;
		PamonimExcelSheetHeaderCell amountHeader = null;
		PamonimExcelSheetHeaderCell inOutHeader = null;
		PamonimExcelSheetHeaderCell dealAmountHeader = null;
		PamonimExcelSheetHeaderCell numberOfPaymentsHeader = null;
		PamonimExcelSheetHeaderCell paymentNumberHeader = null;
		PamonimExcelSheetHeaderCell paymentMethodHeader = null;
		PamonimExcelSheetHeaderCell commentHeader = null;
		PamonimExcelSheetHeaderCell dealDateHeader = null;

		// The else-if chain assigns each cell to at most one title. If a title appears twice in
		// the row, the later cell overwrites the earlier one, so the rightmost position wins.
		for (int i = 0; i < row.getCells().size(); i++) {
			PamonimExcelCell cell = row.getCells().get(i);
			String stringCellValue =
					cell.getOriginalCell().getStringCellValue();

			if (stringCellValue.equalsIgnoreCase(PAYMENT_DATE_COLUMN_NAME)) {
				dateHeader =
						new PamonimExcelSheetHeaderCell(i,
								PAYMENT_DATE_COLUMN_NAME,
								PamonimCellTypeEnum.RESHUMIT_DATE);
			} else if (stringCellValue.equalsIgnoreCase(CATEGORY_COLUMN_NAME)) {
				categoryHeader =
						new PamonimExcelSheetHeaderCell(i, CATEGORY_COLUMN_NAME,
								PamonimCellTypeEnum.RESHUMIT_CATEGORY);
			} else if (stringCellValue.equalsIgnoreCase(AMOUNT_COLUMN_NAME)) {
				amountHeader =
						new PamonimExcelSheetHeaderCell(i, AMOUNT_COLUMN_NAME,
								PamonimCellTypeEnum.RESHUMIT_AMOUNT);
			} else if (stringCellValue.equalsIgnoreCase(IN_OUT_COLUMN_NAME)) {
				inOutHeader =
						new PamonimExcelSheetHeaderCell(i, IN_OUT_COLUMN_NAME,
								PamonimCellTypeEnum.RESHUMIT_IN_OUT);
			} else if (stringCellValue
					.equalsIgnoreCase(DEAL_AMOUNT_COLUMN_NAME)) {
				dealAmountHeader =
						new PamonimExcelSheetHeaderCell(i,
								DEAL_AMOUNT_COLUMN_NAME,
								PamonimCellTypeEnum.RESHUMIT_DEAL_AMOUNT);
			} else if (stringCellValue.equalsIgnoreCase(COMMENT_COLUMN_NAME)) {
				commentHeader =
						new PamonimExcelSheetHeaderCell(i, COMMENT_COLUMN_NAME,
								PamonimCellTypeEnum.RESHUMIT_COMMENT);
			} else if (stringCellValue
					.equalsIgnoreCase(DEAL_DATE_COLUMN_NAME)) {
				dealDateHeader =
						new PamonimExcelSheetHeaderCell(i,
								DEAL_DATE_COLUMN_NAME,
								PamonimCellTypeEnum.RESHUMIT_DEAL_DATE);
			} else if (stringCellValue
					.equalsIgnoreCase(NUMBER_OF_PAYMENTS_COLUMN_NAME)) {
				numberOfPaymentsHeader =
						new PamonimExcelSheetHeaderCell(i,
								NUMBER_OF_PAYMENTS_COLUMN_NAME,
								PamonimCellTypeEnum.RESHUMIT_NUMBER_OF_PAYMENTS);
			} else if (stringCellValue
					.equalsIgnoreCase(PAYMENT_METHOD_COLUMN_NAME)) {
				paymentMethodHeader =
						new PamonimExcelSheetHeaderCell(i,
								PAYMENT_METHOD_COLUMN_NAME,
								PamonimCellTypeEnum.RESHUMIT_PAYMENT_METHOD);
			} else if (stringCellValue
					.equalsIgnoreCase(PAYMENT_NUMBER_COLUMN_NAME)) {
				paymentNumberHeader =
						new PamonimExcelSheetHeaderCell(i,
								PAYMENT_NUMBER_COLUMN_NAME,
								PamonimCellTypeEnum.RESHUMIT_PAYMENT_NUMBER);
			}

		}

		// we have 3 columns minimum
		if (dateHeader != null && categoryHeader != null
				&& amountHeader != null) {
			// TreeMap keeps the keys in the enum's declaration order and accepts null values.
			// Example: date at index 0, category at 2 and amount at 5 gives ten entries, seven of
			// them null. Callers must allow for null header cells.
			headers = new TreeMap<>();
			headers.put(PamonimCellTypeEnum.RESHUMIT_DATE, dateHeader);
			headers.put(PamonimCellTypeEnum.RESHUMIT_CATEGORY, categoryHeader);
			headers.put(PamonimCellTypeEnum.RESHUMIT_AMOUNT, amountHeader);
			headers.put(PamonimCellTypeEnum.RESHUMIT_IN_OUT, inOutHeader);
			headers.put(PamonimCellTypeEnum.RESHUMIT_DEAL_AMOUNT,
					dealAmountHeader);
			headers.put(PamonimCellTypeEnum.RESHUMIT_COMMENT, commentHeader);
			headers.put(PamonimCellTypeEnum.RESHUMIT_DEAL_DATE, dealDateHeader);
			headers.put(PamonimCellTypeEnum.RESHUMIT_NUMBER_OF_PAYMENTS,
					numberOfPaymentsHeader);
			headers.put(PamonimCellTypeEnum.RESHUMIT_PAYMENT_METHOD,
					paymentMethodHeader);
			headers.put(PamonimCellTypeEnum.RESHUMIT_PAYMENT_NUMBER,
					paymentNumberHeader);
		}

		// A null result tells the caller this row is not a RESHUMIT header row.
		return headers;
	}

	/**
	 * The value is chosen by the logical type on the cell, not by the raw spreadsheet type, so the
	 * raw type is checked separately inside each case.
	 */
	@Override
	public void fillCellValue(PamonimExcelCell cell) throws ParseException {
		CellType originalCellType = cell.getOriginalCell().getCellType();
		switch (cell.getCellType()) {
		case RESHUMIT_DATE:
		case RESHUMIT_DEAL_DATE:

			Date dateCellValue = null;
			// Spreadsheet dates are stored as NUMERIC cells. A text or blank cell in a date column
			// is stored as a null value instead of a parsed date.
			if (originalCellType.equals(CellType.NUMERIC)) {
				dateCellValue = cell.getOriginalCell().getDateCellValue();
			}
			cell.setValue(dateCellValue);

			break;
		// No break follows the if block. A non-numeric cell in one of these four columns falls
		// through to default and is stored as its String text. Example: an amount cell holding the
		// text "12" is stored as the String "12", not as 12.0.
		case RESHUMIT_AMOUNT:
		case RESHUMIT_DEAL_AMOUNT:
		case RESHUMIT_NUMBER_OF_PAYMENTS:
		case RESHUMIT_PAYMENT_NUMBER:
			PamonimCellIfc originalCell = cell.getOriginalCell();
			if (originalCell.getCellType() == CellType.NUMERIC) {
				cell.setValue(originalCell.getNumericCellValue());
				break;
			}

		default:
			// Every type not listed above, such as category, comment, in/out and payment method,
			// is stored as raw text.
			cell.setValue(cell.getOriginalCell().getStringCellValue());
			break;
		}

	}

	/**
	 * Builds the header of the comparison sheet. It starts from the six CB columns and adds eleven
	 * RESHUMIT columns, the ten input types plus RESHUMIT_MATCH_TYPE, for 17 entries with distinct
	 * keys. Column positions come from the parent's COMPARISON_* index constants, so the layout is
	 * changed there. The returned HashMap has no defined iteration order, so column order must be
	 * taken from each header cell's index.
	 */
	public Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> createNewHeader() {

		Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> result =
				createCBHeader();

		PamonimExcelSheetHeaderCell dateHeader =
				new PamonimExcelSheetHeaderCell(COMPARISON_RESHUMIT_PAYMENT_DATE_COLUMN_INDEX,
						PAYMENT_DATE_COLUMN_NAME,
						PamonimCellTypeEnum.RESHUMIT_DATE);

		PamonimExcelSheetHeaderCell amountHeader =
				new PamonimExcelSheetHeaderCell(COMPARISON_RESHUMIT_AMOUNT_COLUMN_INDEX,
						AMOUNT_COLUMN_NAME, PamonimCellTypeEnum.RESHUMIT_AMOUNT);

		PamonimExcelSheetHeaderCell dealDateHeader =
				new PamonimExcelSheetHeaderCell(COMPARISON_RESHUMIT_DEAL_DATE_COLUMN_INDEX,
						DEAL_DATE_COLUMN_NAME,
						PamonimCellTypeEnum.RESHUMIT_DEAL_DATE);

		PamonimExcelSheetHeaderCell categoryHeader =
				new PamonimExcelSheetHeaderCell(COMPARISON_RESHUMIT_CATEGORY_COLUMN_INDEX,
						CATEGORY_COLUMN_NAME,
						PamonimCellTypeEnum.RESHUMIT_CATEGORY);

		PamonimExcelSheetHeaderCell inOutHeader =
				new PamonimExcelSheetHeaderCell(COMPARISON_RESHUMIT_IN_OUT_COLUMN_INDEX,
						IN_OUT_COLUMN_NAME,
						PamonimCellTypeEnum.RESHUMIT_IN_OUT);

		PamonimExcelSheetHeaderCell dealAmountHeader =
				new PamonimExcelSheetHeaderCell(COMPARISON_RESHUMIT_DEAL_AMOUNT_COLUMN_INDEX,
						DEAL_AMOUNT_COLUMN_NAME,
						PamonimCellTypeEnum.RESHUMIT_DEAL_AMOUNT);

		PamonimExcelSheetHeaderCell numberOfPaymentsHeader =
				new PamonimExcelSheetHeaderCell(COMPARISON_RESHUMIT_NUMBER_OF_PAYMENTS_COLUMN_INDEX,
						NUMBER_OF_PAYMENTS_COLUMN_NAME,
						PamonimCellTypeEnum.RESHUMIT_NUMBER_OF_PAYMENTS);

		PamonimExcelSheetHeaderCell paymentNumberHeader =
				new PamonimExcelSheetHeaderCell(COMPARISON_RESHUMIT_PAYMENT_NUMBER_COLUMN_INDEX,
						PAYMENT_NUMBER_COLUMN_NAME,
						PamonimCellTypeEnum.RESHUMIT_PAYMENT_NUMBER);

		PamonimExcelSheetHeaderCell paymentMethodHeader =
				new PamonimExcelSheetHeaderCell(COMPARISON_RESHUMIT_PAYMENT_METHOD_COLUMN_INDEX,
						PAYMENT_METHOD_COLUMN_NAME,
						PamonimCellTypeEnum.RESHUMIT_PAYMENT_METHOD);

		PamonimExcelSheetHeaderCell commentHeader =
				new PamonimExcelSheetHeaderCell(COMPARISON_RESHUMIT_COMMENT_COLUMN_INDEX,
						COMMENT_COLUMN_NAME,
						PamonimCellTypeEnum.RESHUMIT_COMMENT);

		PamonimExcelSheetHeaderCell matchTypeHeader =
				new PamonimExcelSheetHeaderCell(COMPARISON_RESHUMIT_MATCH_TYPE_INDEX,
						MATCH_TYPE_COLUMN_NAME,
						PamonimCellTypeEnum.RESHUMIT_MATCH_TYPE);

		// The CB keys (ORIGIN, DATE, AMOUNT, ...) and the RESHUMIT_* keys are separate enum
		// constants, so these puts add entries alongside the CB ones instead of replacing them.
		result.put(PamonimCellTypeEnum.RESHUMIT_DATE, dateHeader);
		result.put(PamonimCellTypeEnum.RESHUMIT_AMOUNT, amountHeader);
		result.put(PamonimCellTypeEnum.RESHUMIT_DEAL_DATE, dealDateHeader);
		result.put(PamonimCellTypeEnum.RESHUMIT_CATEGORY, categoryHeader);
		result.put(PamonimCellTypeEnum.RESHUMIT_IN_OUT, inOutHeader);
		result.put(PamonimCellTypeEnum.RESHUMIT_DEAL_AMOUNT, dealAmountHeader);
		result.put(PamonimCellTypeEnum.RESHUMIT_NUMBER_OF_PAYMENTS,
				numberOfPaymentsHeader);
		result.put(PamonimCellTypeEnum.RESHUMIT_PAYMENT_NUMBER,
				paymentNumberHeader);
		result.put(PamonimCellTypeEnum.RESHUMIT_PAYMENT_METHOD,
				paymentMethodHeader);
		result.put(PamonimCellTypeEnum.RESHUMIT_COMMENT, commentHeader);
		result.put(PamonimCellTypeEnum.RESHUMIT_MATCH_TYPE, matchTypeHeader);

		return result;

	}

	/**
	 * Builds the six columns that describe a CB entry in the comparison sheet. Titles and
	 * positions come from inherited CB_* and COMPARISON_CB_* constants.
	 */
	private Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> createCBHeader() {

		Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> result =
				new HashMap<>();

		PamonimExcelSheetHeaderCell originHeader =
				new PamonimExcelSheetHeaderCell(COMPARISON_ORIGIN_INDEX, CB_ORIGIN_HEADER_NAME,
						PamonimCellTypeEnum.ORIGIN);

		PamonimExcelSheetHeaderCell dateHeader =
				new PamonimExcelSheetHeaderCell(COMPARISON_CB_DATE_INDEX, CB_DATE_HEADER_NAME,
						PamonimCellTypeEnum.DATE);

		PamonimExcelSheetHeaderCell dscHeader =
				new PamonimExcelSheetHeaderCell(COMPARISON_CB_DSC_INDEX, CB_DSC_HEADER_NAME,
						PamonimCellTypeEnum.DESCRIPTION);

		// The CB amount column uses this class's AMOUNT_COLUMN_NAME rather than a CB_ title, so
		// the CB amount and RESHUMIT amount columns carry the same text.
		PamonimExcelSheetHeaderCell amountHeader =
				new PamonimExcelSheetHeaderCell(COMPARISON_CB_AMOUNT_INDEX, AMOUNT_COLUMN_NAME,
						PamonimCellTypeEnum.AMOUNT);

		PamonimExcelSheetHeaderCell dealAmountHeader =
				new PamonimExcelSheetHeaderCell(COMPARISON_CB_DEAL_AMOUNT_INDEX, CB_DEAL_AMOUNT_HEADER_NAME,
						PamonimCellTypeEnum.DEAL_AMOUNT);

		PamonimExcelSheetHeaderCell commentHeader =
				new PamonimExcelSheetHeaderCell(COMPARISON_CB_COMMENT_INDEX, CB_COMMENT_HEADER_NAME,
						PamonimCellTypeEnum.COMMENT);

		result.put(PamonimCellTypeEnum.ORIGIN, originHeader);
		result.put(PamonimCellTypeEnum.DATE, dateHeader);
		result.put(PamonimCellTypeEnum.DESCRIPTION, dscHeader);
		result.put(PamonimCellTypeEnum.AMOUNT, amountHeader);
		result.put(PamonimCellTypeEnum.DEAL_AMOUNT, dealAmountHeader);
		result.put(PamonimCellTypeEnum.COMMENT, commentHeader);

		return result;
	}

	/**
	 * Always returns null, so no sheet name is taken from any row for this sheet type.
	 */
	@Override
	public String tryToFindSheetName(PamonimExcelRow row) {
		return null;
	}

	/**
	 * Always returns null, so no CB number is taken from any row for this sheet type.
	 */
	@Override
	public String tryToFindCBNumber(PamonimExcelRow row) {
		return null;
	}

}
