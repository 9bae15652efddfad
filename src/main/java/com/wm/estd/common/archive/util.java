package com.wm.estd.common.archive;

import com.wm.app.b2b.server.ErrorManager;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Interface;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.util.BundleUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.SimpleType;
import com.wm.util.Values;

import java.text.Collator;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class: util
 * <p>
 * This is a utility class. The method(s) in this class provide common or general utility functions
 * for ESTD. New methods may be provided here for common use by all ESTD functions.   
 * 
 * <p>
 * <b>Methods Overview:</b>
 * <ul>
 *  <li><code>getNode</code>: returns the NSNode that corresponds to a specific name.
 *  <li><code>convertInterface</code>: converts an IS tree to the new format by converting all the
 *      record definitions found directly in the interface, and then recursively on all children
 *      of the interface if recurse == true.
 *  <li><code>process Interface</code>: converts a single interface and returns a list of the names
 *      of the records that it converted. By default string lists share the same  
 *      Specification. Calls handleRecord for any NSRecords contained in the interface.
 *  <li><code>convertRecord</code>: converts a single IS record definition to the new format by  
 *      fixing up all of the string lists for that interface. By default string lists share the same 
 *      Specification.
 *  <li><code>handleRecord</code>, <code>handleRecord2</code>: converts a single IS record definition to
 *      the new format by fixing up all of the string lists and record references for that interface.
 * </ul>
 */
public class util {
	/**
	 * Shared resource bundle passed to every BundleUtil.format call in this class. It starts null;
	 * wm.estd.common.util:init sets it to the package's bundle.
	 */
	public static ResourceBundle res = null;


	/**
	 * <code>getNode </code> method returns an NSNode corresponding to a Given name
	 * 
	 * @param nodeName a String containing the name of an IS element.
	 * @return     NSNode the NSNode object corresponding to nodeName
	 */
	//  This method returns an NSNode with the specified IS name
	public static final NSNode getNode(String nodeName){
		NSName name = NSName.create(nodeName);
		Namespace namespace = Namespace.current();

		return namespace.getNode(name);
	}

	/**
	 * <code>convertInterface</code> method converts all the NSRecords associated with an 
	 * IS Interface to the new Specification based format.  Optionally, it can
	 * recurse the entire interface tree, and convert interfaces
	 * 
	 * @param in Values the input parameters to the method
	 * <ul>
	 * <br><li>interfaceName: A String thet must be non-null and of non-zero length
	 * <br><li>recurse?: A String which must be "true" or anything else.
	 * </ul>
	 * @return     Values the Values object that will be returned to the caller. Any
	 * errors will be captured in the Values and can be accessed by the caller.
	 */
	public static final Values convertInterface(Values in){
		// out is the same object as in, so the converted list and any error are written into the
		// caller's Values.
		Values out = in; //No output needed, but need to inspect for errors
		try {

			//  First lets make sure we've got our interface Name
			String interfaceName = in.getString("interfaceName");
			if((interfaceName==null) || (interfaceName.length()==0)){
				throw new Exception(BundleUtil.format(res, "ESIPRT.000050.000049", new String[]{"interfaceName"}));
			}

			//  OK named node exists, is it an interface?
			NSInterface iface = (NSInterface)getNode(interfaceName);
			// If a node exists but is not an interface, the cast above throws a
			// ClassCastException, which the catch reports. Only a missing node reaches this check.
			if (iface==null) {
				throw new Exception(BundleUtil.format(res, "ESIPRT.000050.000050", new String[]{interfaceName}));
			}
			boolean recurse = false; //default

			//  See what the user wants us to do
			if(in.containsKey("recurse?")){
				String recurseS = in.getString("recurse?");
				// The default collator compares against "true" under the current locale's rules. A
				// null or any other value leaves recurse false.
				Collator myCollator = Collator.getInstance();
				if((recurseS!=null) && (myCollator.compare(recurseS,"true")==0)){
					recurse = true;
				}
			}
			String converted[] = processInterface(iface,recurse);
			out.put("convertedRecords",converted);
		} catch (Exception e) {
			// The error is merged into the returned Values instead of being thrown, so callers
			// must inspect the result.
			out.copyFrom(ErrorManager.handleError(e));
		}
		return(out);
	}

