/*
 * Mutable record of one spreadsheet row, holding its source file, sheet and row number, its own
 * transaction fields, and a parallel set of reshumit comparison fields. It also carries match
 * data, category and sub-category, and a list of grouped rows. Every field starts at its Java
 * default except matchedRowNumber (-1), matchEnum (DEFAULT) and multiRows (an empty list), so only
 * the file name is needed at construction. getValueByType lets a caller read a field through a
 * PamonimCellTypeEnum instead of calling the matching getter, and it returns boxed values as
 * Object.
 */
package com.lannerix.appamon.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * represents one row in a Pamonim file
 * 
 * 
 */
public class PamonimRow{

	public String getCbNumber() {
		return cbNumber;
	}


	public void setCbNumber(String cbNumber) {
		this.cbNumber = cbNumber;
	}


	public String getCurrency() {
		return currency;
	}


	public void setCurrency(String currency) {
		this.currency = currency;
	}


	public String getCategory() {
		return category;
	}


	public void setCategory(String category) {
		this.category = category;
	}


	public String getSubCategory() {
		return subCategory;
	}


	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}

	private String sheetName;
	private int rowNumber;
	private Date date;
	/**
	 * Primitive doubles default to 0.0, so an unset amount reads as 0.0, not null.
	 */
	private double amount;
	private String origin;
	private String dsc;
	private String comment;
	private String inOut;
	private double dealAmount;
	private String currency;
	private String cbNumber;
	
	//comparison fields
	private Date reshumitDate;
	private double reshumitAmount;
	private String reshumitInOut;
	private String reshumitComment;
	private Date reshumitDealDate;
	private double reshumitDealAmount;
	private String reshumitPaymentMethod;
	/**
	 * These two int fields default to 0 until they are set.
	 */
	private int reshumitNumberOfPayments;
	private int reshumitPaymentNumber;
	private String reshumitCategory;

	/**
	 * This field starts at -1 and changes only when setMatchedRowNumber is called.
	 */
	private int matchedRowNumber = -1;//row number in the matched file
	/**
	 * The non-null default lets getValueByType call getLabel on a freshly built row.
	 */
	private PamonimRowMatchEnum matchEnum = PamonimRowMatchEnum.DEFAULT;
	
	private String fileName;
	
	/**
	 * The list is created here and has no setter, so getMultiRows never returns null.
	 */
	private List<PamonimRow> multiRows = new ArrayList<>();
	
	private String category;
	
	private String subCategory;
	
	/**
	 * Only the file name is set here; every other field keeps its declared default.
	 */
	public PamonimRow(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFileName() {
		return fileName;
	}


	public void setFileName(String fileName) {
		this.fileName = fileName;
	}


	public PamonimRowMatchEnum getMatchEnum() {
		return matchEnum;
	}

	public void setMatchEnum(PamonimRowMatchEnum matchEnum) {
		this.matchEnum = matchEnum;
	}

	public Date getReshumitDate() {
		return reshumitDate;
	}

	public void setReshumitDate(Date reshumitDate) {
		this.reshumitDate = reshumitDate;
	}

	public double getReshumitAmount() {
		return reshumitAmount;
	}

	public void setReshumitAmount(double reshumitAmount) {
		this.reshumitAmount = reshumitAmount;
	}

	public String getReshumitInOut() {
		return reshumitInOut;
	}

	public void setReshumitInOut(String reshumitInOut) {
		this.reshumitInOut = reshumitInOut;
	}

	public String getReshumitComment() {
		return reshumitComment;
	}

	public void setReshumitComment(String reshumitComment) {
		this.reshumitComment = reshumitComment;
	}

	public Date getReshumitDealDate() {
		return reshumitDealDate;
	}

	public void setReshumitDealDate(Date reshumitDealDate) {
		this.reshumitDealDate = reshumitDealDate;
	}

	public double getReshumitDealAmount() {
		return reshumitDealAmount;
	}

	public void setReshumitDealAmount(double reshumitDealAmount) {
		this.reshumitDealAmount = reshumitDealAmount;
	}

	public String getReshumitPaymentMethod() {
		return reshumitPaymentMethod;
	}

	public void setReshumitPaymentMethod(String reshumitPaymentMethod) {
		this.reshumitPaymentMethod = reshumitPaymentMethod;
	}

	public int getReshumitNumberOfPayments() {
		return reshumitNumberOfPayments;
	}

	public void setReshumitNumberOfPayments(int reshumitNumberOfPayments) {
		this.reshumitNumberOfPayments = reshumitNumberOfPayments;
	}

	public int getReshumitPaymentNumber() {
		return reshumitPaymentNumber;
	}

	public void setReshumitPaymentNumber(int reshumitPaymentNumber) {
		this.reshumitPaymentNumber = reshumitPaymentNumber;
	}

	public String getReshumitCategory() {
		return reshumitCategory;
	}

	public void setReshumitCategory(String reshumitCategory) {
		this.reshumitCategory = reshumitCategory;
	}



	public String getSheetName() {
		return sheetName;
	}



	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}



	public int getRowNumber() {
		return rowNumber;
	}



	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}



	public Date getDate() {
		return date;
	}



	public void setDate(Date date) {
		this.date = date;
	}



	public double getAmount() {
		return amount;
	}



	public void setAmount(double amount) {
		this.amount = amount;
	}



	public String getOrigin() {
		return origin;
	}



	public void setOrigin(String origin) {
		this.origin = origin;
	}



	public String getDsc() {
		return dsc;
	}



	public void setDsc(String dsc) {
		this.dsc = dsc;
	}



	public String getComment() {
		return comment;
	}



	public void setComment(String comment) {
		this.comment = comment;
	}



	public double getDealAmount() {
		return dealAmount;
	}



	public void setDealAmount(double dealAmount) {
		this.dealAmount = dealAmount;
	}



	public void setMatchedRowNumber(int rowNumber) {
		matchedRowNumber = rowNumber;
	}



	public int getMatchedRowNumber() {
		return matchedRowNumber;
	}



	public String getInOut() {
		return inOut;
	}



	public void setInOut(String inOut) {
		this.inOut = inOut;
	}
	
	/**
	 * Returns the row's own list, so a caller's additions or removals change this row.
	 */
	public List<PamonimRow> getMultiRows() {
		return multiRows;
	}
	
	/**
	 * Appends without checking for duplicates, so adding the same row twice stores it twice.
	 */
	public void addMultiRow(PamonimRow row) {
		getMultiRows().add(row);
	}
	
	/**
	 * get the value of the passed PamonimCellTypeEnum
	 * 
	 * @param pamonimCellTypeEnum
	 * @return data from the cell in its relevant type. 
	 * null is returned for unsupported pamonimCellTypeEnum & in cases where the value of the passed pamonimCellTypeEnum is null. 
	 */
	public Object getValueByType(PamonimCellTypeEnum pamonimCellTypeEnum) {
		Object result = null;
		// Switching on a null enum throws NullPointerException before any case runs.
		switch (pamonimCellTypeEnum) {
		// All three cases return the same signed amount, so a row holding -50.0 yields -50.0 for
		// NEGATIVE and for POSITIVE alike.
		case AMOUNT:
		case NEGATIVE:
		case POSITIVE:
			// The primitive double is boxed to Double, so this case never yields null, even on an
			// unset row.
			result = getAmount();
			break;
		case DATE:
			result = getDate();
			break;
		case ORIGIN:
			result = getOrigin();
			break;
		case COMMENT:
			result = getComment();
			break;
		case DEAL_AMOUNT:
			result = getDealAmount();
			break;
		case CURRENCY:
			result = getCurrency();
			break;
		case CARD_NUMBER:
			result = getCbNumber();
			break;
		case IN_OUT:
			result = getInOut();
			break;
		case DESCRIPTION:
			result = getDsc();
			break;
		case RESHUMIT_DATE:
			result = getReshumitDate();
			break;
		case RESHUMIT_AMOUNT:
			result = getReshumitAmount();
			break;
		case RESHUMIT_IN_OUT:
			result = getReshumitInOut();
			break;
		case RESHUMIT_COMMENT:
			result = getReshumitComment();
			break;
		case RESHUMIT_DEAL_DATE:
			result = getReshumitDealDate();
			break;
		case RESHUMIT_DEAL_AMOUNT:
			result = getReshumitDealAmount();
			break;
		case RESHUMIT_PAYMENT_METHOD:
			result = getReshumitPaymentMethod();
			break;
		case RESHUMIT_PAYMENT_NUMBER:
			// The int fields box to Integer, not Double, so a caller must handle both Number
			// types.
			result = getReshumitPaymentNumber();
			break;
		case RESHUMIT_NUMBER_OF_PAYMENTS:
			result = getReshumitNumberOfPayments();
			break;
		case RESHUMIT_CATEGORY:
			result = getReshumitCategory();
			break;
		case RESHUMIT_MATCH_TYPE:
			// Returns the enum's label string rather than the enum itself.
			result = getMatchEnum().getLabel();
			break;
		case MAIN_CATEGORY:
			result = getCategory();
			break;
		case SUB_CATEGORY:
			result = getSubCategory();
			break;
		// Any constant without a case here falls through, leaving result null.
		default:
		}
		return result;
	}

}
