// Stand-in for the integration server's class: fills an output template with pipeline values.
package com.wm.util.template;

import com.wm.util.Values;
import com.wm.util.coder.Coder;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class Reporter implements Coder
{
    private final File template;

    public Reporter(String name, File dir)
    {
        this.template = new File(dir, name);
    }

    public void encode(OutputStream out, Values values) throws IOException
    {
        throw new UnsupportedOperationException("templates are not in this stand-in yet: " + template);
    }
}
