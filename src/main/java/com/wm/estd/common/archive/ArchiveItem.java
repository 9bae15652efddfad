package com.wm.estd.common.archive;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

/**
 * <code>ArchiveItem</code> defines an archive item that used by the <code>Archive</code>
 * class when maintaining an archive file.  The intent for the
 * <code>ArchiveItem</code> is to be used as a class for archiving
 * items contained within a server to an archive file.  Exporting an
 * item to an archive file consists of:
 *  <ul>
 *   <li> creating an <code>ArchiveItem</code> to represent the target 
 *        item</li>
 *   <li> adding the newly created <code>ArchiveItem</code> to an archive</li>
 *   <li> exporting the updated archive with the added item</li>  
 *  </ul>
 * Importing an item from an archive consists of:
 *  <ul>
 *   <li> identifying the archviable items in the archive file</li>
 *   <li> identifying the items that should be imported</li>  
 *   <li> for each item being imported, creating the item and adding it to
 *     the server</li>
 *   <li> if the item already exists in the server, update it where it 
 *     resides</li>
 *   <li> if the item does not exist in the server, add it in the package
 *     specified at the time of importing</li>
 *  </ul>
 */
public abstract class ArchiveItem 
implements IDataCodable
	{	public static final String 
			REF_KEY = "ReferenceKey";
		/**
		 * ref is the only state written and read through IDataCodable. Subclasses with more state
		 * must extend getIData and setIData.
		 */
		String ref;
		//----------------------------------------------------------
		//Constructors
		//----------------------------------------------------------
		/**
		 * Used for setting internal data of instance when obtained from
		 * XML form within an archive
		 */
		public ArchiveItem()
			{
				// The public no-argument form allows an instance to exist before setIData fills in
				// ref.
				return;
			}
		/**
		 * Constructor generating an archive Item with a reference to the specified
		 * item
		 * @param refKey the key refering to the item required to recreate the item
		 * from the server
		 */
		protected ArchiveItem( String refKey )
			{
				// A null refKey is stored as is and is encoded as a null ReferenceKey.
				this();
				ref = refKey;
				return;
			}
		//----------------------------------------------------------
		//Utilities
		//----------------------------------------------------------
		/**
		 * Returns the Manifest entry associated with this Item, or null if there isn't
		 * a corresponding entry
		 * @param archiveVersion value of the current version of the archive
		 * @return the Manifest describing this item
		 */
		public abstract Manifest getManifestEntry(String archiveVersion);
		/**
		 * Creates an <code>ArchiveItem</code> of this implementing class
		 * associated with the specified reference string
		 * @param ref a reference to an item that can be inserted into an archive.  
		 * This returned <code>ArchiveItem</code> does not move with the item (it 
		 * is not a "live" link)
		 * @return a <code>ArchiveItem</code> of the same type as the class implementing
		 * this <code>ArchiveItem</code>
		 */
		public abstract ArchiveItem create( String ref )
			throws UnsupportedTypeException;
		/**
		 * Returns a IData containing the exportable information
		 * Note that this method <b>should</b> embed the archive version
		 * in the IData returned by this method.
		 * @param archiveVersion value of the current version of the archive maintaining
		 * this item
		 * @param pkgName value of the current package from the perspective of this
		 * archive maintaining this item
		 * @throws UnsupportedVersionException exports by this event <b>are</b> version-
		 * specific; if the version is not supported, throw this exception
		 * @return IData representing this instance of this Item for exporting
		 * to an Archive's item.xml file
		 */
		public abstract IData doExport(String archiveVersion,String pkgName)
			throws UnsupportedVersionException, Exception;
		/**
		 * Imports the item into the specified package in the server from the perspective
		 * of the package of the archive from which the archive was extracted.
		 * @param exportData the IData extracted from the 'ExportData' key of the
		 * entry's xml file
		 * @param archiveVersion value of the current version of the archive maintaining
		 * this item
		 * @param pkgName package into which the item should be imported
		 * @param userHeader the user-header information of the archive
		 * @return true if the item was imported
		 */
		public abstract boolean doImport( IData 	exportData,
													 String 	archiveVersion,
													 String 	pkgName,
													 IData		userHeader )
			throws Exception;
		/**
		 * Determines if the target of this instance exists in the target server.
		 * @return 'true' if the identified object is already present, else 'false'
		 */
		public abstract boolean exists( Manifest m );
		//------------------------------------------------------------
		// IDataCodable
		//------------------------------------------------------------
		public void setIData( IData d )
			{
				// ref becomes null when the data has no ReferenceKey or holds a null value under
				// it.
				ref = (String)ValuesEmulator.get(d,REF_KEY);
				return;
			}
		public IData getIData()
			{
				IData retval = IDataFactory.create();
				// Only the reference key is encoded, so an item restored through setIData carries
				// nothing but ref. Archive.addItem(String, String) inserts the result of create
				// directly and later calls doExport on it, so create must not return null.
				ValuesEmulator.put(retval,REF_KEY,ref);
				return retval;
			}
	}
