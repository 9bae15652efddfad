// Stand-in for the integration server's class: the name of a namespace node, "folder.sub:node".
package com.wm.lang.ns;

public class NSName
{
    private final String interfaceName;
    private final String nodeName;

    private NSName(String interfaceName, String nodeName)
    {
        this.interfaceName = interfaceName;
        this.nodeName = nodeName;
    }

    public static NSName create(String fullName)
    {
        int colon = fullName.lastIndexOf(':');
        if (colon >= 0) {
            return new NSName(fullName.substring(0, colon), fullName.substring(colon + 1));
        }
        int dot = fullName.lastIndexOf('.');
        return new NSName(dot < 0 ? "" : fullName.substring(0, dot), fullName.substring(dot + 1));
    }

    public static NSName create(String interfaceName, String nodeName)
    {
        return new NSName(interfaceName, nodeName);
    }

    /** The folder part, e.g. "folder.sub" of "folder.sub:node". */
    public String getInterfaceName()
    {
        return interfaceName;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public String getFullName()
    {
        return interfaceName.isEmpty() ? nodeName : interfaceName + ":" + nodeName;
    }

    public boolean equals(Object other)
    {
        return other instanceof NSName && getFullName().equals(((NSName) other).getFullName());
    }

    public int hashCode()
    {
        return getFullName().hashCode();
    }

    public String toString()
    {
        return getFullName();
    }
}
