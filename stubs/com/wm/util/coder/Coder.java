// Stand-in for the integration server's class: writes a pipeline in some format.
package com.wm.util.coder;

import com.wm.util.Values;
import java.io.IOException;
import java.io.OutputStream;

public interface Coder
{
    void encode(OutputStream out, Values values) throws IOException;
}
