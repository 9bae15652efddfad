package com.wm.estd.common;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ServerThread;
import com.wm.estd.common.log.EstdLog;

public class EstdThread extends ServerThread {
	
	private static final String ESTD_THREAD_ID_KEY = "ESTD_THREAD_ID_KEY";
	
	private static long lastKey = 0;

	private static synchronized String createAUniqueKey()
	{
		// The id is "Estd_" followed by the current millisecond clock value, or by one more than
		// the last id's value when the clock has not moved past it, so no two ids are the same.
		lastKey = Math.max(System.currentTimeMillis(), lastKey + 1);
		return "Estd_"+lastKey;
	}

	public static String getThreadUniqueId() {
		EstdLog.methodStart(null);
		String result =  getThreadUniqueId(true);
		EstdLog.methodEnd((Object) result);
		return result;
	}
	
	public static String getThreadUniqueId(boolean createIfNotPresent)
	{
		String result = null;
		try{
			InvokeState invokeState = InvokeState.getCurrentState();
			if( invokeState != null )
			{
				// The id is kept in the private data of the current invoke state, not in a Java
				// thread-local.
				result = (String)invokeState.getPrivateData(ESTD_THREAD_ID_KEY);
				if( result == null && createIfNotPresent )
				{
					result = createAUniqueKey();
					// The new id is stored right away, so later calls under the same invoke state
					// return it instead of creating another.
					setThreadUniqueId( result );
				}
			}

		} catch (Exception e) {
			// Errors are logged and swallowed, so callers get null or whatever was read before the
			// failure.
			EstdLog.log("Error while getting Thread id", EstdLog.DEBUG_LOW_LEVEL, "", e);
		}
		return result;
	}
	
	public static void setThreadUniqueId(String threadId)
	{

		try{
			InvokeState invokeState = InvokeState.getCurrentState();
			if( invokeState != null )
			{
				invokeState.setPrivateData( ESTD_THREAD_ID_KEY, threadId );
			}

		} catch (Exception e) {
			EstdLog.log("Error while getting Thread id", EstdLog.DEBUG_LOW_LEVEL, "", e);
		}
		
		
	}
	
	
	/**
	 * Creates a new EstdThread object.
	 *
	 * @param target
	 */
	public EstdThread(Runnable target) {
		super(target);
		// This runs on the constructing thread, so the new thread is handed that thread's current
		// invoke state, which may be null.
		InvokeState invokeState = InvokeState.getCurrentState();
		setInvokeState( invokeState );
	}
}
