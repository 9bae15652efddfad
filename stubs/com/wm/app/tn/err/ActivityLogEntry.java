// Stand-in for the B2B add-on's class: an entry of its activity log.
package com.wm.app.tn.err;

import com.wm.util.Values;

/** The entry's fields are entries of this document (EntryType, BriefMessage, FullMessage, RelatedDocID). */
public class ActivityLogEntry extends Values
{
    public static ActivityLogEntry createError(String brief, String full)
    {
        ActivityLogEntry entry = new ActivityLogEntry();
        entry.put("EntryType", "Error");
        entry.put("BriefMessage", brief);
        entry.put("FullMessage", full);
        return entry;
    }

    public void setRelatedDocId(String id)
    {
        put("RelatedDocID", id);
    }
}
