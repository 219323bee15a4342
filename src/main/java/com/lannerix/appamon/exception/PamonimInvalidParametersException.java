package com.lannerix.appamon.exception;

/**
 * Used in cases of invalid parameters
 * 
 *
 */
public class PamonimInvalidParametersException extends PamonimException{

	String msg;

	public PamonimInvalidParametersException(String msg){

		this.msg = msg;

	}	

	/**
	 * Overridden because the message is kept here, not passed to the superclass.
	 */
	@Override
	public String getMessage() {
		return msg;
	}

}
