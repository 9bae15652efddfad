// Stand-in for the integration server's class.
package com.wm.app.tn.doc;

public class BizDocTypeException extends Exception
{
    public BizDocTypeException()
    {
    }

    public BizDocTypeException(String message)
    {
        super(message);
    }
}
