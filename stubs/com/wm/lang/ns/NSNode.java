// Stand-in for the integration server's class: a node of the namespace.
package com.wm.lang.ns;

import com.wm.app.b2b.server.Package;

public class NSNode
{
    public static final int INTERFACE = 1;
    public static final int SERVICE = 2;
    public static final int RECORD = 4;

    private static final String[] TYPE_NAMES = {null, "interface", "service", null, "record"};

    protected NSName name;
    protected Package pkg;

    public NSNode(NSName name)
    {
        this.name = name;
    }

    public NSName getNSName()
    {
        return name;
    }

    /** INTERFACE, SERVICE or RECORD. */
    public int getNodeType()
    {
        return 0;
    }

    /** The name of a node type as node.ndf files write it. */
    public static String getNodeSType(int type)
    {
        return type > 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : null;
    }

    /** The node's definition as node.ndf holds it (node_nsName, node_type). */
    public com.wm.util.Values getValues()
    {
        return new com.wm.util.Values(new Object[][] {{"node_nsName", name.getFullName()}, {"node_type", getNodeSType(getNodeType())}});
    }

    public Package getPackage()
    {
        return pkg;
    }

    public void setPackage(Package pkg)
    {
        this.pkg = pkg;
    }

    /** The node's name. */
    public String toString()
    {
        return name.toString();
    }
}
