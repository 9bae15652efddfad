package com.wm.estd.common.exceptions;

/**
 * The EstdConfigException class extends  the  <code> Exception</code>
 * class to derive a customized exception type which will  be thrown in case of any
 *  configuration loading failure. 
 *
 */
public class EstdConfigException extends Exception {
	
	/**
	 * serialVersionUID of type long
	 */
	private static final long serialVersionUID = 8399582621747292287L;
	
	/**
	 * Constructor taking String input
	 * @param theExceptionText
	 *    Exception string
	 */
	public EstdConfigException(String theExceptionText ) {
		// This is a separate class from EstdConfigException in the config package, and catch
		// clauses do not match across the two.
		super(theExceptionText);
	}
	
	/**
     * Constructor of the class taking a string and a throwable as input.
     * @param theExceptionText
     *        Custom text for exception
     * @param theCause
     *        Serializable Throwable instance.
     */
    public EstdConfigException(String theExceptionText,
            Throwable theCause) {
    	// Keeps the cause, so its stack trace is reported with this exception.
    	super(theExceptionText, theCause);
    }

}
