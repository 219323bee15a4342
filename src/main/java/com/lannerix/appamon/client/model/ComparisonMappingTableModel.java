/*
 * Table model that lists a given set of mapping rows for comparison, reusing the parent mapping
 * table's columns and editing, locking the first column and adding a trailing per-row boolean flag
 * column. The constructor sets up the parent in ALL mode and stores the set, then init turns the
 * set into the row list and installs the six column titles, so row order follows the set's
 * iteration order.
 */
package com.lannerix.appamon.client.model;

import com.lannerix.appamon.exception.PamonimReadFileException;
import com.lannerix.appamon.model.MappingData;
import com.lannerix.appamon.service.MappingService;

import java.util.ArrayList;
import java.util.Set;

public class ComparisonMappingTableModel extends MappingTableModel {
    private Set<MappingData> data;
    private String[] columnNames = new String[]{MAPPING_CB_DESCRIPTION_COLUMN_TITLE, MAPPING_CATEGORY_COLUM_TITLE, MAPPING_SUB_CATEGORY_COLUMN_TITLE, MAPPING_TYPE_COLUMN_TITLE, MAPPING_ACTIVE_COLUMN_TITLE, "הוסף"};

    public ComparisonMappingTableModel(MappingService mappingService, Set<MappingData> data) throws PamonimReadFileException {
        super(mappingService, MappingTableMode.ALL);
        // Must be assigned before init, which reads the set through getData; columnNames is
        // already filled here because field initializers run right after super returns.
        this.data = data;
        init();
    }

    public Set<MappingData> getData() {
        return data;
    }

    public void init() throws PamonimReadFileException {
        // The set is copied into an indexed list so that rows can be addressed by position.
        setMappingList(new ArrayList<>(getData()));
        setColumnNames(columnNames);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        boolean result = false;

        // The first column stays read-only here whatever the parent would allow; every other
        // column defers to the parent's rule.
        if (col == MAPPING_TABLE_CB_DESCRIPTION_COLUMN_NUM) { //first column is bank description
            //this column cannot be edited
            result = false;
        } else {
            result = super.isCellEditable(row, col);
        }
        return result;
    }

    @Override
    public Object getValueAt(int row, int col) {
        Object result = null;

        if (col == MAPPING_TABLE_ACTIONS_COLUMN_NUM) {
            MappingData mappingData = getMappingList().get(row);

            // The flag column shows the row's own comparison-added flag rather than any value the
            // parent would supply.
            result = mappingData.getIsComparisonAddedItem();
        } else {
            result = super.getValueAt(row, col);
        }
        return result;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        MappingData mappingData = getMappingList().get(row);
        if (col == MAPPING_TABLE_ACTIONS_COLUMN_NUM) { //isAdded flag
            boolean isAdded = (Boolean) value;
            mappingData.setIsComparisonAddedItem(isAdded);

            // Notifies listeners so that only this cell is repainted; every other column is stored
            // by the parent.
            fireTableCellUpdated(row, col);
        } else {
            super.setValueAt(value, row, col);
        }
    }
}
