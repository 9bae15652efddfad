// Stand-in for the integration server's class: Base64 on bytes.
package com.wm.util;

public class Base64
{
    /** No input (null) gives empty output. */
    public static byte[] encode(byte[] bytes)
    {
        return bytes == null ? new byte[0] : java.util.Base64.getEncoder().encode(bytes);
    }

    public static byte[] decode(byte[] bytes)
    {
        return java.util.Base64.getMimeDecoder().decode(bytes);
    }
}
