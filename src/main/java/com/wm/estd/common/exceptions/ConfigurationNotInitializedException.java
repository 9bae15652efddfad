package com.wm.estd.common.exceptions;

/**
 * The ConfigurationNotInitializedException class extends  the  <code> Exception</code>
 * class to derive a customized exception type which will  be thrown in case of any
 *  configuration loading failure. 
 *
 */
public class ConfigurationNotInitializedException extends Exception {
	
	/**
	 * serialVersionUID of type long
	 */
	private static final long serialVersionUID = 123824158517336799L;
	
	/**
	 * Constructor taking String input
	 * @param theExceptionText
	 *    Exception string
	 */
	public ConfigurationNotInitializedException(String theExceptionText ) {
		// This is a separate class from the one of the same name in the config package. A catch of
		// one does not catch the other.
		super(theExceptionText);
	}
	
	/**
     * Constructor of the class taking a string and a throwable as input.
     * @param theExceptionText
     *        Custom text for exception
     * @param theCause
     *        Serializable Throwable instance.
     */
    public ConfigurationNotInitializedException(String theExceptionText, 
                              Throwable theCause) {
    	// Keeps the cause, so its stack trace is reported with this exception.
    	super(theExceptionText, theCause);
    }

}
