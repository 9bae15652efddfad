// Stand-in for the integration server's class.
package com.wm.util.coder;

public class InvalidDatatypeException extends java.io.IOException
{
    public InvalidDatatypeException()
    {
    }

    public InvalidDatatypeException(String message)
    {
        super(message);
    }
}
