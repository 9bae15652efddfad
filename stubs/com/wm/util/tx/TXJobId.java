// Stand-in for the integration server's class: unique job ids.
package com.wm.util.tx;

import java.util.UUID;

public class TXJobId
{
    /** A new unique id, 32 hexadecimal digits. */
    public static String get()
    {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
