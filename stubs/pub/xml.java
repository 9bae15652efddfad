// Stand-in for the integration server's services pub.xml (XML text, XML nodes and documents), over the JDK's DOM.
package pub;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.services.DocumentToRecordService;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import java.io.StringWriter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Element;

public final class xml
{
    private static final String BODY = "*body";

    /** xmldata (String), optional expandDTD ("true") → node, the JDK's DOM document of the text. */
    public static void xmlStringToXMLNode(IData pipeline) throws ServiceException
    {
        IDataCursor c = pipeline.getCursor();
        // Only xmldata is read here; the server's service can also take the text as $filedata
        // bytes or from a $filestream.
        String xmldata = IDataUtil.getString(c, "xmldata");
        if (xmldata == null) {
            throw new ServiceException("xmldata is required");
        }
        try {
            Document doc = new Document(xmldata, null, null, "true".equals(IDataUtil.getString(c, "expandDTD")));
            // Puts the JDK's DOM document under node, where the server's service gives its own XML
            // node object.
            IDataUtil.put(c, "node", doc.getDOMNode());
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /**
     * node (a DOM node, or the server's XML node) → document. The binding options are those of
     * DocumentToRecordService: makeArrays (default true), arrays, records, collect, attrPrefix,
     * nsDecls.
     */
    public static void xmlNodeToDocument(IData pipeline) throws ServiceException
    {
        IDataCursor c = pipeline.getCursor();
        Object node = IDataUtil.get(c, "node");
        if (!(node instanceof org.w3c.dom.Node || node instanceof Node)) {
            throw new ServiceException("node is required");
        }
        try {
            Node xmlNode = node instanceof Node ? (Node) node : Node.create((org.w3c.dom.Node) node);
            Object document = new DocumentToRecordService(pipeline, false).bind(xmlNode);
            IDataUtil.put(c, "document", document);
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /**
     * document (IData) → xmldata. Each key is an element (IData and IData[] nested, String[]
     * repeated), keys starting with attrPrefix (default "@") are attributes and *body is text.
     * The top-level @version, @encoding and @standalone give the XML declaration; nsDecls
     * (prefix → URI) are declared on the document element.
     */
    public static void documentToXMLString(IData pipeline) throws ServiceException
    {
        IDataCursor c = pipeline.getCursor();
        Object document = IDataUtil.get(c, "document");
        if (!(document instanceof IData)) {
            throw new ServiceException("document is required");
        }
        String attrPrefix = IDataUtil.getString(c, "attrPrefix");
        attrPrefix = attrPrefix == null || attrPrefix.isEmpty() ? "@" : attrPrefix;
        try {
            org.w3c.dom.Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            StringBuilder declaration = new StringBuilder();
            IDataCursor top = ((IData) document).getCursor();
            while (top.next()) {
                String key = top.getKey();
                if (key.startsWith(attrPrefix)) {
                    String name = key.substring(attrPrefix.length());
                    if (name.equals("version") || name.equals("encoding") || name.equals("standalone")) {
                        declaration.append(' ').append(name).append("=\"").append(top.getValue()).append('"');
                    }
                } else {
                    addElements(dom, dom, key, top.getValue(), attrPrefix);
                }
            }
            Object nsDecls = IDataUtil.get(c, "nsDecls");
            if (nsDecls instanceof IData && dom.getDocumentElement() != null) {
                IDataCursor ns = ((IData) nsDecls).getCursor();
                while (ns.next()) {
                    dom.getDocumentElement().setAttribute("xmlns:" + ns.getKey(), String.valueOf(ns.getValue()));
                }
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            // A declaration is written only when the document gives one of those attributes; the
            // server's service writes one by default through its addHeader input, which is not
            // read here.
            if (declaration.length() > 0) {
                out.write("<?xml" + declaration + "?>");
            }
            transformer.transform(new DOMSource(dom), new StreamResult(out));
            IDataUtil.put(c, "xmldata", out.toString());
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    private static void addElements(org.w3c.dom.Document dom, org.w3c.dom.Node parent, String name, Object value, String attrPrefix)
    {
        if (value instanceof Object[]) {
            for (Object item : (Object[]) value) {
                addElements(dom, parent, name, item, attrPrefix);
            }
            return;
        }
        Element element = dom.createElement(name);
        parent.appendChild(element);
        if (value instanceof IData) {
            IDataCursor c = ((IData) value).getCursor();
            while (c.next()) {
                String key = c.getKey();
                if (key.equals(BODY)) {
                    element.appendChild(dom.createTextNode(String.valueOf(c.getValue())));
                } else if (key.startsWith(attrPrefix)) {
                    element.setAttribute(key.substring(attrPrefix.length()), String.valueOf(c.getValue()));
                } else {
                    addElements(dom, element, key, c.getValue(), attrPrefix);
                }
            }
        } else if (value != null) {
            element.appendChild(dom.createTextNode(value.toString()));
        }
    }
}
