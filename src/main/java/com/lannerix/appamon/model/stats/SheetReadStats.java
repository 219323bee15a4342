/*
 * Summarizes what was read from one source sheet: the originating file and sheet names, how many
 * rows were read, their signed amount total, the sheet type, and the earliest and latest row
 * dates. The sheet constructor fills in the names, then addRowStats is called once per row to grow
 * the count, the sum and the date range.
 */
package com.lannerix.appamon.model.stats;

import com.lannerix.appamon.model.PamonimRow;
import com.lannerix.appamon.model.excel.PamonimExcelSheet;
import com.lannerix.appamon.model.excel.PamonimExcelSheetTypeEnum;

import java.util.Date;

public class SheetReadStats {

	private String originalFileName;
	private String originalFileSheet;
	private String createdOriginName;
	private int originalRecordsNumber;
	private double originalSumAmount;

	private Date earliestRowDate;
	private Date latestRowDate;

	private PamonimExcelSheetTypeEnum sheetTypeEnum;

	public SheetReadStats() {
	}

	/**
	 * Needs a sheet whose original sheet and file are non-null, since their names are read
	 * directly.
	 */
	public SheetReadStats(PamonimExcelSheet sheet) {
		this.setOriginalFileSheet(sheet.getOriginalSheet().getSheetName());
		this.setOriginalFileName(sheet.getFile().getName());
		this.setCreatedOriginName(sheet.getName());
	}

	public PamonimExcelSheetTypeEnum getSheetTypeEnum() {
		return sheetTypeEnum;
	}

	public void setSheetTypeEnum(PamonimExcelSheetTypeEnum sheetTypeEnum) {
		this.sheetTypeEnum = sheetTypeEnum;
	}

	public Date getEarliestRowDate() {
		return earliestRowDate;
	}

	public void setEarliestRowDate(Date earliestRowDate) {
		this.earliestRowDate = earliestRowDate;
	}

	public Date getLatestRowDate() {
		return latestRowDate;
	}

	public void setLatestRowDate(Date latestRowDate) {
		this.latestRowDate = latestRowDate;
	}

	public String getOriginalFileName() {
		return originalFileName;
	}

	public void setOriginalFileName(String originalFileName) {
		this.originalFileName = originalFileName;
	}

	public String getOriginalFileSheet() {
		return originalFileSheet;
	}

	public void setOriginalFileSheet(String originalFileSheet) {
		this.originalFileSheet = originalFileSheet;
	}

	public String getCreatedOriginName() {
		return createdOriginName;
	}

	public void setCreatedOriginName(String createdOriginName) {
		this.createdOriginName = createdOriginName;
	}

	public int getOriginalRecordsNumber() {
		return originalRecordsNumber;
	}

	public void setOriginalRecordsNumber(int originalRecordsNumber) {
		this.originalRecordsNumber = originalRecordsNumber;
	}

	public double getOriginalSumAmount() {
		return originalSumAmount;
	}

	public void setOriginalSumAmount(double originalSumAmount) {
		this.originalSumAmount = originalSumAmount;
	}

	/**
	 * Unlike ComparisonStats, the amount is added with its sign, so rows of opposite sign offset
	 * each other. The sheet type is overwritten on each call, so the type passed with the last row
	 * wins.
	 */
	public void addRowStats(PamonimRow pamonimRow, PamonimExcelSheetTypeEnum sheetTypeEnum) {
		double newSumAmount = this.getOriginalSumAmount() + pamonimRow.getAmount();
		this.setOriginalSumAmount(newSumAmount);
		this.setOriginalRecordsNumber(this.getOriginalRecordsNumber() + 1);
		this.setSheetTypeEnum(sheetTypeEnum);

		Date date = pamonimRow.getDate();
		// Rows without a date still add to the sum and count but leave the date range untouched;
		// if no row has a date, both bounds stay null.
		if (null != date) {
			if (this.getEarliestRowDate() == null) {
				this.setEarliestRowDate(date);
			} else if (date.before(this.getEarliestRowDate())) {
				this.setEarliestRowDate(date);
			}

			if (getLatestRowDate()==null) {
				this.setLatestRowDate(date);
			} else if (this.getLatestRowDate().before(date)) {
				this.setLatestRowDate(date);
			}
		}
	}

}
