// Stand-in for the integration server's class.
package com.wm.lang.xml;

public class WMDocumentException extends Exception
{
    public WMDocumentException()
    {
    }

    public WMDocumentException(String message)
    {
        super(message);
    }
}
