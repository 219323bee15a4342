/*
 * Shared client constants: key strings for the client properties file, the mapping table's column
 * indexes, and that table's Hebrew header texts. Because this interface extends PamonimConstants,
 * an implementing class can reach both sets of constants through one type. All values are
 * compile-time constants, so callers get them inlined at compile time.
 */
package com.lannerix.appamon.client.model;

import com.lannerix.appamon.model.PamonimConstants;

public interface ClientConstants extends PamonimConstants {

    /**
     * PROPERTY_FILE_COMMENT, below, is a separate free-text string; the other *_PROPERTY names and
     * DEBUG_INFO_LEVEL are key strings for that properties file.
     */
    public static final String CLIENT_PROPERTIES_FILE_NAME = "appAmonClient.properties";
    public static final String RESULT_FILE_PATH_PROPERTY = "resultFilePath";
    public static final String LOAD_FILES_PATH_PROPERTY = "loadFilesPath";
    public static final String COMPARISON_APPROXIMATE_VALUE_PROPERTY = "comparisonApproximateValue";
    public static final String COMPARISON_APPROXIMATE_WITH_DATE_VALUE_PROPERTY = "comparisonApproximateWithDateValue";
    public static final String COMPARISON_SHOULD_COMPARE_NON_MATCHING_DATES_PROPERTY = "comparisonShouldCompareMatchingDates";
    public static final String SHAMIR_SHOULD_USE_MAPPING_PROPERTY = "shamirShouldUseMapping";
    public static final String COMPARISON_SHOULD_LEARN_MAPPING_PROPERTY = "comparisonShouldLearnMapping";
    public static final String SHAMIR_SORT_ORDER_PROPERTY = "shamirSortOrder";
    public static final String DEBUG_INFO_LEVEL = "debugInfoLevel";
    public static final String PROPERTY_FILE_COMMENT = "client settings";

    /**
     * Zero-based mapping table column indexes, running without gaps from 0 to 5. Each index has a
     * title constant below with a matching name, so adding or moving a column means updating both
     * the index and the title lists.
     */
    public static final int MAPPING_TABLE_CB_DESCRIPTION_COLUMN_NUM     = 0;
    public static final int MAPPING_TABLE_RESHUMIT_CATEGORY_COLUMN_NUM   = 1;
    public static final int MAPPING_TABLE_RESHUMIT_SUB_CATEGORY_COLUMN_NUM   = 2;
    public static final int MAPPING_TABLE_TYPE_COLUMN_NUM               = 3;
    public static final int MAPPING_TABLE_ACTIVE_COLUMN_NUM             = 4;
    public static final int MAPPING_TABLE_ACTIONS_COLUMN_NUM            = 5;

    /**
     * Header texts for the columns above, listed in the same order as their index constants.
     */
    public static final String MAPPING_CB_DESCRIPTION_COLUMN_TITLE   = "תיאור מבנק/אשראי";
    public static final String MAPPING_CATEGORY_COLUM_TITLE           = "סעיף ראשי";
    public static final String MAPPING_SUB_CATEGORY_COLUMN_TITLE      = "שם סעיף";
    public static final String MAPPING_TYPE_COLUMN_TITLE             = "סוג";
    public static final String MAPPING_ACTIVE_COLUMN_TITLE           = "פעיל";
    public static final String MAPPING_ACTIONS_COLUMN_TITLE          = "פעולות";
    public static final String CHOSE_TEXT                            = "בחר";

}
