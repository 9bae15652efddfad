// Stand-in for the integration server's class: decodes form fields (a=1&b=2).
package com.wm.app.b2b.server;

import com.wm.util.Values;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class CGIBinCoder
{
    public Values decode(InputStream in, BaseService service) throws IOException
    {
        Values values = new Values();
        String query = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        for (String pair : query.isEmpty() ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            values.put(key, value);
        }
        return values;
    }
}
