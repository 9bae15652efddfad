// Stand-in for the integration server's class: an interned name.
package com.wm.util;

public final class Name
{
    private final String name;

    private Name(String name)
    {
        this.name = name;
    }

    public static Name create(String name)
    {
        // A new object each call, unlike the server's interned Name.
        return name == null ? null : new Name(name);
    }

    public boolean equals(Object other)
    {
        return other instanceof Name && name.equals(((Name) other).name);
    }

    public int hashCode()
    {
        return name.hashCode();
    }

    public String toString()
    {
        return name;
    }
}
