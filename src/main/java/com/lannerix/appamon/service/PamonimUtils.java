/*
 * Static checks that treat null or whitespace-only text as empty.
 */
package com.lannerix.appamon.service;

public class PamonimUtils {

	public static boolean isEmptyOrNull(String value) {
		return value == null || value.trim().isEmpty();
	}

	/**
	 * Any non-null object counts as empty when its toString, trimmed, is blank.
	 */
	public static boolean isEmptyOrNullString(Object value) {
		return value == null || value.toString().trim().isEmpty();
	}

}
