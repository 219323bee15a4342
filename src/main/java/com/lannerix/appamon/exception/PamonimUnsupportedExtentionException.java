/*
 * Exception that records the rejected file name and extension, storing the extension with its dots
 * removed.
 */
package com.lannerix.appamon.exception;

public class PamonimUnsupportedExtentionException extends PamonimException {

	String fileName;
	String extention;

	public PamonimUnsupportedExtentionException(String fileName, String extention){
		if (extention != null) {
			// The regex removes every dot, so ".xlsx" is stored as "xlsx"; a null extension stays
			// null.
			extention = extention.replaceAll("\\.", "");
		}
		this.extention = extention;
		this.fileName = fileName;
	}

	public String getExtention() {
		return extention;
	}

	public String getFileName() {
		return fileName;
	}
	

}
