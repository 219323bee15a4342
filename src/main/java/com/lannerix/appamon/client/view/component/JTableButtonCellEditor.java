/*
 * Shows a button in a table cell and turns a click on it into a row event. When editing starts,
 * the cell's view row and column are recorded. A click ends the edit, maps the recorded view row
 * to a model row, and fires a MappingTableRemoveRowEvent through the MappingTable.
 */
package com.lannerix.appamon.client.view.component;

import com.lannerix.appamon.client.controller.event.MappingTableRemoveRowEvent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JTableButtonCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	private static final Logger log = LoggerFactory.getLogger(JTableButtonCellEditor.class);
	
    private JButton button;

	/**
	 * Starts at 0 and changes only in getTableCellEditorComponent, so a click before any edit
	 * reports row 0.
	 */
	private int selectedRow = 0;

	private int selectedColumn = 0;
	
	private MappingTable table;

    public JTableButtonCellEditor(MappingTable table) {
    	
        button = new JButton();
        
        this.table = table;

        button.setActionCommand("מחק");
        button.addActionListener(this);
        button.setBorderPainted(false);
    }

	public MappingTable getTable() {
		return table;
	}

	public int getSelectedRow() {
    	
		return selectedRow;
	}

	public int getSelectedColumn() {
    	
		return selectedColumn;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
    	
    	log.info("ActionPerformed row=" + getSelectedRow() + " column=" + getSelectedColumn());

    	// Ends the table's edit session before the row event is raised, so the editor is not left
    	// attached to a row that listeners may remove.
    	fireEditingStopped();
    	
    	// The recorded row is a view index; with sorting, view row 2 may be model row 5, and
    	// listeners get the model index.
    	int convertedRow = table.convertRowIndexToModel(getSelectedRow());
    	
		getTable().fireRowRemovedEvent(new MappingTableRemoveRowEvent(convertedRow));
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    	
    	// JTable calls this when editing begins, so these are view indices.
    	selectedRow = row; selectedColumn = column;
    	
        return button;
    }

    @Override
    public Object getCellEditorValue() {
    	
        // Returns the button itself, not a data value.
        return button;
    }
}
