/*
 * Holds one mapping from a cb value to a category and sub-category, with its match type, mapping
 * type, an active flag and a flag for items added by a comparison. Values come in through the
 * constructor or setters and are returned as stored, with no checks.
 */
package com.lannerix.appamon.model;

/**
 * A mapping of a transaction description (cb value) to a category and sub-category.
 *
 */
public class MappingData {

	private String cbValue;
	private String categoryValue;
	private String subCategoryValue;
	private PamonimRowMatchEnum matchType;
	private PamonimMappingTypeEnum pamonimMappingTypeEnum;
	private boolean active;
	/**
	 * The six-argument constructor does not set this, so it stays false until
	 * setIsComparisonAddedItem is called.
	 */
	private boolean isComparisonAddedItem;

	/**
	 * Leaves every reference field null and both flags false.
	 */
	public MappingData() {
	}

	public MappingData(String cbValue, String categoryValue, String subCategoryValue, PamonimRowMatchEnum matchType,
			PamonimMappingTypeEnum pamonimMappingTypeEnum, Boolean active) {
		this.cbValue = cbValue;
		this.categoryValue = categoryValue;
		this.subCategoryValue = subCategoryValue;
		this.matchType = matchType;
		this.pamonimMappingTypeEnum = pamonimMappingTypeEnum;
		// The Boolean argument is unboxed here, so passing null throws a NullPointerException.
		this.active = active;
	}

	public String getCbValue() {
		return cbValue;
	}

	public void setCbValue(String cbValue) {
		this.cbValue = cbValue;
	}

	public String getCategoryValue() {
		return categoryValue;
	}

	public void setCategoryValue(String categoryValue) {
		this.categoryValue = categoryValue;
	}

	public String getSubCategoryValue() {
		return subCategoryValue;
	}

	public void setSubCategoryValue(String subCategoryValue) {
		this.subCategoryValue = subCategoryValue;
	}

	public PamonimRowMatchEnum getMatchType() {
		return matchType;
	}

	public void setMatchType(PamonimRowMatchEnum matchType) {
		this.matchType = matchType;
	}

	public PamonimMappingTypeEnum getPamonimMappingTypeEnum() {
		return pamonimMappingTypeEnum;
	}

	public void setPamonimMappingTypeEnum(PamonimMappingTypeEnum pamonimMappingTypeEnum) {
		this.pamonimMappingTypeEnum = pamonimMappingTypeEnum;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean getIsComparisonAddedItem() {
		return isComparisonAddedItem;
	}

	public void setIsComparisonAddedItem(boolean isComparisonAddedItem) {
		this.isComparisonAddedItem = isComparisonAddedItem;
	}
}
