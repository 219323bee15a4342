package com.lannerix.appamon.model;

import java.util.Iterator;

/**
 * represents one row in a Pamonim file
 * 
 * 
 */
public interface PamonimRowIfc {

	public Integer getFirstCellNum();
	
	public PamonimCellIfc getCell(Integer cellnum);

	public Iterator<PamonimCellIfc> cellIterator();
}
