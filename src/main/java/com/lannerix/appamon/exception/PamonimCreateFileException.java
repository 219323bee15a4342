package com.lannerix.appamon.exception;

/**
 * used in case of an error during the creation of a file in the file system
 * 
 *
 */
public class PamonimCreateFileException extends PamonimException{
	
	String filePath;
	Exception exception;
	
	/**
	 * wraps the passed exception as PamonimException
	 * 
	 * @param filePath
	 * @param exception
	 */
	public PamonimCreateFileException(String filePath, Exception exception){
		super(exception);
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

}
