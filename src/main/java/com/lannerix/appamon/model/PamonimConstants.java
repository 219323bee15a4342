/*
 * Shared constants for the spreadsheet code: zero-based column indexes for the CB sheet and the
 * comparison sheet, Hebrew header and value texts, default comparison settings, sort keywords,
 * resource file names, file extensions and a date pattern. As interface fields they are implicitly
 * public, static and final. An implementing class can therefore use them without qualification,
 * and a change to any value reaches every user. The index groups must stay distinct within their
 * own sheet, because each one selects a separate column.
 */
package com.lannerix.appamon.model;

public interface PamonimConstants {

	public static final String VERSION_NUMBER = "6.0.0";

	/**
	 * CB sheet columns run 0 through 11 with no gaps, so inserting a column means shifting every
	 * later index.
	 */
	public static final int CB_ORIGIN_CELL_INDEX = 0;
	public static final int CB_DATE_CELL_INDEX = 1;
	public static final int CB_DSC_CELL_INDEX = 2;
	public static final int CB_AMOUNT_CELL_INDEX = 3;
	public static final int CB_IN_OUT_CELL_INDEX = 4;
	public static final int CB_FREQUENCY_CELL_INDEX = 5;
	public static final int CB_MAIN_CATEGORY_CELL_INDEX = 6;
	public static final int CB_SUB_CATEGORY_CELL_INDEX = 7;
	
	/**
	 * These four continue the CB numbering at 8 to 11, after the sub-category column at 7.
	 */
	public static final int CB_COMMENT_CELL_INDEX = 8;
	public static final int CB_DEAL_AMOUNT_CELL_INDEX = 9;
	public static final int CB_CURRENCY_CELL_INDEX = 10;
	public static final int CB_CARD_NUMBER_CELL_INDEX = 11;
	
	
	//Comparison cell indexes
	public static final int COMPARISON_ORIGIN_INDEX = 0;
	/**
	 * The comparison sheet's first six columns, 0 to 5, repeat a subset of the CB fields.
	 */
	public static final int COMPARISON_CB_DATE_INDEX = 1;
	public static final int COMPARISON_CB_DSC_INDEX = 2;
	public static final int COMPARISON_CB_AMOUNT_INDEX = 3;
	public static final int COMPARISON_CB_DEAL_AMOUNT_INDEX = 4;
	public static final int COMPARISON_CB_COMMENT_INDEX = 5;

	/**
	 * The starting index equals the payment date column, 6, so the reshumit block fills columns 6
	 * to 16 directly after the CB block.
	 */
	public static final int COMPARISON_RESHUMIT_STARTING_INDEX = 6;
	public static final int COMPARISON_RESHUMIT_PAYMENT_DATE_COLUMN_INDEX = 6;
	public static final int COMPARISON_RESHUMIT_DEAL_DATE_COLUMN_INDEX = 7;
	public static final int COMPARISON_RESHUMIT_CATEGORY_COLUMN_INDEX = 8;
	public static final int COMPARISON_RESHUMIT_AMOUNT_COLUMN_INDEX = 9;
	public static final int COMPARISON_RESHUMIT_IN_OUT_COLUMN_INDEX = 10;
	public static final int COMPARISON_RESHUMIT_DEAL_AMOUNT_COLUMN_INDEX = 11;
	public static final int COMPARISON_RESHUMIT_NUMBER_OF_PAYMENTS_COLUMN_INDEX = 12;
	public static final int COMPARISON_RESHUMIT_PAYMENT_NUMBER_COLUMN_INDEX = 13;
	public static final int COMPARISON_RESHUMIT_PAYMENT_METHOD_COLUMN_INDEX = 14;
	public static final int COMPARISON_RESHUMIT_COMMENT_COLUMN_INDEX = 15;
	/**
	 * Match type is the last comparison column, 16.
	 */
	public static final int COMPARISON_RESHUMIT_MATCH_TYPE_INDEX = 16;

	//Cell headers
	public static final String CB_ORIGIN_HEADER_NAME = "מקור";
	/**
	 * Some texts repeat elsewhere: CB_DSC_HEADER_NAME equals BANK_DSC_COLUMN_NAME, and
	 * CB_DEAL_AMOUNT_HEADER_NAME equals CREDIT_DEAL_AMOUNT_COLUMN_NAME, so a text lookup cannot
	 * tell them apart.
	 */
	public static final String CB_DATE_HEADER_NAME = "תאריך";
	public static final String CB_DSC_HEADER_NAME = "תאור";
	public static final String CB_AMOUNT_HEADER_NAME = "סכום";
	/**
	 * This header is exactly EXPENSE_VALUE, a slash and INCOME_VALUE joined, so changing either
	 * value leaves it out of step.
	 */
	public static final String CB_IN_OUT_HEADER_NAME = "הוצאה/הכנסה";
	public static final String CB_MAIN_CATEGORY_HEADER_NAME = "סעיף ראשי";
	public static final String CB_SUB_CATEGORY_HEADER_NAME = "שם סעיף";
	public static final String CB_FREQUENCY_HEADER_NAME = "מחזוריות";
	
