/*
 * Read-only Swing table model showing one row per type, with the earliest and latest date of that
 * type's range. It reads rows straight from the list given to the constructor, takes headers from
 * columnNames, and formats dates with one SimpleDateFormat built from the shared DATE_FORMAT
 * constant.
 */
package com.lannerix.appamon.client.model;

import com.lannerix.appamon.model.PamonimConstants;
import com.lannerix.appamon.model.stats.TypeDateRangePojo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class ShamirResultTableModel extends AbstractTableModel implements PamonimConstants {

    private ArrayList<TypeDateRangePojo> tableData;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);

    String[] columnNames = new String[]{"תאריך מוקדם ביותר", "תאריך מאוחר ביותר", "סוג"};

    public SimpleDateFormat getSimpleDateFormat() {
        return simpleDateFormat;
    }

    public ArrayList<TypeDateRangePojo> getTableData() {
        return tableData;
    }

    @Override
    public int getRowCount() {
        // The row count is the list's size at the moment the table asks, since the model keeps the
        // caller's list itself.
        return getTableData().size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    public ShamirResultTableModel(ArrayList<TypeDateRangePojo> tableData) {

        // The list is stored by reference, so rows are always read from the caller's list.
        this.tableData = tableData;
    }

    /**
     * Returns the formatted earliest date, the formatted latest date, or the type number,
     * depending on the column.
     *
     * @param rowIndex
     * @param columnIndex
     * @return
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        TypeDateRangePojo typeDateRangePojo = getTableData().get(rowIndex);

        if (columnIndex == 0) {
            // A missing date yields null, which the default renderer shows as an empty cell
            // instead of formatted text.
            if (null == typeDateRangePojo.getEarliestDate()) {
                return null;
            }
            return getSimpleDateFormat().format(typeDateRangePojo.getEarliestDate());
        } else if (columnIndex == 1) {
            // Same rule for the latest date: null stays null instead of being formatted.
            if (null == typeDateRangePojo.getLatestDate()) {
                return null;
            }
            return getSimpleDateFormat().format(typeDateRangePojo.getLatestDate());
        } else {
            // Any column other than 0 and 1 lands here, so column 2 shows the type's display
            // value.
            return typeDateRangePojo.getType().getDisplayValue();
        }
    }

    //header titles come from columnNames
    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }
}
