/*
 * Holds pipeline services for partner profile handling. They build an ordered certificate chain,
 * work out sender and receiver IDs relative to a focal role, pick a delivery entry from a
 * preferred-protocol label, look up a profile ID for a role, and compare two certificates; a
 * string replace helper rounds out the class. Each service reads named entries from the IData
 * pipeline and writes its result back into that same pipeline, so callers pick up outputs by key
 * after the call. Missing required inputs raise IPException built from the shared util.res bundle.
 */
package wm.estd.common;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.MBoolean;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.trp.IPException;
import com.wm.lang.ns.NSName;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;

public final class profile
{

	/**
	 * Shared instance plus factory and cast helpers; every service below is static, so none of
	 * them reads instance state.
	 */
	static final profile _instance = new profile();

	static profile _newInstance() {
		return new profile();
	}

	static profile _cast(Object o) {
		return (profile) o;
	}

	// --- <<IS-START-SHARED>> ---
	// --- <<IS-END-SHARED>> ---


	public static final void createCertChainList(IData pipeline)
            throws ServiceException
    {
        // --- <<IS-START(createCertChainList)>> ---
        try {
            // userCertBytes heads the chain and certChainBytes supplies the rest in array order; a
            // value of another type makes the cast throw, which the empty catch absorbs, leaving
            // certChain unset.
            byte[] user = (byte[])ValuesEmulator.get( pipeline, "userCertBytes" );
            byte[][] chain = (byte[][])ValuesEmulator.get( pipeline, "certChainBytes" );
            // Without a user certificate the chain is written as null even when certChainBytes is
            // present.
            if( user == null) {
                ValuesEmulator.put( pipeline, "certChain", null );
            }
            else {
                // Example: user U and chain {A, B} give certChain = [U, A, B]; a null chain gives
                // just [U].
                Vector v = new Vector();
                v.addElement( user );
                if( chain != null ) {
                    for( int j=0; j<chain.length; j++ ) v.addElement( chain[j] );
                }
                // Copied into a plain Object[] so the pipeline holds an array rather than the
                // Vector.
                Object[] list = new Object[v.size()];
                v.copyInto( list );
                ValuesEmulator.put( pipeline, "certChain", list );
            }
        }
        catch(Exception e) {
        }
        // --- <<IS-END>> ---

        
	}



	/**
	 * Orients the two parties of parameters/firstDocInfo around focalRole: senderID and receiverID
	 * are from the focal party's side, while tpaSenderID and tpaReceiverID always keep the
	 * document's own sender and receiver.
	 */
	public static final void getInternalIDs(IData in)
            throws ServiceException
    {
        // --- <<IS-START(getInternalIDs)>> ---
        String focalRole = ValuesEmulator.getString(in, "focalRole");
        // A focalRole made only of whitespace counts as missing.
        if (focalRole == null || focalRole.trim().length() < 1) {
            throw IPException.fromResource(util.res, "ESIPRT.000000.000011", new String[] {"focalRole"}, null);
        }
        IData parameters = (IData) ValuesEmulator.get(in, "parameters");
        if (parameters == null) {
            throw IPException.fromResource(util.res, "ESIPRT.000000.000011", new String[] {"parameters"}, null);
        }
        String senderID = null;
        String receiverID = null;
        IData firstDocInfo = (IData) ValuesEmulator.get(parameters, "firstDocInfo");
        IData sender = (IData) ValuesEmulator.get(firstDocInfo, "sender");
        IData receiver = (IData) ValuesEmulator.get(firstDocInfo, "receiver");
        String senderInternalID = ValuesEmulator.getString(sender, "internalId");
        String senderRole = ValuesEmulator.getString(sender, "roleName").trim();
        String receiverInternalID = ValuesEmulator.getString(receiver, "internalId");
        String receiverRole = ValuesEmulator.getString(receiver, "roleName").trim();
        // secondRole ends up as the role of whichever party is not the focal one.
        String secondRole = "";
        // Any focalRole other than the sender's trimmed role, including one matching neither
        // party, takes the else branch and swaps the IDs. Example: sender S1 as Buyer, receiver R1
        // as Seller, focalRole Seller gives senderID R1, receiverID S1, secondRole Buyer.
        if (focalRole.equals(senderRole)) {
            senderID = senderInternalID;
            receiverID = receiverInternalID;
            secondRole = receiverRole;
        }
        else {
            senderID = receiverInternalID;
            receiverID = senderInternalID;
            secondRole = senderRole;
        }
        ValuesEmulator.put(in, "senderID", senderID);
        ValuesEmulator.put(in, "receiverID", receiverID);
        ValuesEmulator.put(in, "tpaSenderID", senderInternalID);
        ValuesEmulator.put(in, "tpaReceiverID", receiverInternalID);
        ValuesEmulator.put(in, "secondRole", secondRole);
        // --- <<IS-END>> ---

        
	}



