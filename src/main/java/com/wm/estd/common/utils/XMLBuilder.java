package com.wm.estd.common.utils;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.EstdLog;
import com.wm.lang.ns.NSName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <code>XMLBuilder</code> uses DOM framework for loading, manipulating and
 * retrieving value of xml file.
 * A basic framework is given below which do the following:-
 * <ol>
 * <li>Converts an XML InputStream into DOM Document.
 * <li>Add values of XPATHs provided by the user.
 * <li>Provides a way for viewing the value of an existing DOMDocument
 * using XPATH
 * <li>Gives an InputStream of DOMDocument.
 * </ol>
 * Special care is taken for those XML files which use DTD entries.  
 *********************************************/
public class XMLBuilder{
	
	/**
	 * Splits the paths given to addNodeValue into element names.
	 */
	public static char separator = '/';
	
	private Document domDocument = null;

	/**
	 * Creates new empty DOM Document.
	 * @exception ParserConfigurationException Parser not configured properly
	 **/
	public XMLBuilder() throws ParserConfigurationException{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		domDocument = builder.newDocument();
	}

	private String dtdLookupPath = null;

	/**
	 * Creates a new DOM Document from the XML InputStream provided.
	 * Note: XMLBuilder does not has any details regarding the DTD
	 * being referenced in the XML, if the XML has one.  The assumption
	 * DTD is in the same folder as the xml file.
	 * @param inputStream
	 * @exception SAXException Error related to SAX.
	 * @exception IOException Error while reading the InputStream.
	 * @exception ParserConfigurationException Parser not configured properly.
	 **/
	public XMLBuilder(InputStream inputStream) throws SAXException,IOException,ParserConfigurationException{
		this(inputStream,null);
	}
	
