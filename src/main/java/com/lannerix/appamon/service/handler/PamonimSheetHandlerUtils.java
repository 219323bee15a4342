/*
 * Recognises which kind of spreadsheet a header row belongs to by matching its text cells against
 * fixed lists of known column titles. The lists are filled once in a static initialiser and then
 * only read. Each public is...Header method checks one trimmed string against one list through
 * isHeader. getTypeByHeaderRow runs those checks over a row's cells and combines the results into
 * a sheet type, or null when too little is recognised.
 */
package com.lannerix.appamon.service.handler;

import com.lannerix.appamon.model.PamonimCellIfc;
import com.lannerix.appamon.model.PamonimRowIfc;
import com.lannerix.appamon.model.excel.PamonimExcelSheetTypeEnum;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.CellType;

public class PamonimSheetHandlerUtils {
	/**
	 * Header titles seen in bank exports, one list per column role; matching is exact after
	 * trimming, so a title with extra inner spaces or other punctuation needs its own entry.
	 */
	static ArrayList<String> bankDateNames = new ArrayList<>();
	static ArrayList<String> bankDscNames = new ArrayList<>();
	static ArrayList<String> bankAmountNames = new ArrayList<>();
	static ArrayList<String> bankPositiveAmountNames = new ArrayList<>();
	static ArrayList<String> bankNegativeAmountNames = new ArrayList<>();
	static ArrayList<String> bankCommentNames = new ArrayList<>();
	static ArrayList<String> bankReferenceNames = new ArrayList<>();

	/**
	 * Header titles seen in card exports. Some titles also appear in the bank lists, so which role
	 * a cell gets depends on the order of checks in getTypeByHeaderRow.
	 */
	static ArrayList<String> creditDateNames = new ArrayList<>();
	static ArrayList<String> creditDscNames = new ArrayList<>();
	static ArrayList<String> creditAmountNames = new ArrayList<>();
	static ArrayList<String> creditDealAmountNames = new ArrayList<>();
	static ArrayList<String> creditCommentNames = new ArrayList<>();
	static ArrayList<String> creditCardNumberNames = new ArrayList<>();
	static ArrayList<String> creditCurrencyNames = new ArrayList<>();

	static {
		bankDateNames.add("תאריך");

		bankDscNames.add("תיאור התנועה");
		bankDscNames.add("הפעולה");
		bankDscNames.add("תיאור");
		bankDscNames.add("תאור");
		bankDscNames.add("סוג תנועה");
		bankDscNames.add("תיאור פעולה");

		bankAmountNames.add("זכות/חובה ₪");
		bankAmountNames.add("זכות/חובה");
		bankAmountNames.add("₪ זכות/חובה");

		bankPositiveAmountNames.add("זכות");
		bankPositiveAmountNames.add("בזכות");
		bankPositiveAmountNames.add("זכות(₪)");
		bankPositiveAmountNames.add("₪ זכות");

		bankNegativeAmountNames.add("חובה");
		bankNegativeAmountNames.add("בחובה");
		bankNegativeAmountNames.add("חובה(₪)");
		bankNegativeAmountNames.add("₪ חובה");

		bankCommentNames.add("ערוץ ביצוע");
		bankCommentNames.add("פרטים");
		bankCommentNames.add("הערה");

		bankReferenceNames.add("אסמכתא");
		bankReferenceNames.add("אסמכתה");

		creditDateNames.add("תאריך עסקה");
		creditDateNames.add("תאריך");
		creditDateNames.add("תאריך רכישה");
		creditDateNames.add("תאריך העסקה");

		creditDscNames.add("שם בית עסק");
		creditDscNames.add("שם  העסק");
		creditDscNames.add("שם בית העסק");
		creditDscNames.add("תיאור פעולה");
		creditDscNames.add("בית עסק");
		creditDscNames.add("בית העסק");
    	creditDscNames.add("תיאור התנועה");

		creditAmountNames.add("סכום חיוב");
		creditAmountNames.add("סכום החיוב");
		creditAmountNames.add("סכום חיוב בש''ח");
		creditAmountNames.add("סכום חיוב בש''ח");
		creditAmountNames.add("סכום חיוב(₪)");
		creditAmountNames.add("זכות/חובה ₪");
		creditAmountNames.add("סכום בש\"ח");

		creditDealAmountNames.add("סכום עסקה");
		creditDealAmountNames.add("סכום העסקה");
		creditDealAmountNames.add("סכום קנייה");
		creditDealAmountNames.add("סכום מקורי");
		creditDealAmountNames.add("סכום עסקה מקורי");
		creditDealAmountNames.add("TBD");

		creditCommentNames.add("פירוט נוסף");
		creditCommentNames.add("פירוט");
		creditCommentNames.add("תאור סוג עסקת אשראי");
		creditCommentNames.add("הערות");
		creditCommentNames.add("מידע נוסף");
		creditCommentNames.add("סוג העסקה");
		creditCommentNames.add("ערוץ ביצוע");

		creditCardNumberNames.add("4 ספרות אחרונות של כרטיס האשראי");
		creditCardNumberNames.add("כרטיס");
		creditCardNumberNames.add("שם כרטיס");
		creditCardNumberNames.add("מספר הכרטיס");

		creditCurrencyNames.add("מטבע");
		creditCurrencyNames.add("מטבע לחיוב");
		creditCurrencyNames.add("מטבע חיוב");
		creditCurrencyNames.add("מטבע חיוב העסקה");
	}

