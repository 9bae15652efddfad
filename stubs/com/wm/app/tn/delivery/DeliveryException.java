// Stand-in for the integration server's class.
package com.wm.app.tn.delivery;

public class DeliveryException extends Exception
{
    public DeliveryException()
    {
    }

    public DeliveryException(String message)
    {
        super(message);
    }
}
