// Stand-in for the integration server's class: string helpers.
package com.wm.util;

public class Strings
{
    public static String cat(String... parts)
    {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
