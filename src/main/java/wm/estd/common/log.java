/*
 * Reads the msg, moduleName, logLevel and exception entries from the pipeline and passes them to
 * EstdLog.log, using INFO when no usable level is given.
 */
package wm.estd.common;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.EstdLog;

public final class log
{
	static final log _instance = new log();

	static log _newInstance()
	{
		return new log();
	}

	static log _cast(Object obj)
	{
		return (log) obj;
	}

	public final static void log(IData pipeline) throws ServiceException {
		String msg = ValuesEmulator.getString(pipeline, "msg");
		String moduleName = ValuesEmulator.getString(pipeline, "moduleName");
		String logLevelString = ValuesEmulator.getString(pipeline, "logLevel");
		Object exceptionObject = ValuesEmulator.get(pipeline, "exception");
		
		Throwable exception = null;
		int logLevel = EstdLog.INFO;
		
		try {
			// A null or non-numeric logLevel such as "abc" makes parseInt throw, which leaves INFO
			// in place.
			logLevel = Integer.parseInt(logLevelString);
		} catch (Exception e) {
			// keep the default level
		}
		
		try {
			// A value that is not a Throwable fails the cast, so exception stays null.
			exception = (Throwable)exceptionObject;
		} catch (Exception e) {
			// no exception is logged
		}
		
		EstdLog.log(msg,logLevel,moduleName,exception);
	}

	
}
