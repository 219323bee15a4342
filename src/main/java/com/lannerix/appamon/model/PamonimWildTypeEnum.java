/*
 * Two matching modes, each holding a fixed Hebrew label that getLabel returns for display.
 */
package com.lannerix.appamon.model;

public enum PamonimWildTypeEnum {

	NONE("התאמה מלאה"),
	PREFIX("מתחיל ב-");
	
	private String label;

	PamonimWildTypeEnum(String val) {
		this.label = val;
	}

	public String getLabel() {
		return label;
	}
}
