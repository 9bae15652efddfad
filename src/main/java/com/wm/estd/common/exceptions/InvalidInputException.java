package com.wm.estd.common.exceptions;

/** 
 * InvalidInputException is a Runtime exception. It is basically thrown by method when they
 * find runtime inputs that are in an invalid state depending on system specific factors.
 *
 */
public class InvalidInputException extends RuntimeException {
	
	/**
	 * Unchecked, so callers need not declare it. EstdConfig throws it for null arguments.
	 */
	public InvalidInputException (String exceptionText ) {
		super(exceptionText);
	}
	
	/**
	 * serialVersionUID of type long
	 */
	private static final long serialVersionUID = 8399582621747292287L;
	
	/**
     * Constructor of the class taking a string and a throwable as input.
     * @param theExceptionText
     *        Custom text for exception
     * @param theCause
     *        Serializable Throwable instance.
     */
    public InvalidInputException(String theExceptionText,
            Throwable theCause) {
    	// Keeps the cause, so its stack trace is reported with this exception.
    	super(theExceptionText, theCause);
    }
	
	

}
