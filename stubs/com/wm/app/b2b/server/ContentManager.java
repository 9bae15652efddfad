// Stand-in for the integration server's class: the content types the server has handlers for.
package com.wm.app.b2b.server;

import java.util.Enumeration;

public class ContentManager
{
    public Enumeration getSupportedTypes()
    {
        return ServerAPI.getSupportedTypes();
    }
}
