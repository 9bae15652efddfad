// Stand-in for the integration server's class: a node of a parsed XML document, over the JDK's DOM.
package com.wm.lang.xml;

import com.wm.util.Name;
import java.io.StringWriter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class Node
{
    /** The user data key under which a parsed DOM document keeps the data of its XML declaration. */
    static final String DECLARATION = "com.wm.lang.xml.declaration";

    protected org.w3c.dom.Node dom;

    protected Node(org.w3c.dom.Node dom)
    {
        this.dom = dom;
    }

    /** The node over a JDK DOM node, or null for null. */
    public static Node create(org.w3c.dom.Node dom)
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

    /** The first attribute, namespace declarations included; null if there is none. */
    public Attribute getFirstAttribute()
    {
        return Attribute.at(dom.getAttributes(), 0);
    }

    public Node getFirstChild()
    {
        return create(dom.getFirstChild());
    }

    public Node getNextSiblingOfChild(Node child)
    {
        return create(child.dom.getNextSibling());
    }

    /** The text of the node's children, joined. */
    public String getTextOfChildren()
    {
        return dom.getTextContent();
    }

    /**
     * The data of the first processing instruction: for a document, its XML declaration (such as
     * version="1.0" encoding="UTF-8") when it has one; otherwise the first processing instruction
     * among the node's children; null when there is none.
     */
    public String getFirstPIData()
    {
        if (dom.getNodeType() == org.w3c.dom.Node.DOCUMENT_NODE && dom.getUserData(DECLARATION) != null) {
            return (String) dom.getUserData(DECLARATION);
        }
        for (org.w3c.dom.Node n = dom.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == org.w3c.dom.Node.PROCESSING_INSTRUCTION_NODE) {
                return ((org.w3c.dom.ProcessingInstruction) n).getData();
            }
        }
        return null;
    }

    /** The node as XML text, without an XML declaration. */
    public String toString()
    {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(dom), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            return super.toString();
        }
    }
}
