/*
 * Enumerates the supported sheet kinds, each with a bank flag, a changeInOut flag and an optional
 * display label. The three constructors let a constant leave out trailing values, which then keep
 * their field defaults of false and null.
 */
package com.lannerix.appamon.model.excel;

public enum PamonimExcelSheetTypeEnum {
	SPECIAL_BANK(true),
	CREDIT(false),
	RESHUMIT(false),
	MAX_CREDIT(false),
	DISCOUNT_BANK(true, true),
	CAL_CREDIT(false),
	HAPOALIM_BANK(true),
	YAHAV_BANK(true),
	LEUMI_BANK(true),
	ISRACARD_CREDIT(false),
	MIZRAHI_BANK(true),
	/**
	 * Only the two generic constants set a display label, so getDisplayValue returns null for
	 * every other constant.
	 */
	GENERIC_CREDIT(false,false,"אשראי"),
	GENERIC_BANK(true,true,"בנק");
	
	boolean bank = false;
	boolean changeInOut = false;
	String displayValue = null;
	
	PamonimExcelSheetTypeEnum(boolean bank){
		this.bank = bank;
	}
	PamonimExcelSheetTypeEnum(boolean bank,boolean changeInOut){
		this.bank =bank;
		this.changeInOut = changeInOut;
	}

	PamonimExcelSheetTypeEnum(boolean bank,boolean changeInOut,String displayValue){
		this.bank =bank;
		this.changeInOut = changeInOut;
		this.displayValue = displayValue;
	}
	
	public boolean isBank() {
		return bank;
	}
	
	public boolean isChangeInOut() {
		return changeInOut;
	}
	
	public String getDisplayValue() {
		return displayValue;
	}
}
