package com.wm.estd.common.archive.NSItemUtil;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.datatype.DatatypeRef;

import java.util.Vector;

/**
 * <code><b>ReferenceRecordHandler</b></code> implements interface <code>NSRecordHandler</code>
 * 
 * As NSRecords are walked using the NSRecordWalker, nsRecordRefs and nsSchemaRefs are referenced from 
 * the passed NSRecord and accumulated into these variables. 
 */

public class ReferenceRecordHandler implements NSRecordHandler {
	int lineCount;
	Vector nsRecordRefs;
	Vector nsSchemaRefs;

	public ReferenceRecordHandler() {
		nsRecordRefs = new Vector();
		nsSchemaRefs = new Vector();
		lineCount = 0;
	}
	
	/**
	 * Entries are treated as duplicates when their toString forms are equal.
	 */
	private boolean nsRecordExists(Object o){
		for(int i=0; i < nsRecordRefs.size(); i++){
			if (nsRecordRefs.elementAt(i).toString().equals(o.toString())){
				return true;
			}
		}
		return false;
	}
	
	private boolean nsSchemaExists(Object o){
		for(int i=0; i < nsSchemaRefs.size(); i++){
			if (nsSchemaRefs.elementAt(i).toString().equals(o.toString())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null, not an empty array, when nothing was collected.
	 */
	private IData[] getIDataArray(Vector v){
		if(v.size() == 0)
			return null;
		IData ret[] = new IData[v.size()];
		v.copyInto(ret);
		return ret;
	}
	
	/**
	 * An entry without a nodeName leaves a null in its slot.
	 */
	private String[] getStringArray(Vector v){
		String []ret = new String[v.size()];
		for(int i=0; i< v.size(); i++){
			IData myIData = (IData)v.elementAt(i);
			IDataCursor hCur = myIData.getCursor();
			if (hCur.first("nodeName"))
				ret[i] = (String)hCur.getValue();
			hCur.destroy();
		}
		return ret;
	}
			
			
	/*
	 * Gets the IData array for NSRecord references
	*/
	public IData[] getNSRecordRefs(){
		return getIDataArray(nsRecordRefs);
	}
	
	
	/*
	* Gets the IData array for NSSchema references
	*/
	public IData[] getNSSchemaRefs(){
		return getIDataArray(nsSchemaRefs);
	}
	
	/*
	 * Gets the String[] array for NSSchema refs (different format than getNSSchemaRefs())
	 */
	public String[] getNSSchemaRefsStringArray(){
		return getStringArray(nsSchemaRefs);
	}

	public void handleObject(NSField f, NSInfo info) {
	}

	/*
	 * The handleString method in NSRecordHandler interface is invoked for any NSString
	 * objects encountered while walking a record tree. This method provides
	 * access to the NSField (param NSField f) and the current tree height (info.depth).
	 */
	public void handleString(NSField f, NSInfo info) {
		// Only fields whose content type is a DatatypeRef with an owner name produce a schema
		// entry. A schema that is not loaded is entered without a package.
		String sRef = getSchemaReference(f);
		if (sRef != null){
			// Get Owning Package
			Namespace ns = Namespace.current();
			NSName schemaNSName = NSName.create(sRef);
			NSNode refNode = ns.getNode(schemaNSName);
			String pkgName = null;
			if (refNode != null){
				refNode.getNSName().getFullName();
				com.wm.app.b2b.server.Package pkg = (com.wm.app.b2b.server.Package)refNode.getPackage();		
				pkgName = pkg.getName();
			}
			addNSSchemaRef(sRef, pkgName, f.getName());
		}
	}

	private static final String getSchemaReference(NSField field){
		ContentType cType = field.getContentType();
		if (cType instanceof DatatypeRef) {
			DatatypeRef dTypeRef = (DatatypeRef)cType;
			NSName nsName = dTypeRef.getTargetOwnerNSName();
			if (nsName == null){
				return null;
			}else{
				return nsName.toString();
			}
		}
		return null;
	}
	
	/**
	 * Check to see if Refenced NSRecord can be found in the IS.
	 * If so, return true
	 */
	private boolean checkNSForNSRecord(String nsRecordName){
		Namespace ns = Namespace.current();
		NSName recordNSName = NSName.create(nsRecordName);
		NSNode rNode =  ns.getNode(recordNSName);
		if (rNode != null){
			return true;
		}
		return false;
	}
	
	/*
	 * The handleRecord method in NSRecordHandler interface is invoked for any
	 * NSRecord objects encountered while walking a NSRecord tree. This method
	 * provides access to the NSRecord that will be handled and the processing
	 * tree height of the processing.
	 * 
	 * This method must return true (recuse tree) or false (stop recursion).
	 */
	public boolean handleRecord(NSRecord r, NSInfo info) {
		//No special handling required for NSRecords.
		return true;
	}

	/*
	 * The handleRecordRef method in NSRecordHandler interface is invoked for any
	 * NSRecordRef objects encountered while walking an NSRecord tree. This
	 * method provides access to the NSRecord referenced by the NSRecordRef.
	 * This method can access the NSRecord directly and the tree
	 * processing height.
	 * 
	 * This method must return true (recurse tree) or false (stop recursion).
	 */
	public boolean handleRecordRef(NSRecordRef r, NSInfo info) {
		// A reference back to the root record, or to a record that is not loaded, is neither
		// recorded nor followed, which stops the walk there. Any other target is recorded with its
		// package and then walked.
		NSRecord rootRecord = r.getRootRecord();
		NSRecord refRecord = r.getNSRecord();
		if (refRecord == null || refRecord.isIdenticalTo(rootRecord))
			return false;
		else {
			NSNode refNode = (NSNode)refRecord;
			String nodeName = refNode.getNSName().getFullName();
			com.wm.app.b2b.server.Package pkg = (com.wm.app.b2b.server.Package)refNode.getPackage();
			String pkgName = pkg.getName();
			addNSRecordRef(nodeName, pkgName);
			return true;
		}
	}

	/*
	 * The handleRoot method in NSRecordHandler interface is invoked at the beginning 
	 * of the processing tex NSRecord tree. 
	 * 
	 * This method must return true (recurse tree) or false (stop recursion).
	 */
	public boolean handleRoot(NSRecord r, NSInfo info) {
		return true;
	}

	public void handleEmptyRecord(NSInfo info) {
	}

	/*
	 * The handleEnd method in NSRecordHandler interface is invoked at the completion 
	 * of the processing tex NSRecord tree. 
	 */
	public void handleEnd() {
	}

	/**
	 * The entry is built before the duplicate check so it can be compared. It is kept only if the
	 * record is found in the current namespace. Both outcomes are printed to standard output.
	 */
	private void addNSRecordRef(String nsRecordName, String packageName){
		IData d = IDataFactory.create();
		IDataCursor cur = d.getCursor();
		cur.insertAfter("nodeName",  nsRecordName);
		cur.insertAfter("packageName", packageName);
		cur.destroy();
		if (!nsRecordExists(d)){
			if (checkNSForNSRecord(nsRecordName)){
				System.out.println(nsRecordName + " exists in namespace");
				nsRecordRefs.addElement(d);
			}else{
				System.out.println(nsRecordName + " doesn't exists in namespace");
			}
		}
	}
	
	/**
	 * Schema entries are not checked against the namespace. Duplicates, compared by toString, are
	 * dropped.
	 */
	private void addNSSchemaRef(String nsSchemaName, String packageName, String fieldName){
		IData d = IDataFactory.create();
		IDataCursor cur = d.getCursor();
		cur.insertAfter("nodeName",nsSchemaName);
		cur.insertAfter("packageName", packageName);
		cur.destroy();
		if (!nsSchemaExists(d))		
			nsSchemaRefs.addElement(d);
	}
	
}
