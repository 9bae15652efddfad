package com.wm.estd.common.virtualObjects;

/**
 * Any exceptions specific to Virtual Objects will be used to throw
 *
 */

public class VirtualObjectException extends Exception {
	/**
	 * Fixed so that serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 8209592443112638230L;

	/**
	 * Constructor which take error message parameter
	 * @param errorMessage The error message to include in exception, rarely used
	 */
	public VirtualObjectException(String errorMessage) {
		super(errorMessage);
	}

	/**
	 * Constructor which takes nested exception, so that the  stack trace can be seen  original exception
	 * @param theExceptionText The error message to include in exception, rarely used
	 * @param theCause The original exception which caused for throwing this one here
	 */
	public VirtualObjectException(String theExceptionText, Throwable theCause) {
		// The cause is chained so that the original stack trace stays visible.
		super(theExceptionText, theCause);
    }
}
