/*
 * Holds a sheet type together with an earliest and a latest date, both null until set; the dates
 * are stored as given, with no ordering check.
 */
package com.lannerix.appamon.model.stats;

import com.lannerix.appamon.model.excel.PamonimExcelSheetTypeEnum;

import java.util.Date;

public class TypeDateRangePojo {

	private PamonimExcelSheetTypeEnum type;
	private Date earliestDate;
	private Date latestDate;

	/**
	 * The type is given at construction and can later be replaced through setType.
	 */
	public TypeDateRangePojo(PamonimExcelSheetTypeEnum type){
		this.type=type;
	}

	public PamonimExcelSheetTypeEnum getType() {
		return type;
	}

	public Date getEarliestDate() {
		return earliestDate;
	}

	public Date getLatestDate() {
		return latestDate;
	}

	public void setEarliestDate(Date earliestDate) {
		this.earliestDate = earliestDate;
	}

	public void setLatestDate(Date latestDate) {
		this.latestDate = latestDate;
	}

	public void setType(PamonimExcelSheetTypeEnum type) {
		this.type = type;
	}
}
