package com.lannerix.appamon.model.stats;

import com.lannerix.appamon.model.excel.PamoninExcelSheetTypeEnum;

import java.util.Date;

public class TypeDateRangePojo {

	private PamoninExcelSheetTypeEnum type;
	private Date earliestDate;
	private Date latestDate;

	public TypeDateRangePojo(PamoninExcelSheetTypeEnum type){
		this.type=type;
	}

	public PamoninExcelSheetTypeEnum getType() {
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

	public void setType(PamoninExcelSheetTypeEnum type) {
		this.type = type;
	}
}