	/**
	 * Creates a new DOM Document from the XML InputStream provided.
	 * This constructor is provided to give the path of DTD whose
	 * reference is used in the XML if the XML has any.  The XML
	 * processor if could not find DTD in the same folder where the
	 * XML is present.
	 * @param inputStream
	 * @param dtdLookupPath the PATH where the DTD is present.  The path must
	 * be the URI (UNC path can not be given here).
	 * @exception SAXException Error related to SAX.
	 * @exception IOException Error while reading the InputStream.
	 * @exception ParserConfigurationException Parser not configured properly
	 **/
	public XMLBuilder(InputStream inputStream,String dtdLookupPath) throws SAXException,IOException,ParserConfigurationException{
		this.dtdLookupPath  = dtdLookupPath;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// External general and parameter entities and XInclude are turned off, so parsing does not
		// read resources named by entity references.
		factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
		factory.setXIncludeAware(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The stream goes through changeDTDBaseLocation first, so the DOCTYPE reference already
		// carries dtdLookupPath when the parser resolves it.
		domDocument = builder.parse(new InputSource(changeDTDBaseLocation(inputStream)));
	}
	
	// Inserts dtdLookupPath right after the opening quote of the DOCTYPE declaration's system
	// identifier.
	private InputStream changeDTDBaseLocation(InputStream inputStream) throws IOException{
		// With no lookup path the stream is parsed untouched.
		if(dtdLookupPath==null) return inputStream;
		StringBuffer dtdData = new StringBuffer();
		byte[] data = new byte[1];
		int i=0, length;
		// Reads one byte at a time until "!DOCTYPE" is seen, then on to the quote that opens the
		// system identifier (the first literal after SYSTEM, the second after PUBLIC), and
		// inserts dtdLookupPath after it. For example, <!DOCTYPE a SYSTEM "x.dtd"> with path
		// file:/d/ becomes "file:/d/x.dtd". An internal subset or the end of the declaration
		// before any system identifier leaves the text as it is. With no DOCTYPE the whole
		// stream ends up buffered here.
		while((length=inputStream.read(data))!=-1){
			dtdData.append((char)(data[0] & 0xFF));
			int index = dtdData.indexOf("!doctype",i-30);
			// Only about the last 30 buffered characters are searched. A negative start index is
			// treated as 0.
			index = dtdData.indexOf("!DOCTYPE",i-30);
			if(index!=-1){
				int literals = 0;
				char quote = 0;
				while((length=inputStream.read(data))!=-1){
					char c = (char)(data[0] & 0xFF);
					dtdData.append(c);
					if(quote==0 && (c=='[' || c=='>')) break;
					if(c==quote) quote = 0;
					else if(quote==0 && (c=='"' || c=='\'')){
						quote = c;
						if(literals++>0 || !dtdData.substring(index).matches("(?s).*\\sPUBLIC\\s*.")){
							dtdData.append(dtdLookupPath);
							break;
						}
					}
					i++;
				}
				break;
			}
			i++;
		}
		// The rest of the stream is not read here. It is chained after the rewritten prefix, so
		// the parser sees one continuous document.
		ByteArrayInputStream dataTillDTD = new ByteArrayInputStream(dtdData.toString().getBytes("ISO-8859-1"));
		return new SequenceInputStream(dataTillDTD,inputStream);
	}

	/**
	 * Walks the path one segment at a time. Intermediate segments reuse the first matching child,
	 * while the last segment always gets a new element. An empty remaining path appends a text
	 * node holding the value. For example, "a/b/c" given twice gives one a/b with two c children.
	 */
	private void addNodeValue(Node node,String xpath,String value) throws TransformerException{
		if(xpath.trim().equals("")){
			Node childNode = domDocument.createTextNode(xpath);
			node.appendChild(childNode);
			childNode.setNodeValue(value);
		}else{
			int index = xpath.indexOf(separator);
			String newXpath = null;
			boolean lastNode = false;
			if(index==-1){
				newXpath = "";
				lastNode = true;
				index = xpath.length();
			}else newXpath = xpath.substring(index+1);
			// Each segment is evaluated as a relative XPath against the current node.
			String nodeName = xpath.substring(0,index);
			Node childNode = null;
			if(!lastNode) childNode = XPathAPI.selectSingleNode(node,nodeName);
			if(childNode==null){
				childNode = domDocument.createElement(nodeName);
				node.appendChild(childNode);
			}
			index = xpath.indexOf(separator);
			addNodeValue(childNode,newXpath,value);
		}
	}

	/**
	 * Adds Value of the Field(specified by XPATH).
	 * @param xpath XPATH of the field provided by the user.
	 * @param value Value of the field.
	 **/
	public void addNodeValue(String xpath,String value) throws TransformerException{
		// A null value becomes an empty text node.
		if(value==null) value = "";
		// Only one leading separator is removed, so the path is taken relative to the document.
		if(xpath.startsWith(separator+"")) xpath = xpath.substring(1,xpath.length());
		addNodeValue(domDocument,xpath,value);
	}
	
	/**
	 * Retrieves the value of any field specified by the XPATH.
	 * @param xpath XPATH of the field whose value is required.
	 * @returns value of the field specified by the XPATH.
	 **/
	public String getNodeValue(String xpath) throws TransformerException{
		return getNodeValue(xpath,false);
	}
	
	/**
	 * Retrieves the value of any field specified by the XPATH.
	 * @param xpath XPATH of the field whose value is required.
	 * @param canThrowError flag to indicate if error is thrown
	 * if the field does not exist; otherwise null is returned.
	 * If a field has no value, null is returned. 
	 * @returns value of the field specified by the XPATH.
	 **/
	public String getNodeValue(String xpath,boolean canThrowError) throws TransformerException{
		try{
			// When nothing matches, selectSingleNode gives null and getFirstChild throws. The
			// catch below turns that into null unless canThrowError is set. Only the first child
			// is read, so an element with no children gives null.
			Node value = XPathAPI.selectSingleNode(domDocument,xpath).getFirstChild();
			if(value==null) return null;
			return value.getNodeValue();
		}catch(NullPointerException e){
			if(canThrowError) throw e;
			return null;
		}
	}

	//SUPPORT for retriving the xml in the InputStream format;
	private String dtd = null;
	private String dtdType = "doctype-system";
	/**
	 * Returns the InputStream of the DOM Document on which XMLBuilder is operating.
	 * The InputStream would contain the values of the Field's value.  If the
	 * dtd field is set, it is written as the DTD reference using the dtdType
	 * output property.
	 * @see XMLBuilder#setDtd(String)
	 * @see XMLBuilder#getDtd
	 * @see XMLBuilder#setDtdType(String)
	 * @see XMLBuilder#getDtdType
	 * @returns InputStream of the DOM Document.
	 **/
	public InputStream getInputStream() throws TransformerException{
		// Merges adjacent text nodes left by repeated addNodeValue calls before writing.
		domDocument.normalize();
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer();
		// dtdType is a Transformer output property name such as "doctype-system" or
		// "doctype-public". The DOCTYPE is written only when both fields are set.
		if(dtd!=null && dtdType!=null) transformer.setOutputProperty(dtdType,dtd);
		transformer.transform(new DOMSource(domDocument),new StreamResult(byteArrayOutputStream));
		// The Transformer writes UTF-8, its default encoding, so the text is read and written in it.
		String xmlData = new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8);
		return new ByteArrayInputStream(xmlData.getBytes(StandardCharsets.UTF_8));
	}
	
