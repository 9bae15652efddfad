/*
 * Forwards messages to JournalLogger. Levels at DEBUG (4) or above pass through unchanged, and
 * lower ones are shifted down by one, never below 0. Overloads without a level use DEBUG_LEVEL
 * (5), and the cid overloads prefix the message with "CID <cid>: ".
 */
package com.wm.estd.common.log;

import com.wm.util.JournalLogger;

/**
 * Simple logger writing to the JournalLogger. Levels below DEBUG
 * are lowered by one before being logged.
 * 
 */
public final class IpLog
{
	static final int DEBUG_LEVEL = 5;
    public static final int DEBUG = 4;
    
	public static void log(String str, int priority)
	{
	    if (priority >= DEBUG)
	    {
            JournalLogger.log(9999, 0, priority, str);
	    }
        else
        {
            JournalLogger.log(9999, 0, getAdjustedLevel(priority), str);
        }
	}

	public static void log(String str)
	{
		log(str, DEBUG_LEVEL);
	}

	public static void log(String cid, String str)
	{
		log("CID " + cid + ": " + str, DEBUG_LEVEL);
	}

	public static void log(String cid, String str, int priority)
	{
		// A null cid becomes empty, giving "CID : ". The two-argument form would print "null"
		// instead.
		if (cid == null) cid = "";
		log("CID " + cid + ": " + str, priority);
	}

    public static void log(int lvl, java.lang.Throwable t, String msg)
    {
        if (lvl >= DEBUG)
        {
            JournalLogger.log(9999, 0, lvl, t, msg);
        }
        else
        {
            JournalLogger.log(9999, 0, getAdjustedLevel(lvl), t, msg);
        }
    }
    /**
     * For example, 3 becomes 2, 1 becomes 0, and 0 or any negative level becomes 0.
     */
    public static int getAdjustedLevel(int level)
    {
        int adjustedLevel = level -1;
        if (adjustedLevel < 0) return 0;
        return adjustedLevel;
    }
	public static void print(Object o)
	{
		System.out.println(o);
	}

}
