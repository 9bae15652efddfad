// Stand-in for the integration server's class: a service node of the namespace.
package com.wm.lang.ns;

public class NSService extends NSNode
{
    public NSService(NSName name)
    {
        super(name);
    }

    /** A service of a loaded package is a Java service. */
    public NSServiceType getServiceType()
    {
        return new NSServiceType("java");
    }

    public int getNodeType()
    {
        return SERVICE;
    }
}
