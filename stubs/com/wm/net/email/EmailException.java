// Stand-in for the integration server's class.
package com.wm.net.email;

public class EmailException extends Exception
{
    public EmailException()
    {
    }

    public EmailException(String message)
    {
        super(message);
    }
}
