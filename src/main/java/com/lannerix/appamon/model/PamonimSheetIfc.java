package com.lannerix.appamon.model;

import java.util.Iterator;

/**
 * represents a sheet in a Pamonim file
 * 
 * 
 */
public interface PamonimSheetIfc {

	public String getSheetName();

	public Iterator<PamonimRowIfc> iterator();

	public int getFirstRowNum();
	
	public PamonimRowIfc getRow(int rowNum);

	public OriginalSheetTypeEnum getOriginalSheetType();
}
