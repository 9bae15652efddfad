package com.wm.estd.common.doc;

/**
 * Field names are implicitly public static final. These are attribute and key names used in
 * envelope documents.
 */
public interface IPBizDocConstants {
	
    String SIGNATURE_EXISTS_ATTR 			= "signatureExists";
    String PAYLOAD_NAME_ATTR 				= "payloadName";
    String PAYLOAD_VERSION_ATTR 			= "payloadVersion";    
    String TRP_CONTENT_RECOGNIZE 			= "TrpContentRecognize";
    /**
     * These are the values stored under the TrpContentRecognize attribute.
     */
    String CONTENT_RECOGNIZED 				= "Yes";
    String CONTENT_NOT_RECOGNIZED 			= "No";
    
    // constants for the BizDocEnvelope 'envInfo' document	
    String ENV_INFO					= "envInfo";
    
	  // constants for the BizDocEnvelope 'envInfo.header' node
	  String ENV_TRANSPORT 			= "transport";
	  String ENV_TRANSPORT_NAME 	= "transportName";
	  String ENV_TRANSPORT_VERSION 	= "transportVersion";
    
    // constants for the BizDocEnvelope 'envInfo.payload' node	
    String ENV_HEADER					= "header";
      String ENV_PAYLOAD					= "payload";
	    /**
	     * This is the same string as PAYLOAD_NAME_ATTR, used here as a key inside envInfo.payload.
	     */
	    String ENV_PAYLOAD_NAME				= "payloadName";
	    String ENV_PAYLOAD_VERSION			= "payloadVersion";
	    String ENV_PAYLOAD_DOCUMENTS		= "payloadDocuments";
	    String ENV_PAYLOAD_RAWBYTES		= "rawBytes";
	  
	  // constant for the values 'SIGNAL'
	  String SIGNAL_DOCUMENT = "SIGNAL";
    
    
    // unique keys for TPS attributes    
    String SIGNATURE_EXISTS_ATTR_ID 		= "signatureExists---------";
    /**
     * The _ID keys pad the attribute names with dashes to 24 characters each. This keeps them
     * distinct from the plain names above.
     */
    String PAYLOAD_NAME_ATTR_ID 			= "payloadName-------------";
    String PAYLOAD_VERSION_ATTR_ID 			= "payloadVersion----------";
    

}
