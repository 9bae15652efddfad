// Stand-in for the integration server's class: the server log.
package com.wm.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * One line per entry with its level, appended to logs/server.log of the server home (and echoed to
 * standard error). Lines above the level of the setting watt.debug.level (default 4) are dropped.
 */
public class JournalLogger
{
    public static final String LOG_FILE = "logs/server.log";

    public static void log(int msgId, int facility, int level, String msg)
    {
        write(level, text(msgId, facility, msg));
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
        write(3, text(msgId, facility));
    }

    public static void log(int msgId, int facility, int level)
    {
        write(level, text(msgId, facility));
    }

    public static void log(int msgId, int facility, String arg)
    {
        write(3, text(msgId, facility, arg));
    }

    public static void log(int msgId, int facility, int level, String arg1, String arg2)
    {
        write(level, text(msgId, facility, arg1, arg2));
    }

    /**
     * Message 9999 is its arguments' text; another is "[facility.msgId]" and its text from
     * MESSAGES with the arguments filled in (or the arguments alone, for a message not listed).
     */
    private static String text(int msgId, int facility, String... args)
    {
        if (msgId == 9999) {
            return String.join(" ", args);
        }
        String text = MESSAGES.get(facility + "." + msgId);
        return "[" + facility + "." + msgId + "] "
            + (text != null ? MessageFormat.format(text, (Object[]) args) : String.join(" ", args));
    }

    /** The texts of the numbered messages, by facility.msgId; 68 is the e-mail listener's. */
    private static final Map<String, String> MESSAGES = Map.of(
        "68.9", "Access denied for user {0} to service {1}",
        "68.10", "Could not decode the message body",
        "68.11", "Could not decode the form fields of the message body",
        "68.12", "No listener key: the message is not processed",
        "68.13", "E-mail transaction failed: {0}",
        "68.14", "Could not read the main body part: {0}",
        "68.15", "Could not read the name or type of a body part: {0}",
        "68.16", "Could not read the header fields of the message: {0}",
        "68.22", "Could not send the reply to {0}",
        "68.25", "Content type {0} is not supported (service {1})");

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
