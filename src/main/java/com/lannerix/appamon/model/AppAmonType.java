package com.lannerix.appamon.model;

/**
 * The type of the Amon process performed.
 * 
 */
public enum AppAmonType {
	
	/**
	 * Represents the Amon process for loading Shamir files
	 */
	SHAMIR,
	
	/**
	 * Represents the Amon process for loading Shamir file to help the user build a mapping
	 */
	SHAMIR_HELPER,
	
	/**
	 * Represents the Amon process for a bank vs credit company comparison
	 */
	COMPARISON;
}
