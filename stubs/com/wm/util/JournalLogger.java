// Stand-in for the integration server's class: the server log.
package com.wm.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One line per entry with its level, appended to logs/server.log of the server home (and echoed to
 * standard error). Lines above the level of the setting watt.debug.level (default 4) are dropped.
 */
public class JournalLogger
{
    public static final String LOG_FILE = "logs/server.log";

    public static void log(int msgId, int facility, int level, String msg)
    {
        write(level, msg);
    }

    public static void log(int msgId, int facility, int level, Throwable t, String msg)
    {
        StringWriter trace = new StringWriter();
        if (t != null) {
            t.printStackTrace(new PrintWriter(trace));
        }
        write(level, msg + (t == null ? "" : System.lineSeparator() + trace.toString().trim()));
    }

    public static void log(int msgId, int facility)
    {
        write(3, "message " + msgId);
    }

    public static void log(int msgId, int facility, int level)
    {
        write(level, "message " + msgId);
    }

    public static void log(int msgId, int facility, String arg)
    {
        write(3, "message " + msgId + ": " + arg);
    }

    public static void log(int msgId, int facility, int level, String arg1, String arg2)
    {
        write(level, "message " + msgId + ": " + arg1 + " " + arg2);
    }

    private static synchronized void write(int level, String msg)
    {
        if (level > Integer.parseInt(Config.getProperty("4", "watt.debug.level").trim())) {
            return;
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " [" + level + "] " + msg;
        System.err.println(line);
        new java.io.File("logs").mkdirs();
        try (FileWriter out = new FileWriter(LOG_FILE, true)) {
            out.write(line + System.lineSeparator());
        } catch (IOException e) {
            System.err.println("server log not written: " + e);
        }
    }
}
