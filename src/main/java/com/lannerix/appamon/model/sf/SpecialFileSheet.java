package com.lannerix.appamon.model.sf;

import com.lannerix.appamon.model.OriginalSheetTypeEnum;
import com.lannerix.appamon.model.PamonimRowIfc;
import com.lannerix.appamon.model.PamonimSheetIfc;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SpecialFileSheet implements PamonimSheetIfc {

	private String fileName;
	private Map<Integer,PamonimRowIfc> rows;
	private OriginalSheetTypeEnum originalSheetTypeEnum;

	public Map<Integer,PamonimRowIfc> getRows() {
		if (rows == null){
			rows = new TreeMap<Integer,PamonimRowIfc>();
		}
		return rows;
	}

	public void setRows(Map<Integer,PamonimRowIfc> rows) {
		this.rows = rows;
	}

	/**
	 * Instantiates a new special file sheet.
	 *
	 * @param fileName the file name
	 */
	public SpecialFileSheet(String fileName){
		setFileName(fileName);
		setOriginalSheetTypeEnum(OriginalSheetTypeEnum.CSV);
	}

	/**
	 * Instantiates a new special file sheet.
	 *
	 * @param fileName the file name
	 * @param type the type
	 */
	public SpecialFileSheet(String fileName, OriginalSheetTypeEnum type){
		setFileName(fileName);
		setOriginalSheetTypeEnum(type);
	}

	/**
	 * Gets the file name.
	 *
	 * @return the file name
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Sets the file name.
	 *
	 * @param fileName the new file name
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String getSheetName() {
		return  getFileName().substring(0,getFileName().indexOf('.'));
	}

	@Override
	public Iterator<PamonimRowIfc> iterator() {
		Iterator<PamonimRowIfc> iterator = getRows().values().iterator();
		return iterator;
	}

	@Override
	public int getFirstRowNum() {
		return 0;
	}

	@Override
	public PamonimRowIfc getRow(int rowNumber) {
		return getRows().get(rowNumber);
	}

	@Override
	public OriginalSheetTypeEnum getOriginalSheetType() {
		return originalSheetTypeEnum;
	}

	public void setOriginalSheetTypeEnum(
			OriginalSheetTypeEnum originalSheetTypeEnum) {
		this.originalSheetTypeEnum = originalSheetTypeEnum;
	}

	public void putRow(Integer index,SpecialFileRow row){
		getRows().put(index, row);
	}
	
}
