// Stand-in for the integration server's class: how a request arrived (transport details).
package com.wm.app.b2b.server;

public interface ProtocolInfoIf
{
    Object getProtocolProperty(String property);
}