	/**
	 * <code>processInterface</code> method converts all the NSRecords associated with an 
	 * IS Interface and returns the names of the records it converted. If recurse is true,
	 * it also recursively processes the tree under this interface.
	 * 
	 * @param iface NSInterface    the interface object with which we're working 
	 * @param recurse  boolean whether we should recurse or not
	 * @return     String[]  the Records in this interface (and its children, if recursing) that were converted
	 */
	public static final String[] processInterface(NSInterface iface,boolean recurse) throws Exception{
		NSNode records[] = iface.getNodesByType(4);  // this gets nodes of type 4 (NSRecord)
														// see NSType class
		String interfaceName = iface.getNSName().getFullName();
		// Accumulate the records we converted
		Vector convertedRecords = new Vector();
		// Type 4 is rechecked for each node before the cast to NSRecord.
		if(records !=null){
			for(int i=0;i<records.length;i++){
				if (records[i].getNodeType() == 4 ) {
					handleRecord((NSRecord)records[i]);
					// Each entry is the interface's full name, a colon, then the record's full
					// name.
					convertedRecords.addElement(interfaceName+":"+records[i].getNSName().getFullName());
				}
			}
		}
		String converted[] = null;
		if(recurse){  // if we are recursing, then look for child interfaces
			// Type 1 nodes are cast to NSInterface. Recursion goes as deep as the interface tree.
			NSNode ifaces[] = iface.getNodesByType(1);
			if(ifaces != null){
				for(int i=0;i<ifaces.length;i++){
					converted = processInterface((NSInterface)ifaces[i],recurse);
					if(converted != null){
						for(int j=0;j<converted.length;j++){
							convertedRecords.addElement(converted[j]);
						}
					}
				}
			}
		}
		// The result is never null. It is an empty array when nothing was converted.
		converted = new String[convertedRecords.size()];
		convertedRecords.copyInto(converted);
		return(converted);
	}

	/**
	 * <code>convertRecord</code> method converts all the StringLists in 
	 * an NSRecord to the new Specification based format 
	 * format.  
	 * 
	 * @param in Values the input parameters; recordName names the record to convert
	 * @return     Values  the input Values, with any errors captured in it
	 */
	public static final Values convertRecord(Values in){
		Values out = in;  // No output to be returned, but need to tell caller if
						//  we had any errors
		try {
			//  Get the Record name
			String recordName = in.getString("recordName");
			if((recordName ==null) || (recordName.length() ==0)){
				throw new Exception(BundleUtil.format(res, "ESIPRT.000050.000049", new String[]{"recordName"}));
			}
			//  OK named node exists, is it a record?
			NSRecord rec = (NSRecord)getNode(recordName);
			if (rec==null) {
				throw new Exception(BundleUtil.format(res, "ESIPRT.000050.000038", new String[]{recordName}));
			}
			util.handleRecord(rec);

		} catch (Exception e) {
			out.copyFrom(ErrorManager.handleError(e));
		}
		return(out);
	}

	/**
	 * mods may be null. Record references are then left as they are, and only string options and
	 * nested records are processed.
	 */
	public static final void handleRecord(NSRecord rec, ModInfo mods) throws Exception{
		Namespace.current();
		handleRecord2(rec, mods);
	}
	public static final void handleRecord(NSRecord rec) throws Exception{
		handleRecord(rec, null);
	}

