// Stand-in for the integration server's class: binds an XML document to a document (IData).
// It hands on to this package's own, fuller DocumentToRecordService.
package com.wm.app.b2b.services;

import com.wm.data.IData;
import com.wm.lang.widl.WattReferenceException;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;

public class DocumentToRecordService
{
    private final com.wm.estd.common.util.DocumentToRecordService binder;

    /** The pipeline holds the binding options (makeArrays, arrays, documents, recordName, ...). */
    public DocumentToRecordService(IData options, boolean unused)
    {
        binder = new com.wm.estd.common.util.DocumentToRecordService(options);
    }

    public Object bind(Node node) throws WMDocumentException, WattReferenceException
    {
        return binder.bind(node);
    }
}
