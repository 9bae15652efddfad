// Stand-in for the integration server's class: a node of a parsed XML document, over the JDK's DOM.
package com.wm.lang.xml;

import com.wm.util.Name;

public class Node
{
    protected org.w3c.dom.Node dom;

    protected Node(org.w3c.dom.Node dom)
    {
        this.dom = dom;
    }

    static Node wrap(org.w3c.dom.Node dom)
    {
        return dom == null ? null : new Node(dom);
    }

    /** The JDK's node behind this one. */
    public org.w3c.dom.Node getDOMNode()
    {
        return dom;
    }

    /** 1 for an element, 3 for text, 9 for a document, as in the DOM. */
    public int getNodeType()
    {
        return dom.getNodeType();
    }

    public boolean isFalseNode()
    {
        return false;
    }

    public String getLocalName()
    {
        String local = dom.getLocalName();
        return local != null ? local : dom.getNodeName();
    }

    public String getNamespaceUri()
    {
        return dom.getNamespaceURI();
    }

    public Name getNamespacePrefix()
    {
        return Name.create(dom.getPrefix());
    }

    public Attribute getFirstAttribute()
    {
        return Attribute.at(dom.getAttributes(), 0);
    }

    public Node getFirstChild()
    {
        return wrap(dom.getFirstChild());
    }

    public Node getNextSiblingOfChild(Node child)
    {
        return wrap(child.dom.getNextSibling());
    }

    /** The text of the node's children, joined. */
    public String getTextOfChildren()
    {
        return dom.getTextContent();
    }

    /** The data of the XML declaration, such as version="1.0" encoding="UTF-8", or null. */
    public String getFirstPIData()
    {
        org.w3c.dom.Document doc = dom instanceof org.w3c.dom.Document ? (org.w3c.dom.Document) dom : dom.getOwnerDocument();
        if (doc == null || doc.getXmlVersion() == null) {
            return null;
        }
        String data = "version=\"" + doc.getXmlVersion() + "\"";
        if (doc.getXmlEncoding() != null) {
            data += " encoding=\"" + doc.getXmlEncoding() + "\"";
        }
        return doc.getXmlStandalone() ? data + " standalone=\"yes\"" : data;
    }
}
