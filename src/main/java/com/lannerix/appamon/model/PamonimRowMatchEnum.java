package com.lannerix.appamon.model;

/**
 * Represents the matching type of a row in Pamonim file 
 * 
 * 
 */
public enum PamonimRowMatchEnum {

	DEFAULT("דיפולט"), 
	MATCHED("זהה"), 
	APPROXIMATE_MATCH("דומה"), 
	NO_MATCH("חסר"), 
	MULTI_MATCH("כפול"),
	DATE_MATCH("זהה, חוץ מתאריך"),
	DATE_APPROXIMATE("דומה, חוץ מתאריך"),
	WRONG_CATEGORY("סעיף שגוי"),
	IRRELEVANT("לא רלוונטי");
	
	final String label;
	
	private PamonimRowMatchEnum(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}
	
	/**
	 * check if row match is valid for mapping
	 * 
	 * @return true if row match is valid for mapping, false otherwise.
	 */
	public boolean isValidForMapping() {
		boolean result = false;
		
		if (this.equals(MATCHED) || this.equals(APPROXIMATE_MATCH)){
			result = true;
		}
		
		return result;
	}

}
