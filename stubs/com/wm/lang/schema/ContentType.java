// Stand-in for the integration server's class: the content type of a field.
package com.wm.lang.schema;

public class ContentType
{
    public static final int SIMPLE = 1;

    /** SIMPLE for a simple type. */
    public int getType()
    {
        return 0;
    }
}
