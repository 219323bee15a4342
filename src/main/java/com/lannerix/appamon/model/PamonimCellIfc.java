/*
 * Read-only view of one spreadsheet cell, typed with Apache POI's CellType and CellStyle, whose
 * numeric value comes back as a boxed Double rather than a primitive.
 */
package com.lannerix.appamon.model;

import java.util.Date;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;

public interface PamonimCellIfc {
	
	public String getStringCellValue();
	
	public int getColumnIndex();

	public CellType getCellType();

	public Date getDateCellValue();

	public Double getNumericCellValue();

	public CellStyle getCellStyle();
}
