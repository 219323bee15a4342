/*
 * Backs a Swing table of MappingData rows, loaded from MappingService when the mode is ALL. Reads
 * map each column number to a field of the row. Whether a cell is editable depends on the column
 * and on whether the row's mapping type is DEFAULT. setValueAt checks each edit: an accepted value
 * is stored and fires a cell update, while a rejected one sends an error event to listeners
 * registered through addTableModelErrorListener. validate returns the first row still lacking a
 * sub category choice.
 */
package com.lannerix.appamon.client.model;

import com.lannerix.appamon.client.controller.MappingTableModelListener;
import com.lannerix.appamon.client.controller.event.MappingTableErrorEvent;
import com.lannerix.appamon.exception.PamonimReadFileException;
import com.lannerix.appamon.model.MappingData;
import com.lannerix.appamon.model.PamonimMappingTypeEnum;
import com.lannerix.appamon.service.MappingService;
import com.lannerix.appamon.service.PamonimUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MappingTableModel extends AbstractTableModel implements ClientConstants {
    private static final Logger log = LoggerFactory.getLogger(MappingTableModel.class);
    private MappingService mappingService;
    /**
     * Created lazily by getTableModelErrorListeners, so it stays null until a listener is added or
     * an error is fired.
     */
    private List<MappingTableModelListener> mappingTableModelListeners;

    /**
     * getColumnName indexes this array by the same column numbers that getValueAt, isCellEditable
     * and setValueAt switch on, so the order here must match those constants.
     */
    String[] columnNames = { MAPPING_CB_DESCRIPTION_COLUMN_TITLE,
            MAPPING_CATEGORY_COLUM_TITLE,
            MAPPING_SUB_CATEGORY_COLUMN_TITLE,
            MAPPING_TYPE_COLUMN_TITLE,
            MAPPING_ACTIVE_COLUMN_TITLE,
            MAPPING_ACTIONS_COLUMN_TITLE
    };

    private List<MappingData> mappingList;
    private MappingTableMode mode;

    public MappingTableMode getMode() {
        return mode;
    }

    public List<MappingData> getMappingList() {
        return mappingList;
    }

    /**
     * Replacing the list fires fireTableDataChanged so attached views re-read the row count and
     * every cell.
     */
    public void setMappingList(List<MappingData> mappingList) {
        this.mappingList = mappingList;
        fireTableDataChanged();
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(String[] columnNames) {
        this.columnNames = columnNames;
    }

    public MappingService getMappingService() {
        return mappingService;
    }

    public void setMappingService(MappingService mappingService) {
        this.mappingService = mappingService;
    }

    /**
     * Mode is stored before init runs, because init switches on it to decide whether to load rows.
     */
    public MappingTableModel(MappingService mappingService, MappingTableMode mode) throws PamonimReadFileException {
        this.mode = mode;
        setMappingService(mappingService);
        init();
    }

    public List<MappingTableModelListener> getTableModelErrorListeners() {
        if ( null == mappingTableModelListeners){
            mappingTableModelListeners = new ArrayList<MappingTableModelListener>();
        }
        return mappingTableModelListeners;
    }

    private void init() throws PamonimReadFileException {
        // Only ALL loads data; any other mode leaves mappingList null, which getRowCount reports
        // as zero rows.
        switch (mode){
            case ALL -> {
                mappingList = getMappingService().createJoinedMappingListForTable();
            }
        }
    }

    public void addTableModelErrorListener(MappingTableModelListener listener) {
        getTableModelErrorListeners().add(listener);
    }

    @Override
    public int getRowCount() {
        int result = 0;
        if ( getMappingList() != null){
            result = getMappingList().size();
        }
        return result;
    }

    @Override
    public int getColumnCount() {
        return getColumnNames().length;
    }

    public String getColumnName(int col){
        return getColumnNames()[col];
    }

    @Override
    public Object getValueAt(int row, int col) {
        Object result = null;
        MappingData mappingData = getMappingList().get(row);
        // The actions column has no case here, so it returns null.
        switch (col){
            case MAPPING_TABLE_CB_DESCRIPTION_COLUMN_NUM -> {
                result = mappingData.getCbValue();
            }
            case MAPPING_TABLE_RESHUMIT_CATEGORY_COLUMN_NUM -> {
                result = mappingData.getCategoryValue();
            }
            case MAPPING_TABLE_RESHUMIT_SUB_CATEGORY_COLUMN_NUM -> {
                result = mappingData.getSubCategoryValue();
            }
            case MAPPING_TABLE_TYPE_COLUMN_NUM -> {
                result = mappingData.getPamonimMappingTypeEnum().getLabel();
            }
            case MAPPING_TABLE_ACTIVE_COLUMN_NUM -> {
                result = mappingData.isActive();
            }
        }
        return result;
    }

    /**
     * Reading row 0 means at least one row must exist when this is called; the active column
     * yields Boolean, which JTable renders as a checkbox, and the actions column yields null and
     * therefore Object.
     */
    @Override
    public Class getColumnClass(int c) {
        // The column class is taken from the first row's value
        if (getValueAt(0, c) == null) {
            return Object.class;
        } else {
            return getValueAt(0, c).getClass();
        }
    }

    /**
     * Description and actions cells are editable only for rows whose type is not DEFAULT, and the
     * type column never is; every other column (category, sub category, active) always is.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        boolean result = false;
        switch (col) {
            case MAPPING_TABLE_CB_DESCRIPTION_COLUMN_NUM:
            {
                // Let's not allow user to update default value
                PamonimMappingTypeEnum pamonimMappingTypeEnum = getMappingList().get(row).getPamonimMappingTypeEnum();
                if ( pamonimMappingTypeEnum != PamonimMappingTypeEnum.DEFAULT){
                    result = true;
                }
                break;
            }
            case MAPPING_TABLE_TYPE_COLUMN_NUM:
            {
                // there's no edit on this column
                break;
            }
            case MAPPING_TABLE_ACTIONS_COLUMN_NUM:
            {
                // only system value cannot be deleted
                PamonimMappingTypeEnum pamonimMappingTypeEnum = getMappingList().get(row).getPamonimMappingTypeEnum();
                if ( pamonimMappingTypeEnum != PamonimMappingTypeEnum.DEFAULT){
                    result = true;
                }
                break;
            }
            default:
                result = true;
        }
        return result;
    }

    /**
     * Each branch sets isChanged only when it stores a value, so a cell update fires just for real
     * changes; a rejected description fires an error event instead and leaves the row untouched.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
        MappingData mappingData = mappingList.get(row);
        boolean isChanged = false;
        // The category is captured before the switch so a sub category edit is checked against the
        // row's current category.
        String reshumitCategoryValue = mappingData.getCategoryValue();
        switch (col) {
            case MAPPING_TABLE_CB_DESCRIPTION_COLUMN_NUM: {
                String cbValue = mappingData.getCbValue();
                String newValue = value.toString();
                if (PamonimUtils.isEmptyOrNullString(newValue)) {
                    fireErrorEvent("תיאור לא יכול להיות ריק");
                } else {
                    if (cbValue.equals(newValue)) {
                        break;
                    } else {
                        // isDescriptionExists trims its argument, and this row is included in its
                        // search: editing a row holding "Rent" to "Rent " is rejected, because the
                        // trimmed text matches this same row.
                        if (isDescriptionExists(newValue)) {
                            fireErrorEvent("תיאור זה כבר קיים, לא ניתן ליצור אותו תיאור פעמיים");
                            break;
                        }
                    }
                    if (!cbValue.equals(newValue)) {
                        mappingData.setCbValue(newValue);
                        isChanged = true;
                    }
                }
                break;
            }
            case MAPPING_TABLE_RESHUMIT_CATEGORY_COLUMN_NUM:
                // Empty values are ignored, and a value that differs from the current category
                // only by letter case counts as unchanged.
                if (!PamonimUtils.isEmptyOrNullString(value) && !reshumitCategoryValue.equalsIgnoreCase(value.toString())) {
                    getMappingService().isValidCategory((String) value);
                    mappingData.setCategoryValue((String) value);
                    isChanged = true;
                }
                break;

            case MAPPING_TABLE_RESHUMIT_SUB_CATEGORY_COLUMN_NUM:
                if (!PamonimUtils.isEmptyOrNullString(value)) {
                    String reshumitSubCategoryValue = mappingData.getSubCategoryValue();
                    if (!reshumitSubCategoryValue.equalsIgnoreCase(value.toString())) {
                        getMappingService().isValidSubCategory(reshumitCategoryValue, (String) value);
                        mappingData.setSubCategoryValue((String) value);
                        isChanged = true;
                    }
                }
                break;
            case MAPPING_TABLE_ACTIVE_COLUMN_NUM:
                // The value is unboxed as a boolean, so the editor for this column must supply a
                // Boolean; the change is flagged even when the value is the same.
                boolean isActive = (boolean) value;
                mappingData.setActive(isActive);
                isChanged = true;
                break;

        }
        if (isChanged) {
            fireTableCellUpdated(row, col);
        }
    }
    /**
     * Every registered listener gets the same event, in registration order.
     */
    private void fireErrorEvent(String msg){
        MappingTableErrorEvent event = new MappingTableErrorEvent(msg);
        for(MappingTableModelListener listener: getTableModelErrorListeners()){
            listener.tableEventErrorReceived(event);
        }
    }

    public void addRow(MappingData currentMappingData){
        mappingList.add(currentMappingData);
        fireTableDataChanged();
    }

    /**
     * The row is removed from the backing list before the deleted-rows event, so the event refers
     * to the index that just disappeared; later rows shift up by one.
     */
    public void removeRow(int row){
        getMappingList().remove(row);
        fireTableRowsDeleted(row, row);
    }

    /**
     * The comparison is exact and case-sensitive, and only the argument is trimmed, not the stored
     * values.
     */
    public boolean isDescriptionExists(String description){
        boolean result = false;
        description = description.trim();
        for(MappingData mappingData: mappingList){
            if ( mappingData.getCbValue().equals(description)){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the index of the first row whose sub category still equals CHOSE_TEXT, or -1 when
     * every row has one chosen; for rows [set, CHOSE_TEXT, CHOSE_TEXT] it returns 1.
     */
    public int validate(){
        int result = -1;
        int index = 0;
        // find the first mapping item whose sub category was not chosen
        for(MappingData mappingData: mappingList){
            if ( mappingData.getSubCategoryValue().equals(CHOSE_TEXT)){
                result = index;
                break;
            }
            index++;
        }
        return result;
    }
}
