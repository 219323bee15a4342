package com.lannerix.appamon.exception;

import java.io.File;

/**
 * used in case of an error during the reading of a file
 * 
 *
 */
public class PamonimReadFileException extends PamonimException{
	
	File file;
	Exception exception;
	
	/**
	 * wraps the passed exception as PamonimException
	 * 
	 * @param file
	 * @param exception
	 */
	public PamonimReadFileException(File file, Exception exception){
		super(exception);
		this.exception = exception;
		this.file = file;
		setErrorInFileName(file.getAbsolutePath());
	}
	
	public File getFile() {
		return file;
	}

}
