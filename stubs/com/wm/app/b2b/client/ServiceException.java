// Stand-in for the integration server's class.
package com.wm.app.b2b.client;

public class ServiceException extends Exception
{
    public ServiceException()
    {
    }

    public ServiceException(String message)
    {
        super(message);
    }
}