	/**
	 * Maps a preferredProtocol label to a protocol name and primary flag, then puts the first
	 * Delivery entry matching both into delivery.
	 */
	public static final void getPreferredDelivery(IData in)
            throws ServiceException
    {
        // --- <<IS-START(getPreferredDelivery)>> ---
        // [i] field:0:required preferredProtocol
        // [i] record:1:required Delivery
        // [i] field:0:required Protocol
        // [i] object:0:required PrimaryAddr
        String preferredProtocol = ValuesEmulator.getString(in, "preferredProtocol");
        IData[] delList = (IData[]) ValuesEmulator.get(in, "Delivery");
        if (preferredProtocol == null || delList == null) {
            throw IPException.fromResource(util.res, "ESIPRT.000000.000002", new String[] {"preferredProtocol", "Delivery"}, null);
        }
        String protocol = "";
        String primary = "";
        // Labels map as HTTPS to https, HTTP to http and E-mail to smtp, with Primary giving
        // "true" and Secondary "false"; any other label leaves both empty.
        if (preferredProtocol.equals("Primary HTTPS")) {
            protocol = "https";
            primary = "true";
        }
        else if (preferredProtocol.equals("Secondary HTTPS")) {
            protocol = "https";
            primary = "false";
        }
        else if (preferredProtocol.equals("Primary HTTP")) {
            protocol = "http";
            primary = "true";
        }
        else if (preferredProtocol.equals("Secondary HTTP")) {
            protocol = "http";
            primary = "false";
        }
        else if (preferredProtocol.equals("Primary E-mail")) {
            protocol = "smtp";
            primary = "true";
        }
        else if (preferredProtocol.equals("Secondary E-mail")) {
            protocol = "smtp";
            primary = "false";
        }
        // Scans in order and stops at the first match; with no match delivery is not written.
        // Example: "Secondary HTTP" picks the first entry with Protocol http and PrimaryAddr
        // false.
        for (int i = 0; i < delList.length; i++) {
            String delProt = ValuesEmulator.getString( delList[i], "Protocol" );
            MBoolean mbool = (MBoolean)ValuesEmulator.get( delList[i], "PrimaryAddr" );
            // The MBoolean is compared through its string form against "true" or "false".
            String delPrim = mbool.toString();
            if (  delProt.equals(protocol)  &&  delPrim.equals(primary) ) {
                ValuesEmulator.put(in, "delivery", delList[i]);
                break;
            }
        }
        // --- <<IS-END>> ---

        
	}



	/**
	 * Resolves the profile ID for roleName, preferring a roles map keyed by role name and
	 * otherwise following parameters, roleInfo, roleBindings, the role's entry and its partnerId;
	 * the result replaces profileID or is added as a new entry.
	 */
	public static final void getProfileID(IData pipeline)
            throws ServiceException
    {
        // --- <<IS-START(getProfileID)>> ---
        IDataCursor cur = pipeline.getCursor();
        try {
            if (!cur.first("roleName")) {
                throw IPException.fromResource(util.res, "ESIPRT.000000.000011", new String[] {"roleName"}, null);
            }
            String roleName = (String) cur.getValue();
            // When roles is present, its value for roleName is written as profileID without any
            // further check.
            if (cur.first("roles")) {
                IData roles = (IData) cur.getValue();
                String profileID = ValuesEmulator.getString(roles, roleName);
                if(cur.first( "profileID" )) {
                    cur.setValue( profileID );
                } else {
                    cur.insertAfter( "profileID" , profileID );
                }
            } else if(cur.first( "parameters" )) {
                IData parameters = (IData) cur.getValue();
                IDataCursor parametersCursor = parameters.getCursor();
                if(parametersCursor.first( "roleInfo" )) {
                    IData roleInfo = (IData) parametersCursor.getValue();
                    // Each nested cursor is destroyed as soon as its value is read, and each error
                    // branch destroys it before throwing; the outer cursor is closed in finally.
                    parametersCursor.destroy();
                    IDataCursor roleInfoCursor = roleInfo.getCursor();
                    if(roleInfoCursor.first( "roleBindings" )) {
                        IData roleBindings = (IData) roleInfoCursor.getValue();
                        roleInfoCursor.destroy();
                        IDataCursor roleBindingsCursor = roleBindings.getCursor();
                        if(roleBindingsCursor.first( roleName )) {
                            IData roleKey = (IData) roleBindingsCursor.getValue();
                            roleBindingsCursor.destroy();
                            String profileID = ValuesEmulator.getString(roleKey, "partnerId");
                            if(cur.first( "profileID" )) {
                                cur.setValue( profileID );
                            } else {
                                cur.insertAfter( "profileID" , profileID );
                            }
                        }
                        else {
                            roleBindingsCursor.destroy();
                            // Any missing level of the nested path raises the same error, naming
                            // roles and roleBindings.
                            throw IPException.fromResource(util.res, "ESIPRT.000000.000012", new String[] {"roles", "roleBindings"}, null);
                        }
                    }
                    else {
                        roleInfoCursor.destroy();
                        throw IPException.fromResource(util.res, "ESIPRT.000000.000012", new String[] {"roles", "roleBindings"}, null);
                    }
                }
                else {
                    parametersCursor.destroy();
                    throw IPException.fromResource(util.res, "ESIPRT.000000.000012", new String[] {"roles", "roleBindings"}, null);
                }
            }
            else {
                throw IPException.fromResource(util.res, "ESIPRT.000000.000011", new String[] {"roles"}, null);
            }
        }
        finally {
            cur.destroy();
        }
        // --- <<IS-END>> ---

        
	}



