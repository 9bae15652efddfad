// Stand-in for the integration server's class: turns a request body of one content type into a
// pipeline, and a pipeline into a response body.
package com.wm.app.b2b.server;

import com.wm.util.Values;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ContentHandler
{
    String getContentType();

    Values getInputValues(InputStream in, InvokeState state) throws IOException;

    void putOutputValues(OutputStream out, Values values, InvokeState state) throws IOException;
}
