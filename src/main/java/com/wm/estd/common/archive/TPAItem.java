package com.wm.estd.common.archive;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.tpa.TPA;
import com.wm.app.tn.tpa.TPAStore;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.util.BundleUtil;
import com.wm.lang.ns.NSName;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

/** 
  * Adds and gets TPAs through the Archive interface
  */
public class TPAItem extends ArchiveItem {
    /**
     * Key under which the exported TPA is stored and looked up on import.
     */
    static final String TPA_KEY = "TPAID";
    public static final String TPA_ITEM_TYPE = "TPAItem";
    /**
     * Partner ID used when a partner has no profile, or when no reference has been parsed.
     */
    public static final String PARTNERID_UNKNOWN = "000000000000000000000000";
	public static ResourceBundle res = util.res;
    
    private String senderID;
    private String receiverID;
    private String agreementID;
    private String senderName; // name
    private String receiverName;

    /**
     * ref must be "senderID:receiverID:agreementID" to fill the IDs and names.
     */
    public TPAItem(String ref) {
		super(ref);
		parseTPAString(ref);
    }
	
    /**
     * Prototype instance used for type registration; its IDs are placeholders.
     */
    public TPAItem() {
		super();
		receiverID = PARTNERID_UNKNOWN;
		senderID = PARTNERID_UNKNOWN;
		agreementID = "Unknown";
    }

    /**
      * Gets the TPA manifest <br>
      * Message contains sender name, receiver name, and Agreement ID
      * @param archVersion the archive version being used
      * @return the manifest entry
      */
    @Override
    public Manifest getManifestEntry(String archVersion) {
		Manifest ret = new Manifest(ref, TPA_ITEM_TYPE);
		// sender and receiver stay null if their profile lookup failed or the reference was not
		// parsed.
		ret.setMessage(BundleUtil.formatNoKey(util.res,"ESIPRT.000050.000031",new String[]{senderName,receiverName,agreementID}) );
		return ret;
    }

    /**
      * Creates TPA Item
      * @param reference 3 TPA element IDs<br>
      * format: senderID:receiverID:agreementID
      */
    @Override
    public ArchiveItem create(String reference) throws UnsupportedTypeException {
		return new TPAItem(reference);
    }

    /**
      * Get TPA
      * @param version the archive version being used
      * @param packname the name of the package being archived
      * @return the exported TPA
      */
    @Override
    public IData doExport(String version, String packname) throws UnsupportedVersionException, Exception {
		// Matches on all three IDs and exports the first match. When none match, an empty IData
		// is returned; a failed lookup is thrown.
		IData retval = IDataFactory.create(1);		
		
		try {
			TPA[] list = TPAStore.getAllTPAs();
			for (int i=0; i<list.length; i++) {	    	    
				if(list[i].getSenderID().equals(senderID) && list[i].getReceiverID().equals(receiverID) && list[i].getAgreementID().equals(agreementID)) {
					ValuesEmulator.put(retval, TPA_KEY, list[i]);
					return retval;
				}
			}
		} catch (Exception e) { throw e; }
		return retval;
	}

    /**
      * Creates or updates a TPA
      * @param data contains the TPA
      * @param version the archive version being used
      * @param packname the name of the package being archived 
      * @param userHeader the user header
      * @return true if success, false if failure
      */
    @Override
    public boolean doImport(IData data, String version, String packname, IData userHeader) throws Exception {
		boolean retval = false;
		
		if (data != null) {
			// The payload must hold the TPA as an IData under TPA_KEY.
			IData tpa = (IData)ValuesEmulator.get(data, TPA_KEY);
			if(tpa == null)
				throw new Exception(BundleUtil.format(util.res,"ESIPRT.000050.000054",new String[]{"tpa"}) );

			senderID = ValuesEmulator.getString(tpa, "senderID");
			// Is the senderID established?
			IData profile = getProfileSummary(senderID);
			if(profile == null)
				senderID = PARTNERID_UNKNOWN;
			profile = null;
		
			receiverID = ValuesEmulator.getString(tpa, "receiverID");
			// Is the receiverID established?
			profile = getProfileSummary(receiverID);
			if(profile == null) 
				receiverID = PARTNERID_UNKNOWN;

			agreementID = ValuesEmulator.getString(tpa, "agreementID");
             
			// Checks existence with the fields just set, without reparsing, to choose between
			// update and create.
			if (exists(null, false)) 
				Service.doInvoke(NSName.create("wm.tn.tpa:updateTPA"), tpa);
			else 
				Service.doInvoke(NSName.create("wm.tn.tpa:createTPA"), tpa);
			
			retval = true;
		} else {
			retval = false;
		}
		return retval;
    }

    /**
      * Checks if a TPA exists
      * @param info the manifest entry for the TPA
      * @return true if the TPA exists, false if not
      */
    @Override
    public boolean exists(Manifest info) 
    {
    	boolean retval = false;
	
    	String ref = info.getName();

    	retval = exists(ref, true);
	
    	return retval;
    }
    
    /**
     * With parse true, name is parsed first and overwrites the IDs; lookup errors give false.
     */
    public boolean exists(String name, boolean parse) {
    	if(parse)
    		parseTPAString(name);
    	
    	boolean retval = false; 

    	try {
    		TPA[] list = TPAStore.getAllTPAs();
    		for (int i=0; i<list.length; i++) {
				if(list[i].getSenderID().equals(senderID) && list[i].getReceiverID().equals(receiverID) && list[i].getAgreementID().equals(agreementID)) {
					retval = true;
					break;
				}
    		}
    	} catch (Exception e) {}
    	return retval;
    }

    /**
     * StringTokenizer skips empty tokens, so "a::c" yields two tokens and the fields stay
     * unchanged.
     */
    private void parseTPAString(String reference) {
    	StringTokenizer st = new StringTokenizer(reference, ":");
	
    	if(st.countTokens() == 3) {
    		senderID = st.nextToken();
			receiverID = st.nextToken();
			agreementID = st.nextToken();
	    
			IData profile = getProfileSummary(senderID);
			if(profile != null)
				senderName = ValuesEmulator.getString(profile, "CorporationName");
	    	
			profile = getProfileSummary(receiverID);
			if(profile != null)
				receiverName = ValuesEmulator.getString(profile, "CorporationName");
    	}
    }
    
    /**
     * Returns null when the service fails or returns no profile.
     */
    private static IData getProfileSummary(String partnerID) {
    	IData profile = null;
    	
    	try {
    		IData input = IDataFactory.create(1);
			ValuesEmulator.put(input, "partnerID", partnerID);
	    	IData result = Service.doInvoke("wm.tn.profile", "getProfileSummary", input);
	    	profile  = (IData)ValuesEmulator.get(result, "profile");
    	} catch (Exception e) {}
		return profile;
    }
}
