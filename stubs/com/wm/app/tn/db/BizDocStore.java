// Stand-in for the B2B add-on's class: the store of documents.
package com.wm.app.tn.db;

import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;

public class BizDocStore
{
    public static BizDocEnvelope getDocument(String id, boolean withContent, Object a, Object b)
    {
        throw new UnsupportedOperationException("the document store is not in this stand-in yet");
    }

    public static void insertContentPart(String docId, BizDocContentPart part)
    {
        throw new UnsupportedOperationException("the document store is not in this stand-in yet");
    }

    public static void changeStatus(BizDocEnvelope doc, String systemStatus, String userStatus)
    {
        throw new UnsupportedOperationException("the document store is not in this stand-in yet");
    }
}
