// Stand-in for the integration server's class: a folder of the namespace.
package com.wm.lang.ns;

import java.util.ArrayList;
import java.util.List;

public class NSInterface extends NSNode
{
    protected final List<NSNode> nodes = new ArrayList<>();

    public NSInterface(NSName name)
    {
        super(name);
    }

    public int getNodeType()
    {
        return INTERFACE;
    }

    public NSNode[] getNodes()
    {
        return nodes.toArray(new NSNode[0]);
    }

    public NSNode[] getNodesByType(int type)
    {
        return nodes.stream().filter(n -> n.getNodeType() == type).toArray(NSNode[]::new);
    }

    public void addNode(NSNode node)
    {
        nodes.add(node);
    }

    public void removeNode(NSNode node)
    {
        nodes.remove(node);
    }
}
