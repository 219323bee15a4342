/*
 * Turns rows of a bank statement spreadsheet into typed values for the shared sheet-handling flow.
 * getHeadersFromRow scans a row for recognised column titles and returns a column map only when
 * date, description and an amount column are all present; the amount column is either a single
 * column or a negative/positive pair. fillCellValue then converts each cell according to the type
 * its column was given. Matching a single amount column sets changeInOut on this instance, and
 * handleInOut makes a row's amount non-negative. tryToFindSheetName and tryToFindCBNumber derive a
 * sheet name from the file index and an account number from text cells.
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
import org.springframework.stereotype.Service;

@Service
public class PamonimSheetGenericBankHandler extends PamonimSheetHandler{

	private static final Logger log = LoggerFactory.getLogger(PamonimSheetGenericBankHandler.class);

	/**
	 * Text dates are parsed with one of these four patterns, picked in fillCellValue by the
	 * presence of a dash and by string length.
	 */
	DateFormat backslash2DigitYearFormat = new SimpleDateFormat("dd/MM/yy");
	DateFormat backslash4DigitYearFormat = new SimpleDateFormat("dd/MM/yyyy");
	DateFormat dash2DigitYearFormat = new SimpleDateFormat("dd-MM-yy");
	DateFormat dash4DigitYearFormat = new SimpleDateFormat("dd-MM-yyyy");

	/**
	 * Set to true by getHeadersFromRow when a single amount column is found. Nothing in this class
	 * resets it, so it stays true for later calls on the same instance.
	 */
	boolean changeInOut = false;
	
	private String sheetNamePrefix = "בנק-";
	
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
		return PamonimExcelSheetTypeEnum.GENERIC_BANK;
	}
	
	@Override
	public Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> getHeadersFromRow(PamonimExcelRow row) {

		// Stays null unless the required headers are found, so a null return means this row is not
		// a header row.
		Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> headers = null;

		// Date: 
		PamonimExcelSheetHeaderCell dateHeader = null;
		
		// Details:
		PamonimExcelSheetHeaderCell descriptionHeader = null;

		// Amount:
		PamonimExcelSheetHeaderCell amountHeader = null;
		PamonimExcelSheetHeaderCell commentHeader = null;
		PamonimExcelSheetHeaderCell negativeAmountHeader = null;
		PamonimExcelSheetHeaderCell positiveAmountHeader = null;
		PamonimExcelSheetHeaderCell referenceHeader = null;
		
		Map<Integer, PamonimExcelCell> cells = row.getCells();
		// Each matched header overwrites any earlier one of the same kind, so the rightmost
		// matching cell wins. The else-if chain gives each cell at most one role.
		for (PamonimExcelCell pamonimExcelCell : cells.values()) {
			if (pamonimExcelCell != null) {
				String stringCellValue = pamonimExcelCell.getOriginalCell().getStringCellValue();
				if (stringCellValue != null) {
					stringCellValue = stringCellValue.trim();
					if (PamonimSheetHandlerUtils.isBankDateHeader(stringCellValue)) {
						dateHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), CB_DATE_HEADER_NAME, PamonimCellTypeEnum.DATE);
					} else if (PamonimSheetHandlerUtils.isBankDscHeader(stringCellValue)) {
						descriptionHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), CB_DSC_HEADER_NAME, PamonimCellTypeEnum.DESCRIPTION);
					} else if (PamonimSheetHandlerUtils.isBankAmountHeader(stringCellValue)) {
						amountHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), CB_AMOUNT_HEADER_NAME, PamonimCellTypeEnum.AMOUNT);
						// The flag records that amounts come from one signed column, not from a
						// negative/positive pair.
						setChangeInOut(true);
					} else if (PamonimSheetHandlerUtils.isBankCommentHeader(stringCellValue)) {
						commentHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), CB_COMMENT_HEADER_NAME, PamonimCellTypeEnum.COMMENT);
					} else if (PamonimSheetHandlerUtils.isBankNegativeHeader(stringCellValue)) {
						negativeAmountHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), CB_DEAL_AMOUNT_HEADER_NAME, PamonimCellTypeEnum.NEGATIVE);
					} else if (PamonimSheetHandlerUtils.isBankPositiveHeader(stringCellValue)) {
						positiveAmountHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), CB_DEAL_AMOUNT_HEADER_NAME, PamonimCellTypeEnum.POSITIVE);
					} else if (PamonimSheetHandlerUtils.isBankReferenceHeader(stringCellValue)){
						referenceHeader = new PamonimExcelSheetHeaderCell(pamonimExcelCell.getIndex(), CB_COMMENT_HEADER_NAME, PamonimCellTypeEnum.REFERENCE);
					}
				}
			}
		}
		
		// Date and description are required, plus either a single amount column or both halves of
		// the pair. For example, a row with date, description and only a negative column returns
		// null.
		if (dateHeader != null && 
			descriptionHeader != null && 
			(amountHeader != null || (negativeAmountHeader != null && positiveAmountHeader != null))) {
			// TreeMap keeps the entries ordered by the enum's natural order. Optional comment and
			// split-amount entries are added only when found. The reference header is not added.
			headers = new TreeMap<>();
			// Date:
			headers.put(PamonimCellTypeEnum.DATE, dateHeader);
			// Details:
			headers.put(PamonimCellTypeEnum.DESCRIPTION,	descriptionHeader);
			// AMOUNT what represent the amount in each cell:
			if (amountHeader != null) {
				headers.put(PamonimCellTypeEnum.AMOUNT,							amountHeader);
			}
			if (commentHeader != null) {
				headers.put(PamonimCellTypeEnum.COMMENT,						commentHeader);
			}
			if (negativeAmountHeader != null) {
				headers.put(PamonimCellTypeEnum.NEGATIVE,						negativeAmountHeader);
			}
			if (positiveAmountHeader != null) {
				headers.put(PamonimCellTypeEnum.POSITIVE,						positiveAmountHeader);
			}
		}
		
		return headers;
	}
	
	@Override
	public void fillCellValue(PamonimExcelCell cell) throws ParseException {
						
		// The POI cell type decides between reading native numeric/date values and parsing text.
		CellType originalCellType = cell.getOriginalCell().getCellType();
		
		if (cell.getCellType() == PamonimCellTypeEnum.DATE) {
			Date dateCellValue = null;
			// Numeric cells hold an Excel serial date, which POI converts directly.
			if(originalCellType.equals(CellType.NUMERIC)) {
				dateCellValue = cell.getOriginalCell().getDateCellValue();
			} else {
				String strValue = cell.getOriginalCell().getStringCellValue();
				
				boolean hasDash = false;
				if (strValue.contains("-")) {
					hasDash = true;
				}
				
				// Length picks the year width. "05/03/24" has 8 characters and uses dd/MM/yy;
				// "05-03-2024" has 10 characters and a dash, so it uses dd-MM-yyyy. A
				// ParseException propagates to the caller.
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
			// Non-numeric amount cells are left without a value.
			if(originalCellType.equals(CellType.NUMERIC)) {
				cell.setValue(cell.getOriginalCell().getNumericCellValue());
			}
		}
		else if (cell.getCellType() == PamonimCellTypeEnum.DEAL_AMOUNT) {
			if(originalCellType.equals(CellType.NUMERIC)) {
				cell.setValue(cell.getOriginalCell().getNumericCellValue());
			}
		} else if (cell.getCellType() == PamonimCellTypeEnum.DESCRIPTION) {
			cell.setValue(cell.getOriginalCell().getStringCellValue());
		} else if (cell.getCellType() == PamonimCellTypeEnum.COMMENT) {
			cell.setValue(cell.getOriginalCell().getStringCellValue());
		} else if (cell.getCellType() == PamonimCellTypeEnum.DETAILS) {
			cell.setValue(cell.getOriginalCell().getStringCellValue());
		} else if (cell.getCellType() == PamonimCellTypeEnum.POSITIVE) {
			if(originalCellType.equals(CellType.NUMERIC)) {
				// Positive-column values are stored negated, and negative-column values keep their
				// sign, so the two columns carry opposite signs. For example, 500 in the positive
				// column becomes -500.0.
				cell.setValue(cell.getOriginalCell().getNumericCellValue() * (-1));
			} else if (originalCellType != CellType.BLANK) {
				String stringCellValue = cell.getOriginalCell().getStringCellValue();
				if (!stringCellValue.trim().isEmpty()) {
					// Text amounts use US number format, so "1,234.50" parses to 1234.5 and is
					// stored as -1234.5. Blank or whitespace-only cells get no value.
					Number number = NumberFormat.getNumberInstance(Locale.US).parse(stringCellValue);
					
					cell.setValue(number.doubleValue() * (-1));
				}
			}
		} else if (cell.getCellType() == PamonimCellTypeEnum.NEGATIVE) {
			if(originalCellType.equals(CellType.NUMERIC)) {
				cell.setValue(cell.getOriginalCell().getNumericCellValue());
			} else if (originalCellType != CellType.BLANK) {
				String stringCellValue = cell.getOriginalCell().getStringCellValue();
				if (!stringCellValue.trim().isEmpty()) {
					Number number = NumberFormat.getNumberInstance(Locale.US).parse(stringCellValue);
					
					cell.setValue(number.doubleValue());
				}
			}
		}
	}

	@Override
	public String tryToFindSheetName(PamonimExcelRow row) {
		PamonimExcelSheet sheet = row.getSheet();
		// The name is the fixed literal prefix followed by the file index; for example, file index
		// 3 gives the prefix then "3".
		String result = "בנק-" + sheet.getFile().getFileIndex();
		return result;
	}

	@Override
	public void handleInOut(PamonimRow row) {
		Double amount = row.getAmount();
		// Drops the sign, so -250.0 becomes 250.0 and 250.0 stays 250.0.
		row.setAmount(Math.abs(amount));
	}

	@Override
	public String tryToFindCBNumber(PamonimExcelRow row) {
		String result = null;
		try {
			// The cells map is keyed by column index, so this reads column 0, not the first entry
			// present.
			PamonimExcelCell pamonimExcelCell = row.getCells().get(0);
			if (null != pamonimExcelCell) {
				String value = pamonimExcelCell.getOriginalCell().getStringCellValue();
				
				log.info("in tryToFindCBNumber - first cell, value: " + value);
				if (value != null) {
					// With this marker in column 0, the account number is taken as the first 9
					// characters of column 1. A shorter value throws, and the catch below then
					// leaves the result null.
					if (value.equals("מספר חשבון:")) {
						PamonimExcelCell pamonimExcelCell2 = row.getCells().get(1);
						String value2 = pamonimExcelCell2.getOriginalCell().getStringCellValue();
						log.info("in tryToFindCBNumber - second cell, value2: " + value2);
						if (value2 != null) {
							result = value2.substring(0, 9);	// first 9 characters are the CBNumber
						}
					} else if (value.equals("חשבון")) {
						PamonimExcelCell pamonimExcelCell2 = row.getCells().get(1);
						String value2 = pamonimExcelCell2.getOriginalCell().getStringCellValue();
						log.info("in tryToFindCBNumber - second cell, value2: " + value2);
						if (value2 != null) {
							result = value2;
						}
					}
					
					// Account number embedded in the first cell's text, per known bank layouts
					if (null == result) {
						// Each fallback runs only if the earlier steps found nothing. It looks for
						// a different marker inside column 0's own text; the numbers passed are
						// specific to each marker.
						result = this.getCBNumber(value, "חשבון:", 6, 17);
					}
					if (null == result) {
						result = this.getCBNumber(value, "מספר חשבון", 10, 25);
					}
					if (null == result) {
						result = this.getCBNumber(value, "מס' חשבון :", 16, 28);
					}
					// The last fallback applies when column 8 holds the marker: column 0's whole
					// text is then returned as the account number.
					if (null == result && row.getCells().size() > 8) {
						PamonimExcelCell pamonimExcelCell8 = row.getCells().get(8);
						String value8 = pamonimExcelCell8.getOriginalCell().getStringCellValue();
						if (value8 != null && value8.equals("חשבון")) {
							log.info("in tryToFindCBNumber - yahav aligned left, value: " + value);
							if (value != null) {
								result = value;
							}
						}
					}
				}
			}
		} catch (Throwable ex) {
			// Any failure, including a missing column 1 or 8, is logged and swallowed. The method
			// then returns whatever result was set before the failure, usually null.
			log.error("Error trying to find the CBNumber:", ex);
		}

		return result;
	}
}
