package com.lannerix.appamon.model.excel;

import com.lannerix.appamon.model.PamonimCellTypeEnum;

/**
 * A header cell of a sheet: its column index, its name and the type of data under it.
 *
 */
public class PamonimExcelSheetHeaderCell {

	private int index;
	private String name;
	private PamonimCellTypeEnum typeEnum;

	public PamonimExcelSheetHeaderCell(int index, String name, PamonimCellTypeEnum typeEnum) {
		this.index = index;
		this.name = name;
		this.typeEnum = typeEnum;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public PamonimCellTypeEnum getTypeEnum() {
		return typeEnum;
	}
}
