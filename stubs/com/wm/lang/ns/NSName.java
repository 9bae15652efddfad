// Stand-in for the integration server's class: the name of a namespace node, "folder.sub:node".
package com.wm.lang.ns;

public class NSName
{
    private final String interfaceName;
    private final String nodeName;
    private final String fullName;

    private NSName(String interfaceName, String nodeName, String fullName)
    {
        this.interfaceName = interfaceName;
        this.nodeName = nodeName;
        this.fullName = fullName;
    }

    public static NSName create(String fullName)
    {
        int colon = fullName.lastIndexOf(':');
        int split = colon >= 0 ? colon : fullName.lastIndexOf('.');
        return new NSName(split < 0 ? "" : fullName.substring(0, split), fullName.substring(split + 1), fullName);
    }

    public static NSName create(String interfaceName, String nodeName)
    {
        return new NSName(interfaceName, nodeName, interfaceName + ":" + nodeName);
    }

    /** The folder part: "folder.sub" of "folder.sub:node" and of the folder "folder.sub.node". */
    public String getInterfaceName()
    {
        return interfaceName;
    }

    /** The folder that holds this node, or null at the top. */
    public NSName getParent()
    {
        return interfaceName.isEmpty() ? null : create(interfaceName);
    }

    /** The same as getParent: the name of the folder that holds this node. */
    public NSName getInterfaceNSName()
    {
        return getParent();
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public String getFullName()
    {
        return fullName;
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