	/**
	 * A null record is ignored. String fields take their enumeration facet as options, nested
	 * records are handled recursively, and record references are repointed into mods.NS under
	 * mods.newPath.
	 */
	public static final void handleRecord2(NSRecord rec, ModInfo mods){
		if(rec==null){
			return;
		}
		NSField fields[] = rec.getFieldNodes();
		if(fields !=null){
			for(int i=0;i<fields.length;i++){
				NSField field = fields[i];
				if (field != null) {
					int  fieldType = field.getType();
					switch (fieldType) {
					case NSField.FIELD_STRING:
						String constraints[] = getConstraints(field);
						// A missing or empty enumeration leaves the field's existing options
						// untouched. Options are only rewritten when they differ.
						if(constraints != null && constraints.length > 0){
							String options[] = field.getStringOptions();
							if(!stringArraysEqual(constraints,options)){
								field.setStringOptions(constraints);
							}
						}
						break;
					case NSField.FIELD_RECORD:
						NSRecord target = (NSRecord)field;
						handleRecord2(target, mods);
						break;
					case NSField.FIELD_RECORDREF:
						if (mods != null) {
							NSRecordRef origRef = (NSRecordRef) fields[i];
							NSName targetName = origRef.getTargetName();
							// Only the part after the first ':' is kept and appended to newPath.
							// For example, "a.b:rec" with newPath "x.y" looks up "x.y:rec". A name
							// without ':' is left alone.
							StringTokenizer st = new StringTokenizer(targetName.getFullName(),":");
							if (st.hasMoreElements() == true) {
								st.nextToken();  // strip Namespace off
								if (st.hasMoreElements() == true) {
									NSName n = NSName.create(mods.newPath+":"+st.nextToken());
									NSRecord targetRecord = (NSRecord)mods.NS.getNode(n);
									// If no record with that name exists under newPath, the
									// original reference stays.
									if (targetRecord != null) {
										NSRecordRef newRef = new NSRecordRef(mods.NS, field.getName(), targetRecord, field.getDimensions());
										if (newRef != null) {
											// The reference is removed and a new one is inserted
											// at the same index i, so field order is kept. The
											// loop continues over the fields array it read before
											// the change.
											rec.removeField(field);
											rec.insertFieldAt(newRef, i);
										}
									}
								}

							}
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Both null gives true. One null or different lengths gives false. Two empty arrays also give
	 * false, because retval only becomes true inside the loop. Elements are compared with the
	 * default collator.
	 */
	static public boolean   stringArraysEqual(String aOne[],String aTwo[]) {
		boolean retval = false;

		if (aOne == null && aTwo == null) {
			retval = true;
		} else
			if (aOne != null && aTwo != null && aOne.length == aTwo.length) {
				Collator collator = Collator.getInstance();
				for (int i=0;i < aOne.length;i++) {
					if (collator.compare(aOne[i],aTwo[i]) != 0) {
						retval = false;
						break;
					} else {
						retval = true;
					}
				}
			}
		return retval;
	}

	/**
	 * Returns the enumeration facet of a string field with a simple content type. Returns null for
	 * any other field or when there are no facets.
	 */
	static public String[] getConstraints(NSField field) {
		String retval[] = null;
		//  Only do real fields.
		if (field == null || field.getType() != NSField.FIELD_STRING) return null;
		ContentType ct = field.getContentType();
		// Only do Simple types
		if (ct == null || ct.getType() != 1) return null;

		IData      facets = ((SimpleType)ct).getFacets();

		if(facets != null) {
			retval = (String[])ValuesEmulator.get(facets,"enumeration");
		}
		return retval;
	}

	/**
	 * Writes to standard output. Nested Values are printed one tab deeper.
	 */
	static public void printValues(Values v, int indent) {
		String tabs = "";
		for (int i=0;i<indent;i++) {
			tabs += "\t";
		}
		String keys[] = v.getValueKeys();
		if (keys != null) {
			for (int i=0;i<keys.length;i++) {
				Object obj = v.get(keys[i]);
				System.out.print(tabs+"'"+keys[i]+"' = ");
				if (obj instanceof Values) {
					System.out.println();
					printValues((Values)obj,indent + 1);
				} else {
					System.out.println("'"+obj+"'");
				}
			}
		}
	}

	/**
	 * Makes sure destPackage exists and is enabled, creating and activating it if needed. If
	 * destIface is given, it then builds that interface and all of its parents in the package.
	 */
	public static final void checkPackage(String destPackage, String destIface) throws Exception{
				// Get a list of packages installed in the Integration Server
	// to see if our package already exists
	IData pipe = IDataFactory.create();
	pipe = Service.doInvoke("wm.server.packages","packageList",pipe);

	IData packages[] = (IData[])ValuesEmulator.get(pipe,"packages");
	boolean found = false;
	boolean isActive = false;

	// When packageList returns no packages array, nothing is created, enabled or built.
	if(packages != null){
		for(int i = 0; i< packages.length;i++){
			IDataCursor cur = packages[i].getCursor();
			String name = null;
			if(cur.first("name")){
				name = (String)cur.getValue();
			}
			// Entries without a name never match.
			if(!destPackage.equals(name)){
				cur.destroy();
				continue;
			}
			found = true;
			// Check Status of package (enabled or not)
			if(cur.first("enabled")){
				isActive = IDataUtil.getBoolean(cur);
			}
			cur.destroy();
			break;
		}
		// A newly created package leaves isActive false, so it is also enabled below.
		if(!found){
			IData inpt = IDataFactory.create();
			ValuesEmulator.put(inpt,"package",destPackage);
			// Create the Package
			inpt = Service.doInvoke("wm.server.packages","packageCreate",inpt);
			// update the package list so itw will know we have the package
			packages = (IData[])ValuesEmulator.get(inpt,"packages");
			// Need to activate the new package
			ValuesEmulator.put(pipe,"package",destPackage);
			// Reuses pipe, which still holds the packageList output plus the "package" key.
			Service.doInvoke("wm.server.packages","packageActivate",pipe);
			found = true;
		}
		if(!isActive){
			ValuesEmulator.put(pipe,"package",destPackage);
			// Enable the package
			Service.doInvoke("wm.server.packages","packageEnable",pipe);
			isActive = true;
		}
		if(destIface != null){ // we were supplied with an Interface to work with
							//   Note this interface needs to be in this package, not the source package
			Namespace ns = Namespace.current();
			com.wm.app.b2b.server.Package pkg = (com.wm.app.b2b.server.Package)ns.getPackage(destPackage);
			//Make the Destination Interface Namespace Name 
			NSName name = NSName.create(destIface);
			makeIfaceHelper(name,pkg,ns);
		}
	}
	}

	/**
	 * Recurses to the outermost ancestor first, so each parent interface exists before its child
	 * is made.
	 */
	public static void makeIfaceHelper(NSName name, com.wm.app.b2b.server.Package pkg, Namespace ns){
	if(name != null){
		NSName parent = name.getParent();
		if(parent != null){
			makeIfaceHelper(parent,pkg,ns);
		}
		makeIface(name,pkg,ns);
	}

	}
	public static void makeIface(NSName name,com.wm.app.b2b.server.Package pkg,Namespace ns){
	// Create interface for those interfaces that we can't find
	// makeIfaceHelper calls this for every parent first, so the parents
	//    are created before their children
	if(!pkg.existsDFDir(name)){
		Interface iface = new Interface(name);
		pkg.updateDF(name,iface.getValues());
		ns.putNode((NSNode)iface,pkg);
	}
	}

	}