	public static final String CB_DEAL_AMOUNT_HEADER_NAME = "סכום עסקה";
	public static final String CB_CURRENCY_HEADER_NAME = "מטבע";
	public static final String CB_COMMENT_HEADER_NAME = "הערה";
	
	/**
	 * Bank and credit texts differ for date and description, while AMOUNT_COLUMN_NAME and
	 * CURRENCY_COLUMN_NAME carry no BANK or CREDIT prefix.
	 */
	public static final String BANK_DATE_COLUMN_NAME = "תאריך ערך";
	public static final String CREDIT_DATE_COLUMN_NAME = "תאריך רכישה";
	public static final String BANK_DSC_COLUMN_NAME = "תאור";
	public static final String CREDIT_DSC_COLUMN_NAME = "שם בית עסק";
	public static final String AMOUNT_COLUMN_NAME = "סכום חיוב";
	public static final String BANK_NEGATIVE_COLUMN_NAME = "חובה";
	public static final String BANK_POSITIVE_COLUMN_NAME = "זכות";
	public static final String CREDIT_DEAL_AMOUNT_COLUMN_NAME = "סכום עסקה";
	public static final String CREDIT_DEAL_AMOUNT_FOREIGN_COLUMN_NAME = "סכום מקורי";
	public static final String CREDIT_COMMENT_COLUMN_NAME = "פירוט נוסף";
	public static final String CURRENCY_COLUMN_NAME = "מטבע לחיוב";
	public static final String CB_NUMBER_COLUMN_NAME = "מספר כרטיס/בנק";

	/**
	 * Sheet names must stay unique within one workbook, and these two texts differ.
	 */
	public static final String COMPARISON_NEW_SHEET_NAME = "השוואה";
	public static final String SHAMIR_NEW_SHEET_NAME = "שמיר";
	
	//properties
	public static final double DEFAULT_COMPARISON_APPROXIMATE_DELTA_VALUE = 3.0d;
	public static final double DEFAULT_COMPARISON_APPROXIMATE_WITH_DATE_DELTA_VALUE = 0.0d;
	public static final boolean DEFAULT_SHOULD_COMPARE_NON_MATCHING_DATES = true;
	public static final boolean DEFAULT_COMPARISON_SHOULD_LEARN_MAPPING = true;
	
	public static final String EXPENSE_VALUE = "הוצאה";
	public static final String INCOME_VALUE = "הכנסה";
	
	//sort properties
	public static final String SHAMIR_SORT_PROPERTY_DESC = "DESC";
	public static final String SHAMIR_SORT_PROPERTY_ASC = "ASC";
	public static final String SHAMIR_SORT_PROPERTY_NONE = "NONE";
	
	//mapping json files
	public static final String DEFAULT_MAPPING_JSON_FILE = "defaultMapping.json";
	public static final String COMPARISON_MAPPING_JSON_FILE = "comparisonMapping.json";
	public static final String LOCAL_MAPPING_JSON_FILE = "localMapping.json";
	
	//template files
	public static final String SHAMIR_TEMPLATE_XLSX = "shamirTemplate.xlsx";

	/**
	 * Extensions keep their leading dot, unlike the extension stored by
	 * PamonimUnsupportedExtentionException, which has its dots stripped.
	 */
	public static final String XLS_EXTENTION = ".xls";
	public static final String XLSX_EXTENTION = ".xlsx";
	public static final String XLSM_EXTENTION = ".xlsm";
	public static final String CSV_EXTENTION = ".csv";

	/**
	 * This is a SimpleDateFormat-style pattern of two-digit day, two-digit month and four-digit
	 * year separated by slashes; "MM" is month, whereas "mm" would mean minutes.
	 */
	public static final String DATE_FORMAT = "dd/MM/yyyy";
	
	public static final String IRRLEVANT_CATEGORY = "לא לסיווג";
	public static final String OUT_OF_RANGE_SUBCATEGORY = "מחוץ לטווח";

}
