/*
 * Renders the description column as a right-aligned label showing the cell text. It adds an
 * explanatory tooltip only on rows whose type column matches the default mapping type's label,
 * compared case-insensitively. One instance serves every cell, so its state is set anew on each
 * call.
 */
package com.lannerix.appamon.client.view.component;

import com.lannerix.appamon.client.model.ClientConstants;
import com.lannerix.appamon.model.PamonimMappingTypeEnum;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class MappingTableCBDescriptionTextFieldRenderer extends JLabel implements TableCellRenderer, ClientConstants {

	public MappingTableCBDescriptionTextFieldRenderer(){
		
		setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		String type = (String) table.getValueAt(row, MAPPING_TABLE_TYPE_COLUMN_NUM);

		if (type.equalsIgnoreCase(PamonimMappingTypeEnum.DEFAULT.getLabel())) {

			setToolTipText("ניתן לערוך את התיאור רק רשומות מקומיות, אנא צור רשומה חדשה עם התיאור הרצוי");

		} else {

			// the renderer is shared by all rows, so clear the tooltip left by a default row
			setToolTipText(null);
		}
		
		// The value is cast to String, so this column must hold strings or null.
		setText((String) value);
			
		return this;
	}
}
