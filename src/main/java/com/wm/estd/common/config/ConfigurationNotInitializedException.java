package com.wm.estd.common.config;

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
		// Carries only a message. EstdConfig.getConfig throws this when no configuration is
		// registered under the given module name.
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
    	// Keeps the cause, so its stack trace is reported together with this exception.
    	super(theExceptionText, theCause);
    }

}
