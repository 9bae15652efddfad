// Stand-in for the integration server's class: the kind of a service (java, flow, ...).
package com.wm.lang.ns;

public class NSServiceType
{
    private final String type;

    public NSServiceType(String type)
    {
        this.type = type;
    }

    public boolean isJavaService()
    {
        return "java".equals(type);
    }
}
