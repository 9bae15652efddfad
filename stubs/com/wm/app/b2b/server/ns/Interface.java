// Stand-in for the integration server's class: a folder node that can be written to node.ndf.
package com.wm.app.b2b.server.ns;

import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

public class Interface extends NSInterface
{
    public Interface(NSName name)
    {
        super(name);
    }

    /** The node's definition as node.ndf holds it. */
    public Values getValues()
    {
        return new Values(new Object[][] {{"node_nsName", name.getFullName()}, {"node_type", getNodeSType(INTERFACE)}});
    }
}