	/**
	 * Round trip string, then node, then document, then string. The text is regenerated by
	 * pub.xml:documentToXMLString, which is where the formatting comes from.
	 */
	public static String formatXmlString(String xmlString) throws TransformerException{
		return convertNodeToString(convertStringToNode(xmlString));
	}
	
	/**
	 * Converts an XML String into a Node structure.
	 * @throws TransformerException
	 */
	public static Node convertStringToNode(String xmlString) throws TransformerException{
		String serviceName = "pub.xml:xmlStringToXMLNode";
		IData input = IDataFactory.create();
		// The service reads "xmldata" and writes "node" into the same IData.
		ValuesEmulator.put(input,"xmldata",xmlString);
		executeService(serviceName,input);
		return (Node) ValuesEmulator.get(input,"node");
	}
	
	/**
	 * converts an XML Node structure into a String
	 * @throws TransformerException
	 */
	public static String convertNodeToString(Node node) throws TransformerException{
		return convertIsDocumentToString(convertNodeToDocument(node));
	}
	
	/**
	 * Invokes pub.xml:documentToXMLString with document as input
	 * @throws TransformerException
	 */
	public static String convertIsDocumentToString(IData isDocument) throws TransformerException{
		String serviceName = "pub.xml:documentToXMLString";
		IData input = IDataFactory.create();
		ValuesEmulator.put(input,"document",isDocument);
		executeService(serviceName,input);
		return (String) ValuesEmulator.get(input,"xmldata");
	}
	
	/**
	 * Invokes pub.xml:xmlNodeToDocument with node as input
	 * @throws TransformerException
	 */
	public static IData convertNodeToDocument(Node node) throws TransformerException{
		String serviceName = "pub.xml:xmlNodeToDocument";
		IData input = IDataFactory.create();
		ValuesEmulator.put(input,"node",node);
		executeService(serviceName,input);
		return (IData) ValuesEmulator.get(input,"document");
	}
	
	/**
	 * Invokes a service; the outputs are written into inOut.
	 * @throws TransformerException
	 */
	public static void executeService(String serviceName,IData inOut) throws TransformerException{
		try {
			// Outputs are written into inOut itself, so callers read results from the IData they
			// passed in.
			Service.doInvoke(NSName.create(serviceName),inOut);
		} catch (Exception e) {
			
			// Any failure is logged with the full input and rethrown as TransformerException, so
			// callers handle one checked type.
			EstdLog.log("Error while executing the service '"+serviceName+"'."+"With input="+inOut,1, null,e);
			throw new TransformerException(e);
		}
		
	}
	
	/**
	 * returns the DTD reference to be used when writing the
	 * content of DTD in the InputStream.
	 * @see XMLBuilder#getInputStream
	 * @see XMLBuilder#getDtdType
	 * @see XMLBuilder#setDtdType(String)
	 * @returns the PATH of DTD 
	 **/
	public String getDtd(){
		return dtd;
	}
	/**
	 * sets the DTD reference for writing DTD in the InputStream.
	 * The XMLBuilder creates a InputStream whose content has a single
	 * line DTD reference entry when this value is set.
	 * For instance, for an xml file doc.xml the user invokes 
	 * <code>xmlBuilder.setDtd("test.dtd")</code>
	 * and the inputstream would have a DOCTYPE line referring to test.dtd.
	 * @param dtdDocType path of DTD it may have appended with the dtd Type.
	 * @see doctype-system @see doctype-public
	 **/
	public void setDtd(String dtdDocType){
		this.dtd = dtdDocType;
	}
	/**
	 * returns the Document type to be used when writing the
	 * content of DTD in the InputStream.
	 * @see XMLBuilder#getInputStream
	 * @see XMLBuilder#getDtd
	 * @see XMLBuilder#setDtd
	 * @returns the Document type 
	 **/
	public String getDtdType(){
		return dtdType;
	}
	/**
	 * see @XMLBuilder#setDtd
	 * @param dtdPropertyName output property name used for the DTD reference.
	 * @see doctype-system @see doctype-public
	 **/
	public void setDtdType(String dtdPropertyName){
		// Setting null turns off DOCTYPE output in getInputStream.
		this.dtdType = dtdPropertyName;
	}
}
