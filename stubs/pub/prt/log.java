// Stand-in for the integration server's pub.prt.log services (Java services of the folder pub.prt.log).
package pub.prt;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.err.ActivityLog;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.util.JournalLogger;

public final class log
{
    /**
     * Adds an entry of type EntryType (Error, Warning or Message, any case; default Message) with
     * BriefMessage and FullMessage to the activity log, and writes it to the server log (errors at
     * level 1, warnings at 2, messages at 4).
     */
    public static void logActivityMessages(IData pipeline) throws ServiceException
    {
        String type = ValuesEmulator.getString(pipeline, "EntryType");
        String brief = ValuesEmulator.getString(pipeline, "BriefMessage");
        String full = ValuesEmulator.getString(pipeline, "FullMessage");
        if (brief == null && full == null) {
            throw new ServiceException("BriefMessage and FullMessage are both missing");
        }
        type = type == null ? "Message" : type.substring(0, 1).toUpperCase() + type.substring(1).toLowerCase();
        ActivityLogEntry entry = new ActivityLogEntry();
        entry.put("EntryType", type);
        entry.put("BriefMessage", brief == null ? full : brief);
        entry.put("FullMessage", full == null ? brief : full);
        ActivityLog.add(entry);
        int level = type.equals("Error") ? 1 : type.equals("Warning") ? 2 : 4;
        JournalLogger.log(9999, 0, level, "Activity log: " + type + ": " + entry.getString("FullMessage"));
    }
}
