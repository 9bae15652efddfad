// Stand-in for the integration server's class: an attribute of an element, over the JDK's DOM.
package com.wm.lang.xml;

import com.wm.util.Name;
import org.w3c.dom.NamedNodeMap;

public class Attribute
{
    private final NamedNodeMap attributes;
    private final int index;

    private Attribute(NamedNodeMap attributes, int index)
    {
        this.attributes = attributes;
        this.index = index;
    }

    /** The attribute at index (namespace declarations included); null past the end. */
    static Attribute at(NamedNodeMap attributes, int index)
    {
        return attributes != null && index < attributes.getLength() ? new Attribute(attributes, index) : null;
    }

    public Attribute getNext()
    {
        return at(attributes, index + 1);
    }

    public String getNamespaceUri()
    {
        return attributes.item(index).getNamespaceURI();
    }

    public Name getNamespacePrefix()
    {
        return Name.create(attributes.item(index).getPrefix());
    }

    public String getLocalName()
    {
        org.w3c.dom.Node attr = attributes.item(index);
        return attr.getLocalName() != null ? attr.getLocalName() : attr.getNodeName();
    }

    public String getValue()
    {
        return attributes.item(index).getNodeValue();
    }
}
