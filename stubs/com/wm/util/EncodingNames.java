// Stand-in for the integration server's class: maps encoding names to Java's.
package com.wm.util;

import java.nio.charset.Charset;

public class EncodingNames
{
    /** Java's name of the encoding, or the name unchanged when Java does not know it. */
    public static String getJavaName(String name)
    {
        try {
            return name == null ? null : Charset.forName(name).name();
        } catch (IllegalArgumentException e) {
            return name;
        }
    }
}
