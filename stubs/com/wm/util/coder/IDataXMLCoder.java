// Stand-in for the integration server's class: writes and reads a document as XML.
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The format: a root {@code <IData>} holding one element per entry, in order, each with its key in
 * {@code name}: {@code value} (a string, or an object rebuilt from its text by the class in
 * {@code class}), {@code null}, {@code bytes} (base64), {@code record} (a document; an
 * IDataCodable object names its class in {@code class}), {@code array} of {@code value}, and
 * {@code records} of {@code record}. A namespace node is written as its definition (a plain
 * {@code record}, read back as Values). Streams are neither closed when written nor when read.
 */
public class IDataXMLCoder
{
    public void encode(OutputStream out, IData data) throws IOException
    {
        // The root here is a bare IData element, whereas the server's coder writes an
        // IDataXMLCoder root with a version and javaclass attributes on its records, so the two
        // formats differ.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<IData>\n");
        writeEntries(sb, data, 1);
        sb.append("</IData>\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    public byte[] encodeToBytes(IData data) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encode(out, data);
        return out.toByteArray();
    }

    public IData decode(InputStream in) throws IOException
    {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Element root = factory.newDocumentBuilder().parse(new FilterInputStream(in) {
                public void close()
                {
                }
            }).getDocumentElement();
            return readRecord(root);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Not a document in the XML coder's format: " + e.getMessage(), e);
        }
    }

    public IData decodeFromBytes(byte[] bytes) throws IOException
    {
        return decode(new ByteArrayInputStream(bytes));
    }

    private void writeEntries(StringBuilder sb, IData data, int depth)
    {
        IDataCursor cursor = data.getCursor();
        while (cursor.next()) {
            writeValue(sb, cursor.getKey(), cursor.getValue(), depth);
        }
    }

    private void writeValue(StringBuilder sb, String name, Object value, int depth)
    {
        String indent = "  ".repeat(depth);
        String attr = name == null ? "" : " name=\"" + escape(name) + "\"";
        if (value instanceof com.wm.lang.ns.NSNode) {
            value = ((com.wm.lang.ns.NSNode) value).getValues(); // a node is written as its definition
        }
        if (value == null) {
            sb.append(indent).append("<null").append(attr).append("/>\n");
        } else if (value instanceof String) {
            sb.append(indent).append("<value").append(attr).append('>').append(escape((String) value)).append("</value>\n");
        } else if (value instanceof byte[]) {
            sb.append(indent).append("<bytes").append(attr).append('>')
                .append(Base64.getEncoder().encodeToString((byte[]) value)).append("</bytes>\n");
        } else if (value instanceof IData || value instanceof IDataCodable) {
            IData record = value instanceof IDataCodable ? ((IDataCodable) value).getIData() : (IData) value;
            String cls = value instanceof IDataCodable ? " class=\"" + value.getClass().getName() + "\"" : "";
            sb.append(indent).append("<record").append(attr).append(cls).append(">\n");
            if (record != null) {
                writeEntries(sb, record, depth + 1);
            }
            sb.append(indent).append("</record>\n");
        } else if (value instanceof Object[]) {
            boolean records = value instanceof IData[] || value instanceof IDataCodable[];
            String tag = records ? "records" : "array";
            sb.append(indent).append('<').append(tag).append(attr).append(">\n");
            for (Object item : (Object[]) value) {
                writeValue(sb, null, item, depth + 1);
            }
            sb.append(indent).append("</").append(tag).append(">\n");
        } else {
            sb.append(indent).append("<value").append(attr).append(" class=\"").append(value.getClass().getName())
                .append("\">").append(escape(value.toString())).append("</value>\n");
        }
    }

    private static String escape(String s)
    {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private Values readRecord(Element element) throws Exception
    {
        Values values = new Values();
        for (Element child : children(element)) {
            values.add(child.getAttribute("name"), readValue(child));
        }
        return values;
    }

    private Object readValue(Element element) throws Exception
    {
        String cls = element.getAttribute("class");
        switch (element.getTagName()) {
            case "null":
                return null;
            case "bytes":
                return Base64.getDecoder().decode(element.getTextContent().trim());
            case "record":
                Values record = readRecord(element);
                if (cls.isEmpty()) {
                    return record;
                }
                IDataCodable codable = (IDataCodable) Class.forName(cls).getDeclaredConstructor().newInstance();
                codable.setIData(record);
                return codable;
            case "array":
            case "records":
                List<Object> items = new ArrayList<>();
                for (Element child : children(element)) {
                    items.add(readValue(child));
                }
                boolean records = element.getTagName().equals("records");
                return items.toArray(records ? new IData[0] : new String[0]);
            default:
                String text = element.getTextContent();
                return cls.isEmpty() ? text : Class.forName(cls).getConstructor(String.class).newInstance(text);
        }
    }

    private static List<Element> children(Element element)
    {
        List<Element> list = new ArrayList<>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
