// Stand-in for the B2B add-on's class: a partner document with its content parts.
package com.wm.app.tn.doc;

import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;
import com.wm.util.coder.IDataCodable;
import java.util.ArrayList;
import java.util.List;

/**
 * The document's fields are entries of this document, so it travels in a pipeline as it is. As a
 * coded document it also carries ContentParts (records of PartName, MimeType, Content) and Errors.
 */
public class BizDocEnvelope extends Values implements IDataCodable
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

    /** Drops the parts, before the store fills them in from its table. */
    public void clearContentParts()
    {
        parts.clear();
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

    public IData getIData()
    {
        Values data = new Values();
        data.copyFrom(this);
        if (!parts.isEmpty()) {
            IData[] coded = new IData[parts.size()];
            for (int i = 0; i < coded.length; i++) {
                BizDocContentPart part = parts.get(i);
                coded[i] = new Values(new Object[][] {{"PartName", part.getPartName()},
                    {"MimeType", part.getMimeType()}, {"Content", part.getBytes()}});
            }
            data.put("ContentParts", coded);
        }
        if (!errors.isEmpty()) {
            data.put("Errors", getErrors());
        }
        return data;
    }

    public void setIData(IData data)
    {
        IDataCursor cursor = data.getCursor();
        while (cursor.next()) {
            Object value = cursor.getValue();
            if ("ContentParts".equals(cursor.getKey()) && value instanceof IData[]) {
                for (IData part : (IData[]) value) {
                    Values p = Values.use(part);
                    addContentPart(p.getString("PartName"), p.getString("MimeType"), (byte[]) p.get("Content"), -1);
                }
            } else if ("Errors".equals(cursor.getKey()) && value instanceof IData[]) {
                for (IData error : (IData[]) value) {
                    ActivityLogEntry entry = new ActivityLogEntry();
                    entry.copyFrom(error);
                    addError(entry);
                }
            } else {
                add(cursor.getKey(), value);
            }
        }
    }
}
