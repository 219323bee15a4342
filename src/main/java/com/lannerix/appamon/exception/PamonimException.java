package com.lannerix.appamon.exception;

public class PamonimException extends Exception{
	
	String errorInFileName;
	
	public PamonimException(){
		super();
	}
	
	/**
	 * Creates a PamonimException.
	 * Pass the underlying exception.
	 * 
	 * @param exception occurred.
	 */
	public PamonimException(Throwable exception){
		super(exception);
	}

	/**
	 * Creates a PamonimException
	 * 
	 * @param errorInFileName file name in which the error occurred (null value represents app general error).
	 */
	public PamonimException(String errorInFileName){
		this.errorInFileName = errorInFileName;
	}

	/**
	 * Creates a PamonimException.
	 * Passes the underlying exception upwards the call stack and holds the name of the file that caused the error. 
	 * 
	 * @param exception occurred.
	 * @param errorInFileName file name in which the error occurred (null value represents app general error).
	 */
	public PamonimException(Throwable exception, String errorInFileName){
		super(exception);
		this.errorInFileName = errorInFileName;
	}

	public String getErrorInFileName(){
		return errorInFileName;
	}

	public void setErrorInFileName(String errorInFileName) {
		this.errorInFileName = errorInFileName;
	}

}
