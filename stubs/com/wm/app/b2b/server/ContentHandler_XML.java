// Stand-in for the integration server's class: the content handler of text/xml.
package com.wm.app.b2b.server;

import com.wm.util.Values;
import com.wm.util.coder.IDataXMLCoder;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Bodies are pipelines in the XML coder's format. */
public class ContentHandler_XML implements ContentHandler
{
    public String getContentType()
    {
        return "text/xml";
    }

    public Values getInputValues(InputStream in, InvokeState state) throws IOException
    {
        return Values.use(new IDataXMLCoder().decode(in));
    }

    public void putOutputValues(OutputStream out, Values values, InvokeState state) throws IOException
    {
        new IDataXMLCoder().encode(out, values);
    }
}
