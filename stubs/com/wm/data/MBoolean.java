// Stand-in for the integration server's class: a boolean as an object.
package com.wm.data;

public class MBoolean
{
    private final boolean value;

    /** "true" (in any case) gives true; pipeline files give their text this way. */
    public MBoolean(String value)
    {
        this.value = Boolean.parseBoolean(value);
    }

    public String toString()
    {
        return String.valueOf(value);
    }
}
