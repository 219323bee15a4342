/*
 * Configures a JTable for editing mapping rows. During construction it enables sorting by header
 * click, picks renderers per column, sets widths, installs combo-box editors fed by the mapping
 * service, and puts a button editor on the actions column. The subcategory editor refills its
 * choices from the row's current category each time editing starts. Row-removal events reach
 * registered listeners through fireRowRemovedEvent.
 */
package com.lannerix.appamon.client.view.component;

import com.lannerix.appamon.client.controller.MappingTableModelListener;
import com.lannerix.appamon.client.controller.event.MappingTableRemoveRowEvent;
import com.lannerix.appamon.client.model.ClientConstants;
import com.lannerix.appamon.client.model.MappingTableMode;
import com.lannerix.appamon.service.MappingService;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MappingTable extends JTable implements ClientConstants {

	private static final Logger log = LoggerFactory.getLogger(MappingTable.class);
	
	private final MappingService mappingService;
	
	private final List<MappingTableModelListener> mappingTableModelListeners;
	
	private final MappingTableMode mode;
	
	public MappingTable(TableModel dm, MappingService mappingService, MappingTableMode mode) {
		
		super(dm);
		
		this.mode = mode;
		
		mappingTableModelListeners = new ArrayList<MappingTableModelListener>();
		
		// The service must be set before initTable, because createTableCellEditors reads it to
		// fill the combo boxes.
		this.mappingService = mappingService;
		
		initTable();
	}

	public MappingService getMappingService() {
		return mappingService;
	}

	/**
	 * Returns the live list, so additions through it register listeners directly.
	 */
	public List<MappingTableModelListener> getMappingTableModelListeners() {
		return mappingTableModelListeners;
	}
	
	public void addMappingTableModelListener(MappingTableModelListener lister) {
		
		getMappingTableModelListeners().add(lister);
	}

	private void initTable() {

		setAutoCreateRowSorter(true);

		setCellSelectionEnabled(true);

		TableCellRenderer tableDefaultRenderer = getDefaultRenderer(JButton.class);

		DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();

		rightRenderer.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);

		MappingTableDeleteButtonRenderer deleteBt = new MappingTableDeleteButtonRenderer(tableDefaultRenderer);
		
		MappingTableCBDescriptionTextFieldRenderer cbDescriptionTextFieldRenderer = new MappingTableCBDescriptionTextFieldRenderer();
		
		// The actions and description columns get the custom renderers, the active column keeps
		// the table's default renderer for its class, and every other column is right-aligned.
		for (int i = 0; i < getModel().getColumnCount(); i ++) {

			if (i == MAPPING_TABLE_ACTIONS_COLUMN_NUM) {

				getColumnModel().getColumn(i).setCellRenderer(deleteBt);

			} else if (i == MAPPING_TABLE_CB_DESCRIPTION_COLUMN_NUM) {
				
				getColumnModel().getColumn(i).setCellRenderer(cbDescriptionTextFieldRenderer);
					
			} else if (i != MAPPING_TABLE_ACTIVE_COLUMN_NUM) {

				getColumnModel().getColumn(i).setCellRenderer(rightRenderer);
			}
		}

		setColumnsWidth();

		createTableCellEditors();

		getTableHeader().setDefaultRenderer(new DefaultHeaderRenderer());
	}

	private void setColumnsWidth() {

		getColumnModel().getColumn(MAPPING_TABLE_CB_DESCRIPTION_COLUMN_NUM).setPreferredWidth(180);
		getColumnModel().getColumn(MAPPING_TABLE_RESHUMIT_CATEGORY_COLUMN_NUM).setPreferredWidth(120);
		getColumnModel().getColumn(MAPPING_TABLE_RESHUMIT_SUB_CATEGORY_COLUMN_NUM).setPreferredWidth(200);
		getColumnModel().getColumn(MAPPING_TABLE_TYPE_COLUMN_NUM).setPreferredWidth(10);
		getColumnModel().getColumn(MAPPING_TABLE_ACTIVE_COLUMN_NUM).setPreferredWidth(10);

		getColumnModel().getColumn(MAPPING_TABLE_ACTIONS_COLUMN_NUM).setPreferredWidth(30);
		// Preferred widths are hints the table shares out under its resize mode; the unbounded
		// maximum lets the actions column grow with the table.
		getColumnModel().getColumn(MAPPING_TABLE_ACTIONS_COLUMN_NUM).setMaxWidth(Integer.MAX_VALUE);
	}

	private void createTableCellEditors() {

		// The category list is read once here, so categories added to the service later do not
		// show in the editor until a new table is built.
		Set<String> categorySet = getMappingService().getCategorySet();

		JComboBox<String> tableCategoryCB = new JComboBox<>();
		JComboBox<String> tableSubCategoryCB = new JComboBox<>();

		for (String value : categorySet) {
			tableCategoryCB.addItem(value);
		}

		getColumnModel().getColumn(MAPPING_TABLE_RESHUMIT_CATEGORY_COLUMN_NUM).setCellEditor(new DefaultCellEditor(tableCategoryCB));

		getColumnModel().getColumn(MAPPING_TABLE_RESHUMIT_SUB_CATEGORY_COLUMN_NUM).setCellEditor(new DefaultCellEditor(tableSubCategoryCB) {

			@Override
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

				// One combo box is shared by all rows, so its model is cleared and refilled from
				// the category in the edited row before the base editor selects the cell's current
				// value; for example, editing a row whose category is A lists only the
				// subcategories mapped to A.
				DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>) tableSubCategoryCB.getModel();

				model.removeAllElements();

				String keyColumnValue = table.getValueAt(row, MAPPING_TABLE_RESHUMIT_CATEGORY_COLUMN_NUM).toString();

				Set<String> subCategories = getMappingService().getSubCategoryMap().get(keyColumnValue);

				for (String item : subCategories) {
					model.addElement(item);
				}

				return super.getTableCellEditorComponent(table, value, isSelected, row, column);
			}
		});

		JTableButtonCellEditor buttonCellEditor = new JTableButtonCellEditor(this);
		
		getColumnModel().getColumn(MAPPING_TABLE_ACTIONS_COLUMN_NUM).setCellEditor(buttonCellEditor);
	}

	public void fireRowRemovedEvent(MappingTableRemoveRowEvent mappingTableRemoveRowEvent) {
		
        // Listeners run synchronously in registration order; a listener added twice is called
        // twice.
        for (MappingTableModelListener listner : getMappingTableModelListeners()) {
        	
        	listner.tableEventRemoveRowReceived(mappingTableRemoveRowEvent);
        	
        }
		
	}

}
