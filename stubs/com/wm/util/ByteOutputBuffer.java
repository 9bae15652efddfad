// Stand-in for the integration server's class: a growing byte buffer, written and then read.
package com.wm.util;

import java.io.ByteArrayOutputStream;

public class ByteOutputBuffer extends ByteArrayOutputStream
{
    private int readPos;

    /** The next byte written and not yet read, or -1. */
    public synchronized int read()
    {
        return readPos < count ? buf[readPos++] & 0xff : -1;
    }
}
