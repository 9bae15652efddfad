// Stand-in for the integration server's class: the failure of a service.
package com.wm.app.b2b.server;

public class ServiceException extends Exception
{
    public ServiceException()
    {
    }

    public ServiceException(String message)
    {
        super(message);
    }

    public ServiceException(Throwable cause)
    {
        super(cause == null ? null : cause.toString(), cause);
    }
}
