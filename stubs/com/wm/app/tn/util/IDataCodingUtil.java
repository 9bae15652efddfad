// Stand-in for the B2B add-on's class: a document as bytes and back.
package com.wm.app.tn.util;

import com.wm.data.IData;
import com.wm.util.coder.IDataXMLCoder;
import java.io.IOException;

public class IDataCodingUtil
{
    public static byte[] binEncode(IData data) throws IOException
    {
        return new IDataXMLCoder().encodeToBytes(data);
    }

    public static IData binDecode(byte[] bytes) throws IOException
    {
        return new IDataXMLCoder().decodeFromBytes(bytes);
    }
}
