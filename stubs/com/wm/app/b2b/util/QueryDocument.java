// Stand-in for the integration server's class: helpers of the XML query services.
package com.wm.app.b2b.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;

public class QueryDocument
{
    /** The prefix/URI declarations given as an IData (prefix → URI), or none. */
    public static IData createNsDecls(Object nsDecls, String serviceName)
    {
        Values decls = new Values();
        if (nsDecls instanceof IData) {
            IDataCursor cursor = ((IData) nsDecls).getCursor();
            while (cursor.next()) {
                decls.put(cursor.getKey(), String.valueOf(cursor.getValue()));
            }
        }
        return decls;
    }
}