	/**
	 * Sets isEqual to "true" only when cert1 equals the certificate parsed from the bytes in
	 * cert2, so cert1 is compared as an already built certificate object, not as raw bytes.
	 */
	public static final void compareCertificates(IData pipeline)
            throws ServiceException
    {
        // --- <<IS-START(compareCertificates)>> ---
        try {
            Object cert1 = ValuesEmulator.get( pipeline, "cert1" );
            Object cert2 = ValuesEmulator.get( pipeline, "cert2" );
            // A null on either side ends with isEqual "false".
            if( cert1 == null || cert2 == null ) {
                ValuesEmulator.put( pipeline, "isEqual", "false");
            }
            ByteArrayInputStream bais = new ByteArrayInputStream( (byte[])cert2 );
            // cert2 must be bytes the X.509 CertificateFactory can parse; any parse error or
            // unavailable provider also leaves isEqual "false".
            X509Certificate cert = (X509Certificate)CertificateFactory.getInstance("X.509","IAIK").generateCertificate( bais );
            ValuesEmulator.put( pipeline, "isEqual", String.valueOf( cert1.equals(cert)) );
        }
        catch(Exception e) {
            ValuesEmulator.put( pipeline, "isEqual", "false");
        }
        // --- <<IS-END>> ---

        
	}



	/**
	 * Delegates to the wm.tn.security:getSecurity service with this same pipeline, so its inputs
	 * and outputs are shared; any failure is rethrown as ServiceException.
	 */
	public static final void getCertForPartner(IData pipeline)
            throws ServiceException
    {
        // --- <<IS-START(getCertForPartner)>> ---
        try {
            Service.doInvoke( NSName.create( "wm.tn.security:getSecurity"), pipeline );
        } catch(Exception e) {
            throw new ServiceException(e);
        }
        // --- <<IS-END>> ---

        
	}



	/**
	 * Replaces every non-overlapping occurrence of searchString, scanning left to right. Example:
	 * replace("aaa", "aa", "b") finds "aa" at 0, appends "" and "b", resumes at 2, finds nothing,
	 * then appends "a", giving "ba".
	 */
	public static String replace(String inString, String searchString, String replaceString) {
        // --- <<IS-START(replace)>> ---
        if( inString == null ) {
            return null;
        }
        // An empty search string would match at every index, so the input is returned unchanged.
        if( searchString == null || searchString.length() == 0 )
            return inString;
        // A null replacement simply deletes the matches.
        if( replaceString == null ) replaceString = "";
        int oldlength = searchString.length();
        StringBuffer sb = new StringBuffer();
        int lastFound=0;
        int index;
        // lastFound is the next match at or after index; index then jumps past it, so replaced
        // text is never rescanned.
        for( index=0; (lastFound=inString.indexOf( searchString, index)) >= 0; index = lastFound+oldlength) {
            sb.append( inString.substring( index, lastFound ) );
            sb.append( replaceString );
        }
        // Appends the tail after the last match, or the whole string when there was none.
        sb.append( inString.substring( index ) );
        return sb.toString();
        // --- <<IS-END>> ---

    
	}

	// --- <<IS-START-STATIC>> ---
	// --- <<IS-END-STATIC>> ---

}
