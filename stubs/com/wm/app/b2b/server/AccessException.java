// Stand-in for the integration server's class.
package com.wm.app.b2b.server;

public class AccessException extends Exception
{
    public AccessException()
    {
    }

    public AccessException(String message)
    {
        super(message);
    }
}
