// Stand-in for the B2B add-on's class: a partner document with its content parts.
package com.wm.app.tn.doc;

import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.util.Values;
import java.util.ArrayList;
import java.util.List;

/** The document's fields are entries of this document, so it travels in a pipeline as it is. */
public class BizDocEnvelope extends Values
{
    private final List<BizDocContentPart> parts = new ArrayList<>();
    private final List<ActivityLogEntry> errors = new ArrayList<>();
    private boolean persisted;

    public BizDocContentPart[] getContentParts()
    {
        return parts.toArray(new BizDocContentPart[0]);
    }

    public BizDocContentPart addContentPart(String name, String mimeType, byte[] bytes, int index)
    {
        BizDocContentPart part = new BizDocContentPart(name, mimeType, bytes);
        parts.add(index < 0 ? parts.size() : index, part);
        return part;
    }

    public void replaceContentPart(String name, BizDocContentPart part)
    {
        for (int i = 0; i < parts.size(); i++) {
            if (parts.get(i).getPartName().equals(name)) {
                parts.set(i, part);
            }
        }
    }

    public void addError(ActivityLogEntry entry)
    {
        errors.add(entry);
    }

    public ActivityLogEntry[] getErrors()
    {
        return errors.toArray(new ActivityLogEntry[0]);
    }

    /** True once the document is saved in the store. */
    public boolean isPersisted()
    {
        return persisted;
    }

    public void setPersisted(boolean persisted)
    {
        this.persisted = persisted;
    }

    public String getInternalId()
    {
        return getString("InternalID");
    }

    public String getOriginalSenderId()
    {
        return getString("OriginalSenderID");
    }

    public String getOriginalReceiverId()
    {
        return getString("OriginalReceiverID");
    }
}
