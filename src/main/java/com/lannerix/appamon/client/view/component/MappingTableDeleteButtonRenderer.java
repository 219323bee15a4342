/*
 * Renders the actions column as a delete button. The button is disabled, with an explanatory
 * tooltip, on rows whose type matches the default mapping type's label, compared
 * case-insensitively, and is enabled on all other rows. One button instance is reused for every
 * row.
 */
package com.lannerix.appamon.client.view.component;

import com.lannerix.appamon.client.model.ClientConstants;
import com.lannerix.appamon.model.PamonimMappingTypeEnum;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class MappingTableDeleteButtonRenderer extends JButton implements TableCellRenderer, ClientConstants {
	
	private TableCellRenderer defaultRenderer;

	public MappingTableDeleteButtonRenderer(TableCellRenderer renderer) {
		
		defaultRenderer = renderer;
		
		setText("מחק");
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, 
			                                       Object value,
			                                       boolean isSelected, 
			                                       boolean hasFocus, 
			                                       int row, 
			                                       int column) {
		
		String type = (String) table.getValueAt(row, MAPPING_TABLE_TYPE_COLUMN_NUM);

		// Both branches set the tooltip and the enabled state, because the single shared button
		// would otherwise carry over the previous row's state; for example, a local row drawn
		// after a default row must be enabled again.
		if (type.equalsIgnoreCase(PamonimMappingTypeEnum.DEFAULT.getLabel())) {
			
			setToolTipText("ניתן למחוק רק רשומות מקומיות, אם ברצונך לבטל רשומה זו סמן אותה כלא פעילה");

			setEnabled(false);

		} else {

			setToolTipText("מחק את הרשומה");

			setEnabled(true);
		}

		return this;
	}
}
