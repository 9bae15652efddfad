package com.wm.estd.common.log;

import com.wm.estd.common.EstdThread;
import com.wm.util.JournalLogger;

/**
 * This class provides a centralized point for doing various logging 
 * actions in eStandards APIs. It uses the JournalLogger of webMethods
 * products for this purpose. It provides a common and configurable
 * severity based logging
 *
 */
public final class EstdLog
{
	/* Various Severity Levels. "Critical" is the more severe than "Error" 
	 * and so on. See the log method for more details
	 */
	public static final int CRITICAL = 0;
	public static final int ERROR = 1;
	public static final int WARNING = 2;
	public static final int INFO = 3;
	public static final int DEBUG = 8;
	public static final int VERBOSE1 = 5;
	public static final int VERBOSE2 = 6;
	public static final int VERBOSE3 = 7;
	public static final int VERBOSE4 = 8;
	public static final int VERBOSE5 = 9;
	public static final int VERBOSE6 = 10;
	public static final int VERBOSE7 = 11;
	public static final int VERBOSE8 = 12;
	public static final int VERBOSE9 = 13;
	public static final int VERBOSE10 = 14;

	/**
	 * DEBUG_LOW_LEVEL (4) sits between INFO and VERBOSE1. QueueThread logs element failures at
	 * this level.
	 */
	public static final int DEBUG_LOW_LEVEL = 4;
	
	/**
	 * Default level for the 'methodStart' and 'methodEnd' entries and for
	 * log calls that do not specify a level.
	 */
	public static final int DEFAULT_LOG_LEVEL = VERBOSE1;

	/**
	 * Shown in angle brackets as the line prefix whenever the module name given is null or only
	 * whitespace.
	 */
	public static final String DEFAULT_MODULE_NAME = "eStandards Module";
	
	/**
	 * Logs information to the JournalLogger. This string will be prefixed 
	 * by Module name and thread metadata. 
	 * 
	 * @param aMsg Actual message to log 
	 * @param aDebugLevel The level the message needs to be logged at. 
	 * 			Should be one of fields of this class that range from
	 * 			EstdLog.CRITICAL to EstdLog.VERBOSE10
	 * @param aModuleName Module name of standards implementation ie
	 * 			WmRosettaNet, EDI etc. If this string is not provided, it
	 * 			will default to EstdLog.DEFAULT_MODULE_NAME
	 */
	public static void log (String aMsg, int aDebugLevel, String aModuleName)
	{
		// Every public method calls logToJournalLogger directly, with no frame in between.
		// getCaller(3) relies on that depth to report the code that called EstdLog. Routing these
		// calls through another helper would make the log name the helper instead.
		logToJournalLogger(aMsg, aDebugLevel, aModuleName, null);
	}

	/**
	 * Has the same functionality as the three argument method except that this
	 * version takes only the message and writes it out to the log at
	 * the default VERBOSE1 level with the default module name
	 */
	public static void log (String aMsg)
	{
		logToJournalLogger(aMsg, DEFAULT_LOG_LEVEL, null, null);
	}

	/**
	 * Has the same functionality as the three argument method except that this
	 * version takes only two argument and writes it out to the log at
	 * the default VERBOSE1 level with a module name passed as the second argument.
	 */
	public static void log (String aMsg, String aModuleName)
	{
		logToJournalLogger(aMsg, DEFAULT_LOG_LEVEL, aModuleName, null);
	}
	
	/**
	 * Logs Exception information and a message to the JournalLogger. 
	 * This string will be prefixed by Module name and thread metadata. 
	 * 
	 * @param aMsg Actual message to log 
	 * @param aDebugLevel The level the message needs to be logged at. 
	 * 			Should be one of fields of this class that range from
	 * 			EstdLog.CRITICAL to EstdLog.VERBOSE10
	 * @param aModuleName Module name of standards implementation ie
	 * 			WmRosettaNet, EDI etc. If this string is not provided, it
	 * 			will default to EstdLog.DEFAULT_MODULE_NAME
	 * @param aException Exception that needs to be logged.
	 */
	public static void log (String aMsg, int aDebugLevel, String aModuleName, Throwable aException)
	{
		logToJournalLogger(aMsg, aDebugLevel, aModuleName, aException);
	}
	
	/**
	 * Marks the start of a method. Writes to the log
	 * 'Entering the method'. Defaults the log level to VERBOSE1 and to 
	 * DEFAULT_MODULE_NAME
	 */
	public static void methodStart()
	{
		String msg = "Entering the method";

		logToJournalLogger(msg, DEFAULT_LOG_LEVEL, null, null);
	}
	/**
	 * Marks the start of a method and logs the parameters with which
	 * the method is entered. Writes to the log
	 * 'Entering the method with following parameters : '. Defaults the 
	 * log level to VERBOSE1 and to DEFAULT_MODULE_NAME
	 *  
	 * @param aParameters Parameters with which the method is entered
	 */
	public static void methodStart(Object[] aParameters)
	{
		// A null array prints nothing after the colon. See displayObject for the list format.
		String msg = "Entering the method with following parameters : "+ displayObject(aParameters);

		logToJournalLogger(msg, DEFAULT_LOG_LEVEL, null, null);
	}

