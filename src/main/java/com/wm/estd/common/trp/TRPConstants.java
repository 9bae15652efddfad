/*
 * Shared constants for the transport layer. They cover error texts, service names and labels for
 * the primary and secondary HTTP, HTTPS, SMTP and FTP routes, default retry settings, and the keys
 * used in the IData that content handlers produce and FwkUtils reads.
 */
package com.wm.estd.common.trp;

public interface TRPConstants {
    /*
     * Error messages
     */
    static final String ERR_INVALID_CONTENT_TYPE = "Invalid content type";
    static final String ERR_INVALID_CONTENT_HANDLER = "Content handler not found for the type : ";
    static final String ERR_INVALID_TRANSPORT_TYPE = "Invalid transport type";
    static final String ERR_INVALID_TRANSPORT = "Transport not found for the type : ";

    static final String     PRIMARY_HTTP_SERVICE     = "wm.estd.common.trp.trputils:http";
    static final String     SECONDARY_HTTP_SERVICE   = "";   
    
    static final String PRIMARY_HTTPS_SERVICE = "wm.ip.trp:https";
    static final String SECONDARY_HTTPS_SERVICE = "";

    static final String PRIMARY_SMTP_SERVICE = "wm.estd.common.trp.trputils:smtp";
    static final String SECONDARY_SMTP_SERVICE = "";

    static final String PRIMARY_FTP_SERVICE = "wm.ip.trp:ftp";
    static final String SECONDARY_FTP_SERVICE = "";

    static final String PRIMARY_HTTP        = "Primary HTTP";
    static final String SECONDARY_HTTP      = "Secondary HTTP";

    static final String PRIMARY_HTTPS       = "Primary HTTPS";
    static final String SECONDARY_HTTPS     = "Secondary HTTPS";
    static final String PRIMARY_SMTP        = "Primary E-mail";
    static final String SECONDARY_SMTP      = "Secondary E-mail";
    static final String PRIMARY_FTP         = "Primary FTP";
    static final String SECONDARY_FTP       = "Secondary FTP";

    // Default retry count and retry wait
    static final String DEFAULT_RETRY_COUNT="5";
    static final String DEFAULT_RETRY_WAIT="20";


    /**
     * Parameter names are lowercase to match ContentInfo, which lowercases parsed keys. TYPE_KEY
     * is the parameter FwkUtils.isType checks, and CHARSET_KEY is the one that sets the content
     * encoding.
     */
    static final String CONTENT_TYPE_KEY = "content-type";
    static final String CONTENT_TYPE_VAL = "multipart/related"; 
    static final String TYPE_KEY = "type";
    static final String VERSION_KEY = "version";
    static final String BOUNDARY_KEY = "boundary";
    static final String CONTENT_LENGTH_KEY = "Content-length";
    static final String CHARSET_KEY = "charset";   
    
    /**
     * Top-level keys of decode's output: contentInfo holds the parsed header, protocolInfo the
     * transport details tagged with protocol_type (http or smtp as set by ContentHandler_MP_REL),
     * and stream the unread body.
     */
    static final String CONTENT_INFO = "contentInfo";
    static final String CONTENT_TYPE = "content-type";       
    static final String PROTOCOL_INFO = "protocolInfo";
    static final String PROTOCOL_TYPE = "protocol_type";
    static final String PROTOCOL_HTTP= "http";
    static final String PROTOCOL_SMTP = "smtp";
    static final String PROTOCOL_FTP = "ftp";
    static final String DATASTREAM = "stream";
   
    
}