	/**
	 * Trims only the cell text, not the stored names, so stored names must not carry edge spaces;
	 * a null value throws NullPointerException from trim().
	 */
	private static boolean isHeader(ArrayList<String> names, String value) {
		return names.contains(value.trim());
	}

	public static boolean isCreditDateHeader(String value) {
		return isHeader(creditDateNames, value);
	}

	public static boolean isCreditDscHeader(String value) {
		return isHeader(creditDscNames, value);
	}

	public static boolean isCreditAmountHeader(String value) {
		return isHeader(creditAmountNames, value);
	}

	public static boolean isCreditDealAmountHeader(String value) {
		return isHeader(creditDealAmountNames, value);
	}

	public static boolean isCreditCommentHeader(String value) {
		return isHeader(creditCommentNames, value);
	}

	public static boolean isCreditCardNumberHeader(String value) {
		return isHeader(creditCardNumberNames, value);
	}

	public static boolean isCreditCurrencyHeader(String value) {
		return isHeader(creditCurrencyNames, value);
	}

	public static boolean isBankDateHeader(String value) {
		return isHeader(bankDateNames, value);
	}

	public static boolean isBankDscHeader(String value) {
		return isHeader(bankDscNames, value);
	}

	public static boolean isBankAmountHeader(String value) {
		return isHeader(bankAmountNames, value);
	}

	public static boolean isBankPositiveHeader(String value) {
		return isHeader(bankPositiveAmountNames, value);
	}

	public static boolean isBankNegativeHeader(String value) {
		return isHeader(bankNegativeAmountNames, value);
	}

	public static boolean isBankCommentHeader(String value) {
		return isHeader(bankCommentNames, value);
	}

	public static boolean isBankReferenceHeader(String value) {
		return isHeader(bankReferenceNames, value);
	}

	/**
	 * Detect the type of the sheet based on the header row
	 */
	public static PamonimExcelSheetTypeEnum getTypeByHeaderRow(PamonimRowIfc row) {
		PamonimExcelSheetTypeEnum result = null;

		// Cells are read left to right and flags only ever switch on, so column order does not
		// matter except for the early stop below.
		Iterator<PamonimCellIfc> pamonimCellIfcIterator = row.cellIterator();
		boolean isBank = false;
		boolean hasDate = false;
		boolean hasDsc = false;
		boolean hasAmount = false;
		boolean hasCardNumber = false;

		while (pamonimCellIfcIterator.hasNext()) {
			PamonimCellIfc cell = pamonimCellIfcIterator.next();
			// Only text cells are matched; each cell sets at most one flag because the checks form
			// one else-if chain where the first match wins.
			if (cell.getCellType().equals(CellType.STRING)) {
				String value = cell.getStringCellValue();
				if (isCreditDateHeader(value)) {
					hasDate = true;
				} else if (isCreditDscHeader(value)) {
					hasDsc = true;
				} else if (isCreditAmountHeader(value)) {
					hasAmount = true;
				} else if(isBankDateHeader(value)) {
					hasDate = true;
				} else if(isBankDscHeader(value)) {
					hasDsc = true;
				} else if(isBankPositiveHeader(value) || isBankNegativeHeader(value)) {
					isBank = true;
					hasAmount = true;
				} else if(isBankAmountHeader(value)) {
					hasAmount = true;
				} else if (isBankReferenceHeader(value)) {
					// A reference column only marks the sheet as bank; it adds nothing toward the
					// three required roles.
					isBank = true;
				} else if (isCreditCardNumberHeader(value)) {
					hasCardNumber = true;
				}
			} else if(cell.getCellType().equals(CellType.BLANK)) {
				// Allow empty headers
				continue;
			} else {
				// Any other cell type, such as a number or formula, ends the scan, so titles to
				// the right of it are never seen.
				break;
			}
		}

		// Date, description and amount are all required; without them the method returns null. For
		// example, date, description and reference titles with no amount title give null.
		if (hasDate && hasDsc && hasAmount) {
			result = PamonimExcelSheetTypeEnum.GENERIC_CREDIT;

			// For example, date, description, separate positive and negative amount columns and no
			// card column give GENERIC_BANK; adding a card-number column makes the same row
			// GENERIC_CREDIT.
			if(isBank && !hasCardNumber) {
				// Bank sheet can't have a card number
				result = PamonimExcelSheetTypeEnum.GENERIC_BANK;
			}
		}

		// Callers must handle null, which means the header row was not recognised.
		return result;
	}
}
