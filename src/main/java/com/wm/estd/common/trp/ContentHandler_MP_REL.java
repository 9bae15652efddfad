/*
 * Turns an incoming multipart/related request into a Values map without reading the body. decode
 * builds three entries: the parsed Content-Type header under contentInfo, a description of how the
 * request arrived under protocolInfo, and the untouched input stream under stream. getContentInfo
 * uses ContentInfo to split the header into a type and lowercased parameters. getProtocalInfo
 * reads the invoke state's protocol properties to record HTTP headers or email details. The
 * server-facing getInputValues and putOutputValues hand off to decode and encode.
 */
package com.wm.estd.common.trp;

import com.wm.app.b2b.server.ContentHandler;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ProtocolInfoIf;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.estd.common.log.IpLog;
import com.wm.net.HttpHeader;
import com.wm.util.Values;
import com.wm.util.coder.InvalidDatatypeException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ContentHandler_MP_REL extends TRPContentHandler implements TRPConstants, ContentHandler {


  

    /**
     * MIME type this handler serves; the constructor copies it into the shared static field.
     */
    private static final String TYPE_MP_REL = "multipart/related";
    /**
     * Static, so every instance shares it; it stays null until the first instance is built, and
     * each later constructor call writes the same value again.
     */
    private static String contentType;
    /**
     * Level passed to IpLog.log for this class's trace messages.
     */
    public static final int DEBUG_LEVEL = 6;


    public ContentHandler_MP_REL() {
        contentType = TYPE_MP_REL;
    }
    
   
    /**
     * putOutputValues delegates here, so output values given to this handler produce no bytes on
     * out.
     */
    public void encode(OutputStream out, Values dat,InvokeState state)
    throws java.io.IOException, InvalidDatatypeException { 
         /*not implemented */      
    }
    
    /**
     * Returns the shared static type, which is "multipart/related" once any instance has been
     * constructed.
     */
    public String getContentType() {
        return contentType;
    }
    
    
    /**
     * The stream is stored, not consumed, so whoever reads the stream entry must read the body
     * from it. Each insertAfter places its entry after the previous one, giving contentInfo,
     * protocolInfo, stream in that order.
     */
    public Values decode(InputStream in,InvokeState state)
    throws java.io.IOException, InvalidDatatypeException {
            IpLog.log("in contenthandler: multipart/related" , DEBUG_LEVEL);
            IData data=  IDataFactory.create();
            IDataCursor c=data.getCursor();
            c.first();
             
            c.insertAfter(com.wm.estd.common.trp.TRPConstants.CONTENT_INFO,getContentInfo(state));
            c.insertAfter(com.wm.estd.common.trp.TRPConstants.PROTOCOL_INFO,getProtocalInfo(state));
            
            c.insertAfter(com.wm.estd.common.trp.TRPConstants.DATASTREAM,in);    
            
            c.destroy();
            return com.wm.util.Values.use(data);
    }
    
   
    
    /**
     * Flattens the request's Content-Type into one IData: content-type holds the bare type and
     * each parameter follows as its own entry. For example "multipart/related; type=text/xml;
     * boundary=b1" yields content-type=multipart/related, type=text/xml, boundary=b1, with the
     * parameters in Hashtable order rather than header order. A null header string gives
     * ContentInfo's default application/x-www-form-urlencoded with no parameters. FwkUtils.isType
     * later reads these keys.
     */
    private IData getContentInfo(InvokeState state){
        IData d=IDataFactory.create();
        ContentInfo ct=new ContentInfo(state.getContentInfo().getContentTypeString());        
        if (ct!=null){
            IDataCursor c=d.getCursor();
            c.first();
            c.insertAfter(com.wm.estd.common.trp.TRPConstants.CONTENT_TYPE,ct.getContentType());
            Hashtable h=ct.getContentTypeParameters();
            Enumeration emun=h.keys();
            while (emun.hasMoreElements()){
                String key=(String)emun.nextElement();
                c.insertAfter(key,h.get(key));
            }
            c.destroy();
        }
        return d;
    }
    
    
    
    
     /**
      * Describes how the request arrived. Returns an empty IData when there is no protocol info, no
      * transport or no "protocol" entry. Otherwise it tries reverse-invoke HTTP, then a direct HTTP
      * header, then an email transport.
      */
     private IData getProtocalInfo(InvokeState state){
          IData d=IDataFactory.create();                                       
          if (state.getProtocolInfoIf()==null)
                return d;
          ProtocolInfoIf inf=state.getProtocolInfoIf();        
          // Requires the "transport" property to be an IData; without one there is no protocol.
          IData trp=(IData) inf.getProtocolProperty("transport");
          if (trp==null)
                return d;
          IDataCursor trpcursor=trp.getCursor();
          // Positions the cursor on the protocol entry so the getString call below reads that
          // value.
          trpcursor.first("protocol");
          String protocol=IDataUtil.getString(trpcursor);        
       if (protocol==null)
                        return d;      
       // For reverse-invoke requests the HTTP details sit inside the transport IData under http.
       // When that entry is absent, this branch does not return and control falls through to the
       // email check below.
       if ("REVINVOKE".equals(protocol)){                                          
                if (trpcursor.first("http")){                             
                     IDataCursor c=d.getCursor();
                     c.first();
                     c.insertAfter(com.wm.estd.common.trp.TRPConstants.PROTOCOL_TYPE,com.wm.estd.common.trp.TRPConstants.PROTOCOL_HTTP);
                     IData httpData=(IData)trpcursor.getValue();
                     IDataCursor hc=httpData.getCursor();
                     // Copies every request header except User-Agent, Accept, Host, Connection and
                     // Cookie (compared ignoring case) after protocol_type. protocolInfo then
                     // holds protocol_type=http plus the remaining headers under their original
                     // names.
                     if (hc.first("requestHdrs")){
                            IData headers=(IData) hc.getValue();                        
                            IDataCursor httpHeaders=headers.getCursor();
                            while (httpHeaders.next()){
                                  String key=httpHeaders.getKey();
                                  if ( (! key.equalsIgnoreCase("User-Agent")) &&
                                       (! key.equalsIgnoreCase("Accept")) &&
                                       (! key.equalsIgnoreCase("Host")) &&
                                       (! key.equalsIgnoreCase("Connection")) &&
                                       (! key.equalsIgnoreCase("Cookie"))   ) {                                           
                                      c.insertAfter(key, httpHeaders.getValue());
                                  }
                            }
                     }
                     c.destroy();
                     return d;
                }
          }
         else if (state.getProtocolInfoIf().getProtocolProperty("Req_Header") instanceof com.wm.net.HttpHeader){
                         IDataCursor c=d.getCursor();
                         c.first();
                         c.insertAfter(com.wm.estd.common.trp.TRPConstants.PROTOCOL_TYPE,com.wm.estd.common.trp.TRPConstants.PROTOCOL_HTTP);    
                         HttpHeader hdr= (com.wm.net.HttpHeader)state.getProtocolInfoIf().getProtocolProperty("Req_Header");
                         int fsize=hdr.getNumFields();
                         String name=null;
                         String value=null;
                         for (int i=0;i< fsize;i++) {                    
                             name=hdr.getFieldAttribute(i);
                             if ( (! name.equalsIgnoreCase("User-Agent")) &&
                                    (! name.equalsIgnoreCase("Accept")) &&
                                    (! name.equalsIgnoreCase("Host")) &&
                                    (! name.equalsIgnoreCase("Connection")) &&
                                    (! name.equalsIgnoreCase("Cookie"))) {                                           
                                 c.insertAfter(name, hdr.getFieldValue(name));
                               }
                          }
                          c.destroy();
                          return d;
          }
          
          
         // Last attempt, for email delivery: if the transport IData holds an email entry,
         // protocolInfo becomes protocol_type=smtp followed by every entry of that email IData,
         // appended with IDataUtil.append. Otherwise d reaches the final return still empty.
         if  (state.getProtocolInfoIf().getProtocolProperty("transport") instanceof IData) {                 
                    IData trp_d=(IData)state.getProtocolInfoIf().getProtocolProperty("transport");
                    IDataCursor hc=trp_d.getCursor();
                               if (hc.first("email")) {
                                    IData email=(IData) hc.getValue();
                                    hc.destroy();  
                                    IDataCursor c=d.getCursor();
                                    c.first();                                    
                                    c.insertAfter(com.wm.estd.common.trp.TRPConstants.PROTOCOL_TYPE,com.wm.estd.common.trp.TRPConstants.PROTOCOL_SMTP);
                                    c.destroy();                                    
                                    com.wm.data.IDataUtil.append(email, d);
                                    return d;
                               }
          }
                                
         
          return d;

    } 
    
    /**
     * Server entry point for input; returns decode's result unchanged.
     */
    public Values getInputValues(InputStream in,InvokeState state)
    throws java.io.IOException { 
          return decode(in,state);
    }
    

    /**
     * Server entry point for output; passes everything to encode.
     */
    public void putOutputValues(OutputStream out, Values dat,InvokeState state)
    throws java.io.IOException { 
          encode(out,dat,state);
    }
   
}
