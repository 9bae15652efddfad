// Stand-in for the integration server's class.
package com.wm.lang.widl;

public class WattReferenceException extends Exception
{
    public WattReferenceException()
    {
    }

    public WattReferenceException(String message)
    {
        super(message);
    }
}
