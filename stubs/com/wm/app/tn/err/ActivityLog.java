// Stand-in for the B2B add-on's activity log, kept in memory.
package com.wm.app.tn.err;

import java.util.ArrayList;
import java.util.List;

public class ActivityLog
{
    private static final List<ActivityLogEntry> ENTRIES = new ArrayList<>();

    public static synchronized void add(ActivityLogEntry entry)
    {
        ENTRIES.add(entry);
    }

    /** The entries logged so far, oldest first. */
    public static synchronized ActivityLogEntry[] getEntries()
    {
        return ENTRIES.toArray(new ActivityLogEntry[0]);
    }
}
