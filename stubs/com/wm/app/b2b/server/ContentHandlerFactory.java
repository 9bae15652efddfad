// Stand-in for the integration server's class: makes the content handler of a registered type.
package com.wm.app.b2b.server;

public abstract class ContentHandlerFactory
{
    public abstract ContentHandler create();
}