	/**
	 * Marks the start of a method and logs the parameters with which
	 * the method is entered. Writes to the log
	 * 'Entering the method with following parameters : '. This log entry is
	 * logged to the Module name passed in second parameter
	 * Defaults the log level to VERBOSE1 
	 *  
	 * @param aParameters Parameters with which the method is entered
	 * @param aModuleName Module name of standards implementation ie
	 * 			WmRosettaNet, EDI etc. If this string is not provided, it
	 * 			will default to EstdLog.DEFAULT_MODULE_NAME
	 */
	public static void methodStart(Object[] aParameters, String aModuleName)
	{
		String msg = "Entering the method with following parameters : "+ displayObject(aParameters);

		logToJournalLogger(msg, DEFAULT_LOG_LEVEL, aModuleName, null);
	}

	/**
	 * Marks the start of a method and logs the parameters with which
	 * the method is entered. Writes to the log
	 * 'Entering the method with following parameters : '. This log entry
	 * is logged at the log level specified in third parameter and 
	 * to the Module name passed in second parameter
	 *  
	 * @param aParameters Parameters with which the method is entered
	 * @param aModuleName Module name of standards implementation ie
	 * 			WmRosettaNet, EDI etc. If this string is not provided, it
	 * 			will default to EstdLog.DEFAULT_MODULE_NAME
	 * @param aDebugLevel The level the message needs to be logged at. 
	 * 			Should be one of fields of this class that range from
	 * 			EstdLog.CRITICAL to EstdLog.VERBOSE10
	 */
	public static void methodStart(Object[] aParameters, String aModuleName, int aDebugLevel)
	{
		String msg = "Entering the method with following parameters : "+ displayObject(aParameters);

		logToJournalLogger(msg, aDebugLevel, aModuleName, null);
	}

	/**
	 * Marks the start of a method. Writes to the log
	 * 'Entering the method' with the given module name and at the given
	 * level
	 * 
	 * @param aModuleName Module name of standards implementation ie
	 * 			WmRosettaNet, EDI etc. If this string is not provided, it
	 * 			will default to EstdLog.DEFAULT_MODULE_NAME
	 * @param aDebugLevel The level the message needs to be logged at. 
	 * 			Should be one of fields of this class that range from
	 * 			EstdLog.CRITICAL to EstdLog.VERBOSE10
	 * 
	 */
	public static void methodStart(String aModuleName, int aDebugLevel)
	{
		String msg = "Entering the method";

		logToJournalLogger(msg, aDebugLevel, aModuleName, null);
	}
	
	/**
	 * Marks the end of a method. Writes to the log
	 * 'Exiting the method'. Defaults the log level to VERBOSE1 and to 
	 * DEFAULT_MODULE_NAME
	 */
	public static void methodEnd()
	{
		String msg = "Exiting the method";

		logToJournalLogger(msg, DEFAULT_LOG_LEVEL, null, null);
	}

	/**
	 * Marks the end of a method. Writes to the log
	 * 'Exiting the method' to the given module. Defaults the log level 
	 * to VERBOSE1
	 */
	public static void methodEnd(String aModuleName)
	{
		String msg = "Exiting the method";

		logToJournalLogger(msg, DEFAULT_LOG_LEVEL, aModuleName, null);
	}
	
	/**
	 * Marks the end of a method. Writes to the log
	 * 'Exiting the method' with the given module name and at the given
	 * level
	 */
	public static void methodEnd(String aModuleName, int aDebugLevel)
	{
		String msg = "Exiting the method";

		logToJournalLogger(msg, aDebugLevel, aModuleName, null);
	}
	
	/**
	 * Marks that a method is exiting and also logs the value being returned 
	 * from the method. Writes to the log in the format
	 * 'Exiting the method with following return value ' return-value
	 * This log is written with the VERBOSE1 level to DEFAULT_MODULE_NAME  
	 * module
	 * 
	 * @param aReturnValue Return value with which the method is existing
	 */
	public static void methodEnd(Object aReturnValue)
	{
		// aReturnValue must not be null, because toString() on null throws NullPointerException
		// before anything is logged. The same holds for the two overloads below.
		String msg = "Exiting the method with following return value " + aReturnValue.toString();

		// The module is passed explicitly here, while the other one-argument forms pass null. Both
		// produce the same "<eStandards Module>" prefix.
		logToJournalLogger(msg, DEFAULT_LOG_LEVEL, DEFAULT_MODULE_NAME, null);
	}

	/**
	 * Marks that a method is exiting and also logs the value being returned 
	 * from the method. Writes to the log in the format
	 * 'Exiting the method with following return value ' return-value
	 * This log is written with the VERBOSE1 level to aModuleName module
	 * 
	 * @param aReturnValue Return value with which the method is existing
	 * @param aModuleName Module name of standards implementation ie
	 * 			WmRosettaNet, EDI etc. If this string is not provided, it
	 * 			will default to EstdLog.DEFAULT_MODULE_NAME
	 */
	public static void methodEnd(Object aReturnValue, String aModuleName)
	{
		String msg = "Exiting the method with following return value " + aReturnValue.toString();

		logToJournalLogger(msg, DEFAULT_LOG_LEVEL, aModuleName, null);
	}
	
