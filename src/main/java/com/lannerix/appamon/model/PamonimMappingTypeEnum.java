package com.lannerix.appamon.model;

/**
 * Represents the type of mapping to apply on a PamonimRow or Pamonim file
 * 
 *
 */
public enum PamonimMappingTypeEnum {

	DEFAULT("משותף", 4),
	USER_DEFINED("מקומי", 1),
	COMPARISON("השוואה", 3),
	SHAMIR("שמיר", 2);

	private String label;
	private Integer sortOrder;

	private PamonimMappingTypeEnum(String label, Integer sortOrder) {
		this.label = label;
		this.sortOrder = sortOrder;
	}

	public String getLabel() {
		return label;
	}

	public Integer getSortOrder() {
		return sortOrder;
	}

}
