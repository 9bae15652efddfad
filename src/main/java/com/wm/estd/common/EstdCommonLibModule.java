/*
 * Starts the module by registering its configuration under a fixed module and package name,
 * keeping a reference to it, and then creating the shared queue container with a thread count
 * taken from that configuration. Startup runs the registration first. Each failure is logged as
 * critical and not rethrown, so startup goes on. Shutdown stops the container.
 */
package com.wm.estd.common;

import com.wm.estd.common.config.EstdConfig;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.common.queue.QueueContainer;

public class EstdCommonLibModule
{
	private static String MODULE_NAME = "EstdCommonLib";

	private static String PACKAGE_NAME = "WmEstdCommonLib";

	public static void startup()
	{
		creatEestdConfig();
		startQueueContainer();
	}
    /**
     * Reference to the configuration object
     */
    private static EstdConfig config=null;
    /**
     * Registers the configuration of this module and keeps a reference to it
     */
    public static synchronized void creatEestdConfig()
    {
    	try{
    		EstdConfig.addEstdConfig( MODULE_NAME, PACKAGE_NAME );

    		// If either call throws, config keeps its earlier value, null at first, and getConfig
    		// returns that.
    		config = EstdConfig.getConfig( MODULE_NAME );

    	}catch( Exception e ){
    		EstdLog.log("Error while creating the EstdConfig", EstdLog.CRITICAL, MODULE_NAME, e);
    	}
    }
	
	public static synchronized void startQueueContainer()
	{
		// Set before the lookup so that a throwing lookup still creates the container with the
		// default count.
		int noOfThreads = QueueContainer.DEFAULT_QUE_SIZE;
		try{
			noOfThreads = (int) EstdConfig.getLongValue( MODULE_NAME,"estd.queueContainer.noOfThreads", QueueContainer.DEFAULT_QUE_SIZE);
		} catch( Exception e ){
    		EstdLog.log("Error while creating the QueueContainer", EstdLog.CRITICAL, MODULE_NAME, e);
    	}
    
		try{
			QueueContainer.create( noOfThreads );
		} catch( Exception e ){
    		EstdLog.log("Error while creating the QueueContainer", EstdLog.CRITICAL, MODULE_NAME, e);
    	}
	}
	
	public static synchronized void shutDownQueueContainer()
	{
		QueueContainer queContainer = QueueContainer.getDefault();
		// Does nothing when no default container is returned.
		if( queContainer != null )
		{
			queContainer.shutDown();
		}
	}
	
	public static void shutDown()
	{
		shutDownQueueContainer();
	}

	public static EstdConfig getConfig() {
		return config;
	}
}