	/**
	 * Marks that a method is exiting and also logs the value being returned 
	 * from the method. Writes to the log in the format
	 * 'Exiting the method with following return value ' return-value
	 * This log is written with the aDebugLevel level to aModuleName module
	 * 
	 * @param aReturnValue Return value with which the method is existing
	 * @param aModuleName Module name of standards implementation ie
	 * 			WmRosettaNet, EDI etc. If this string is not provided, it
	 * 			will default to EstdLog.DEFAULT_MODULE_NAME
	 * @param aDebugLevel The level the message needs to be logged at. 
	 * 			Should be one of fields of this class that range from
	 * 			EstdLog.CRITICAL to EstdLog.VERBOSE10
	 */
	public static void methodEnd(Object aReturnValue, String aModuleName, int aDebugLevel)
	{
		String msg = "Exiting the method with following return value " + aReturnValue.toString();

		logToJournalLogger(msg, aDebugLevel, aModuleName, null);
	}
	
	/**
	 * Log this message in the journal logger. Levels below 0 are
	 * not logged.
	 * 
	 * @see com.wm.estd.common.log.EstdLog#getCaller
	 * 
	 * @param aMsg Message to be passed to the journal logger
	 * @param aDebugLevel The log level to which this entry needs to be written
	 * @param aModuleName The module name to which this log entry needs to be 
	 * 			written
	 * @param aException If present, this would be the exception object that has
	 * 			to be displayed
	 */
	private static void logToJournalLogger(String aMsg, int aDebugLevel, 
										String aModuleName, Throwable aException) 
	{
		// The final text has the form "<module> threadId:class.method:line: message", e.g.
		// "<WmRosettaNet> T1:com.x.Foo.bar:42: Exiting the method".
		StringBuilder message = new StringBuilder("");
		
		// The level test comes first, so dropped entries also skip the stack capture in getCaller.
		if(aDebugLevel < 0)
			return;
		
		// Include Module Name and Thread MetaData in the log message
		if(null == aModuleName || aModuleName.trim().equals(""))
			aMsg = message.append("<")
						.append(DEFAULT_MODULE_NAME).append("> ")
						.append(getCaller(3)).append(" ")
						.append(aMsg).toString();
		else
			aMsg = message.append("<")
						.append(aModuleName).append("> ")
						.append(getCaller(3)).append(" ")
						.append(aMsg).toString();
		
		// The exception overload is used only when a Throwable was given. The first two arguments
		// are the same fixed values that IpLog passes.
		if(null == aException)
			JournalLogger.log(9999, 0, aDebugLevel, aMsg);
		else
			JournalLogger.log(9999, 0, aDebugLevel, aException, aMsg);
	}
	
	
	/**
	 * Retrieves the caller details such as the thread id, class name, method name
	 * and line number.
	 * 
	 * @param aLevel - Index of the stack frame to inspect
	 * @return The String representing the caller details.
	 */
	private static String getCaller(int aLevel)
	{
		// Frame 0 is getCaller, 1 is logToJournalLogger, 2 is the public EstdLog method and 3 is
		// its caller. A new Exception is built for every entry that passes the level test, so each
		// one pays for a full stack capture.
		StackTraceElement stackTraceElement = new Exception().getStackTrace()[aLevel];
		String threadId = "";
		try
		{
			// Any exception from the lookup is ignored and leaves the id as an empty string. Only
			// a null result falls back to the Java thread name.
			threadId = EstdThread.getThreadUniqueId(true);
		}
		catch(Exception e){}
		if(threadId == null) threadId = Thread.currentThread().getName();
		StringBuilder callerDetails = new StringBuilder(threadId);		
		callerDetails.append(":")
					.append(stackTraceElement.getClassName())
					.append(".")
					.append(stackTraceElement.getMethodName())
					.append(":")
					.append(stackTraceElement.getLineNumber())
					.append(":");
		return callerDetails + "";
	}

	/**
	 * Create a string from all the parameters in parameters object.
	 * Each parameter except the last is followed by ', ' and the last
	 * one is preceded by ' & '.
	 * 
	 * @param aParameters - Parameters passed to a method
	 * @return String list of all parameters
	 */
	private static String displayObject(Object[] aParameters)
	{
		// Examples: {"a","b","c"} gives "a, b,  & c", with two spaces because the last item's " &
		// " follows the previous ", ". {"x"} gives " & x", and null or an empty array gives "".
		// Elements go through StringBuilder.append(Object), so a null element prints as "null".
		StringBuilder strBldr = new StringBuilder();

		if(null != aParameters)
		{
			for (int i = 0; i < aParameters.length ; i++)
			{
				if(i < aParameters.length -1  )
					strBldr.append(aParameters[i]).append(", ");
				else
					strBldr.append(" & ").append(aParameters[i]);
			}
		}
		
		return strBldr.toString();
	}
}
