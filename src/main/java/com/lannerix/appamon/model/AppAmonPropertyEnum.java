package com.lannerix.appamon.model;

/**
 * The application properties
 * 
 */
public enum AppAmonPropertyEnum {

	/**
	 * Local folder path where the amon successful process results should be saved
	 */
	RESULT_FILE_PATH_PROPERTY,
	/**
	 * Local folder path where the loaded files reside
	 */
	LOAD_FILES_PATH;
}
