// Stand-in for the integration server's class: a node of the namespace.
package com.wm.lang.ns;

public class NSNode
{
    protected NSName name;

    public NSNode(NSName name)
    {
        this.name = name;
    }

    public NSName getNSName()
    {
        return name;
    }
}
