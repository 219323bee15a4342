/*
 * Draws table cells as header cells: right-aligned text in the theme's header colours and border,
 * whatever the cell's selection or focus.
 */
package com.lannerix.appamon.client.view.component;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a table header cell in the look of the current theme, aligned to the right.
 */
public class DefaultHeaderRenderer extends DefaultTableCellRenderer {

	public DefaultHeaderRenderer() {

		setHorizontalAlignment(JLabel.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		// Selection and focus go in as false so the base renderer adds no highlight; the header
		// colours set below then replace its background.
		super.getTableCellRendererComponent(table, value, false, false, row, column);

		setBackground(UIManager.getColor("TableHeader.background"));

		setForeground(UIManager.getColor("TableHeader.foreground"));

		setBorder(UIManager.getBorder("TableHeader.cellBorder"));

		return this;
	}
}
