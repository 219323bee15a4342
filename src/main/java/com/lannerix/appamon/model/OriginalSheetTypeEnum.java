/*
 * Four constants naming a source sheet format; the trailing comma after the last one is legal
 * Java.
 */
package com.lannerix.appamon.model;

public enum OriginalSheetTypeEnum {

	
	CSV,
	XLS,
	XLSX,
	HTML,
}
