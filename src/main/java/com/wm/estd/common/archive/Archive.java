package com.wm.estd.common.archive;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.IpLog;
import com.wm.estd.common.util.BundleUtil;
import com.wm.util.coder.IDataCodable;
import com.wm.util.coder.IDataXMLCoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * <code>Archive</code> defines an export/import file maintenance class.
 * This class handles the underlying details of maintaining an
 * archive file.  <code>Archive</code> is intended to be extended, or
 * used as a basis in building an archive-type of class.  Essentially,
 * to build a specific archive type of class:
 *  <ul>
 *  <li>create a new <code>Archive</code></li>
 *  <li>add <code>ArchiveItem</code>s to the archive</li>
 *  <li>export the archive file</li>
 *  <li>complete</li>
 *  </ul>
 * A <code>Archive</code> can also be used to import an archive file
 * as follows:
 *  <ul>
 *  <li>create a new <code>Archive</code></li>
 *  <li>open the import file</li>
 *  <li>read the header</li>
 *  <li>for each entry, import the entry</li>
 *  <li>close the import file</li>
 *  <li>complete</li>
 *  </ul>
 * <b>Here's an example:</b>
 * <i>(assumes items were previously created using <code>MyItems</code>)</i>
 * <pre><code>
 *    String myArchiveName = &quot;myArchiveName&quot;;
 *    String myFileName = &quot;myFileName&quot;;
 *    IData myHeaderInfo = ...;
 *    Archive myArchive = new Archive( myArchiveName,
 *                                     myFileName,
 *                                     myHeaderInfo );
 *    myArchive.addItem( MyItemType, myItem );
 *    myArchive.doExport( myArchiveVersion, myPackageName );
 * </code></pre>
 * Archive files are compressed in Zip format, and contain the following
 * entries:
 * <ul>
 *  <li><code>Header.cnf</code>  contains header information, beginning with
 *    the key <code>ArchiveFormatVersion</code>
 *    (see <code>VERSION_KEY</code>)</li>
 *  <li><code>EntryXX.xml</code>  where XX is an integer.  Each '<code>Entry.xml</code>'
 *    entry defines an item, with the key <code>ItemType</code>
 *    (see <code>EXPORT_ITEM_TYPE</code>)</li>
 * </ul>
 * <b>Header File Contains:</b>
 * <ul>
 *   <li>Archive Format Version</li>
 *   <li>Archive Revision</li>
 *   <li>Archive Manifest</li>
 *   <li>Archive UserHeader Information</li>
 * </ul>
 * <b>Each Entry File Contains:</b>
 * <ul>
 *   <li>Entry's type</li>
 *   <li>Entry's export data</li>
 * </ul>
 */
public class Archive
	implements IDataCodable
	{	//-----------------------------------------------------------------------------
		// Public Constants
		//-----------------------------------------------------------------------------
		/**
		 * Name of an entry within the archive file containing the archive's header
		 * information.
		 */
		public static final String
			HEADER_FILE			= "Header.cnf";
		//-----------------------------------------------------------------------------
		// Global Keys
		//-----------------------------------------------------------------------------
		/**
		 * Key whose associated value contains the archive name
		 */
		public static final String
			ARCHIVE_NAME_KEY	= "ArchiveName";
		/**
		 * Key whose associated value specifies the version of the archive file format
		 * (see DEFAULT_FORMAT_VERSION)
		 */
		public static final String
			VERSION_KEY			= "ArchiveFormatVersion";
		/**
		 * Key whose associated value is a <code>IData</code> comprised of keys
		 * whose associated values are the manifest entries of the archive's entries
		 */
		public static final String
			MANIFEST_KEY		= "ArchvieManifest";
		/**
		 * Key associated with the number value of the current archive's revision.
		 * The revision info applies to this archive only, not to any of its entries.
		 */
		public static final String
			REVISION_KEY		= "ArchiveRevision";
		/**
		 * List of header keys (used when extracting user-header info)
		 */
		public static final String[]
			HEADER_KEYS			= {
				ARCHIVE_NAME_KEY, VERSION_KEY, MANIFEST_KEY, REVISION_KEY
			};
		/**
		 * IData of item handlers
		 */
		public static final String
			HANDLER_KEY 		= "Hanlders";
		/**
		 * key for the items to add to an archive
		 */
		public static final String
			ITEMS_KEY 			= "ArchiveItems";
		/**
		 * The full-path and name to the archive file
		 */
		public static final String
			FILE_KEY 			= "FileLocation";
		/**
		 * Key for the user-portion of header information
		 */
		public static final String
			USER_HEADER_KEY 	= "UserHeaderInfo";
		/**
		 * The base revision value for an archive
		 */
		public static final double
			BASE_REVISION 		= 0.0;
		/**
		 * The value by which an archive's revision become incremented whenever a
		 * new copy of the same archive is generated
		 */
		public static final double
			REVISION_INC 		= 1.0;
		/**
		 * Key for the type of an exported item
		 */
		public static final String
			EXPORT_ITEM_TYPE	= "ItemType";
		/**
		 * Key for the export information of an item
		 */
		public static final String
			EXPORT_DATA			= "ExportData";
		/**
		 * Default archive format version
		 */
		public static final String
			DEFAULT_FORMAT_VERSION  = "1.0";
		//-----------------------------------------------------------------------------
		//Private Members
		//-----------------------------------------------------------------------------
		/**
		 * Value of the current archive format version (as supported by the particular
		 * type of archive) - <b>subclasses should update this value</b>
		 */
		protected String
			archiveFormatVersion	= DEFAULT_FORMAT_VERSION;
		/**
		 * The user-specified name of the archive
		 */
		protected String
			archiveName;
		/**
		 * The file associated with this archive
		 */
		protected File
			archiveFile;
		/**
		 * The revision number of this archive (although this revision applies to this
		 * <b>archive</b> and not the items contained within).  This value is set
		 * by 1) the readHeader() method, where it's extracted from the archive file;
		 * and 2) the doExport() method, where it's incremented by REVISION_INC when
		 * the archive file already exists
		 */
		protected double
			revision				= BASE_REVISION;
		/**
		 * The user's header information (as passed when creating the archive, or
		 * inserted into the header during doExport())
		 */
		protected IData
			userHeader;
		/**
		 * Encoded data
		 */
		protected IData
			encodedData;
		/**
		 * Archive items
		 */
		protected IData
			items;
		/**
		 * Cursor used when handling an IData of encoded or registered data
		 */
		protected IDataCursor
			itemsCursor;
		/**
		 * Registered item handlers
		 */
		protected IData
			itemHandlers;
		/**
		 * Target manifest
		 */
		protected IData
			manifest;
		/**
		 * Coder for handling items
		 */
		protected IDataXMLCoder
			coder;
		/**
		 * zipFile is non-null only between a successful openImportFile and closeImportFile.
		 */
		protected ZipFile
			zipFile					= null;
		public static ResourceBundle 
			res						= wm.estd.common.util.res;
		//--------------------------------------------------------
		//Constructors
		//--------------------------------------------------------
		/**
		 * Default constructor
		 */
		public Archive()
			{
				// Each instance starts with its own empty handler registry, so handlers must be
				// registered before addItem, getManifest or importEntry can accept a type.
				if( itemHandlers == null )
					itemHandlers = IDataFactory.create();
				encodedData 		= null;
				// This overrides the field initializer. getArchiveFormatVersion falls back to
				// DEFAULT_FORMAT_VERSION, but importEntry passes the raw field, which can be null.
				archiveFormatVersion 	= null;
				manifest	 		= null;
				coder 				= new IDataXMLCoder();
				items 				= IDataFactory.create();
				itemsCursor			= items.getCursor();
				return;
			}
		/**
		 * Constructor specifying the archive's name, the full-path and name
		 * of the archive file, and the header information
		 * @param name the name of the archive
		 * @param fileName the full-path and name of the archive
		 * @param headerInfo the header information for the archive
		 */
		public Archive( String	name,
							 String fileName,
							 IData	headerInfo )
			{
				// this() must run first so that items, itemsCursor and coder exist before the
				// setters.
				this();
				archiveName	= name;
				setFileName( fileName );
				setUserHeader( headerInfo );
				return;
			}
		//--------------------------------------------------------
		//Utilities
		//--------------------------------------------------------
		/**
		 * Associates this archive with the specified file
		 * @param fileName the file for this archive
		 */
		public void setFileName( String fileName )
			{
				// A null name leaves any earlier file in place; with no file at all, doExport
				// throws FileNotFoundException.
				if( fileName != null ) archiveFile = new File( fileName );
				return;
			}
		/**
		 * Sets this archive's user-header information
		 * @param header the user-header information
		 */
		public void setUserHeader( IData header )
			{
				// The archive keeps a clone, not the caller's own IData object.
				userHeader = com.wm.data.IDataUtil.clone( header );
				return;
			}
		//--------------------------------------------------------
		//Import/Export
		//--------------------------------------------------------
		/**
		 * Returns the archive's user-defined name (this does not regard the file
		 * name - just the name tag of the archive)
		 */
		public String getArchiveName()
			{
				return archiveName;
			}
		/**
		 * Returns the absolute file-path/name of the archive's file or null if ther
		 * isn't an associated file
		 */
		public String getFileName()
			{
				return archiveFile == null ? null : archiveFile.getAbsolutePath();
			}
		/**
		 * <b>IMPORT-ONLY</b><br>
		 * Returns the user-header information of this archive, or null if not 
		 * applicable (such as when this is an archive being exported)
		 */
		public IData getUserHeader()
			{
				return com.wm.data.IDataUtil.clone( userHeader );
			}
		/**
		 * Returns the revision number of this archive (although this revision applies
		 * to this <b>archive</b> and not the items contained within).  This method
		 * should be used as a reference, but should not be updated as this value is
		 * controlled by the readHeader() and doExport() methods
		 */
		public double getArchiveRevision()
			{
				return revision;
			}
		/**
		 * Returns the archive format version of this particular archive as specified
		 * by the implementation of this archive
		 */
		public String getArchiveFormatVersion()
			{
				if( archiveFormatVersion == null ) archiveFormatVersion = DEFAULT_FORMAT_VERSION;
				return archiveFormatVersion;
			}
		//--------------------------------------------------------
		//Export
		//--------------------------------------------------------
		/**
		 * Adds an item to be exported to this archive
		 * @param key a String identifier/key for identifying the type of item being
		 * added to this archive (such as WmDirectory).  Any access in the future to
		 * this value will be to validate that the item is registered so that is can
		 * be imported
		 * @param item the item being added
		 * @return true if the new item was successfully added to the archive
		 */
		public boolean addItem(	String 		key,
										ArchiveItem item )
			throws UnsupportedTypeException
			{
				// Registration is checked against the manifest entry's type, not against key.
				// getManifestEntry(null) must not return null here. The same key may be added more
				// than once, and each copy is exported.
				Manifest entry = item.getManifestEntry(null);
				String type = entry.getType();
				if(isRegistered(type)==true)
					itemsCursor.last();//always append
				else
					throw new UnsupportedTypeException(BundleUtil.format(wm.estd.common.util.res,"ESIPRT.000050.000014",
						new String[]{type}));
				itemsCursor.insertAfter( key, item );
				return true;
			}
		/**
		 * Adds an item to be exported to this archive
		 * @param key a String identifier/key for identifying the type of item being
		 * added to this archive (such as WmDirectory).  Any access in the future to
		 * this value will be to validate that the item is registered so that is can
		 * be imported
		 * @param ref the reference key for the item being added, used by the
		 * registered handler to create the item
		 * @return true if the new item was successfully added to the archive
		 */
		public boolean addItem(	String 	key,
										String 	ref )
			throws UnsupportedTypeException
			{
				// This returns false without adding anything while encodedData is non-null.
				if( encodedData != null ) return false;
				if(isRegistered(key)==true)
					;//do nothing
				else
					throw new UnsupportedTypeException(BundleUtil.format(wm.estd.common.util.res,"ESIPRT.000050.000015",
						new String[]{key}));
				ArchiveItem 	handler = getHandler(key);
				itemsCursor.last();//always append
				// The key both selects the handler and becomes the entry's ItemType on export. The
				// handler's create result is stored as is.
				itemsCursor.insertAfter( key, handler.create(ref) );
				return true;
			}
		/**
		 * Exports the items added to this archive to a zip compressed file
		 * @param archiveVersion version of the archive, passed on to each item
		 * @param packageName package name, passed on to each item
		 */
		public void doExport(	String archiveVersion, String packageName)
								throws UnsupportedVersionException, IOException, Exception
			{
				if(archiveFile != null)
					{
				//--Interlocking: if the file already exists, incremement the build number,
				//  while retaining all the other information about the header - if the
				//  actual file cannot be found, or if the file isn't supported, throw
				//  an error
				if(archiveFile.exists())
					{
						// A temporary archive reads the existing file's header only to take its
						// revision. For example, an existing revision of 2.0 becomes 3.0. A
						// missing or unparsable revision reads as BASE_REVISION, so the new file
						// gets 1.0.
						Archive tmpArchive = new Archive();
						try	{
							tmpArchive.setFileName( archiveFile.getAbsolutePath() );
							tmpArchive.openImportFile();
							tmpArchive.readHeader();
							revision = tmpArchive.getArchiveRevision();
							revision += REVISION_INC;
							}
						finally
							{
								// The temporary archive is closed even if reading fails.
								// readHeader may already have closed it, and a second close does
								// nothing.
								tmpArchive.closeImportFile();
							}/*end-finally*/
						//--Attempt to remove the file if it exists
						if(!archiveFile.delete())
							{throw new IOException(BundleUtil.format(wm.estd.common.util.res,"ESIPRT.000050.000016",
								new String[]{archiveFile.getAbsolutePath()}));}
					}/*end-if; file's alraedy been exported once*/
				IpLog.log(BundleUtil.format(wm.estd.common.util.res,"ESIPRT.000050.000018",
					new String[]{archiveFile.getAbsolutePath()}),5);
				manifest = IDataFactory.create();
				IDataCursor manifestCursor = manifest.getCursor();
				manifestCursor.last();
			int itemCount = 0;//counter for key-namming of archive entry
			// With no items, no zip is written at all, and any earlier file has already been
			// deleted above.
			if(itemsCursor.first())
				{//there are items to be exported
					IDataXMLCoder coder = new IDataXMLCoder();
					ZipOutputStream zout = new ZipOutputStream( new BufferedOutputStream(
							 									new FileOutputStream(archiveFile),1024 ) );
					try	{
						do	{	//--Export the items
									String type		= itemsCursor.getKey();
								ArchiveItem anItem = (ArchiveItem)itemsCursor.getValue();
								// Entries are named Entry0.xml, Entry1.xml, and so on, in
								// insertion order. The manifest uses the same names as keys, so
								// the EntryName values returned by getManifest can be passed to
								// importEntry.
								String entryName = "Entry"+String.valueOf(itemCount)+".xml";
								//--put the exportable into an IData with the item's type
								IData exportData	= anItem.doExport(archiveVersion,packageName);
								IData exportable = IDataFactory.create(new Object[][]{
																				{EXPORT_ITEM_TYPE,type},
																				{EXPORT_DATA,exportData}
																			});
								//--put the manifest into the header manifest
								Manifest manifestEntry = anItem.getManifestEntry(archiveVersion);
								if(manifestEntry != null)
									IpLog.log(BundleUtil.format(wm.estd.common.util.res,"ESIPRT.000050.000019",
										new String[]{manifestEntry.getMessage(),archiveFile.getAbsolutePath()}),8);
								// Items whose manifest entry is null are still written to the zip,
								// but they are left out of the manifest, so getManifest never
								// lists them.
								if(manifestEntry != null)
									manifestCursor.insertAfter(entryName,manifestEntry);
								//--write the entry file
								ZipEntry ze = new ZipEntry( entryName );
								zout.putNextEntry(ze);
								coder.encode( zout, exportable );
								zout.closeEntry();
								++itemCount;//counter for key namming of archive entry
							}while(itemsCursor.next());
						//--write the header
						IData fullHeader = IDataFactory.create();
						// VERSION_KEY receives the archiveVersion argument, not the
						// archiveFormatVersion field.
						putInfoInIData( fullHeader, archiveVersion );
						ValuesEmulator.put(fullHeader,MANIFEST_KEY,manifest);
						// User keys named like HEADER_KEYS are removed by extractUserInfo when the
						// header is read back.
						addUserHeader(fullHeader);
						ZipEntry headerEntry = new ZipEntry(HEADER_FILE);
						zout.putNextEntry(headerEntry);
						coder.encode( zout, fullHeader );
						zout.closeEntry();
						}
					catch(Exception e)
						{
							// A failed export leaves no partial file, which a later export to
							// the same file could not read.
							zout.close();
							archiveFile.delete();
							throw e;
						}
					finally
						{
							zout.close();
						}/*end-finally*/
					IpLog.log(BundleUtil.format(wm.estd.common.util.res,"ESIPRT.000050.000020",
						new String[]{archiveFile.getAbsolutePath()}),5);
					}
				manifestCursor.destroy();
					}
				else
					{
						throw new FileNotFoundException(BundleUtil.format(wm.estd.common.util.res,"ESIPRT.000050.000017",null));
					}/*end-if; validate that this archive has had the file specified*/
				return;
			}
		//--------------------------------------------------------
		//Import
		//--------------------------------------------------------
		/**
		 * <b>IMPORTING FROM AN ARCHIVE?</b><br>
		 * Opens this <code>Archive</code>'s file for importing.  This method
		 * <b>MUST</b> be called before:  this archive can be read, entries
		 * can be read, or entries can be imported
		 * After the entries have been read, and have been imported, use
		 * closeImportFile
		 * @throws IOException if the file does not exist, or if the file is a
		 * directory file, or if the file cannot be opened as a zip file
		 */
		public void openImportFile()
			throws IOException
			{
				IpLog.log(BundleUtil.format(wm.estd.common.util.res,"ESIPRT.000050.000021",
					new String[]{archiveFile.getAbsolutePath()}),5);
				// archiveFile must be set before opening; the log call above already dereferences
				// it.
				if(!archiveFile.exists() )
					throw new IOException(BundleUtil.format(wm.estd.common.util.res,"ESIPRT.000050.000022",
						new String[]{archiveFile.getAbsolutePath()}));
				if( archiveFile.isDirectory() )
					throw new IOException(BundleUtil.format(wm.estd.common.util.res,"ESIPRT.000050.000023",
						new String[]{archiveFile.getName()}));
				try
					{
						zipFile = new ZipFile( archiveFile.getAbsolutePath() );
					}
				catch(IOException e)
					{
						if(zipFile != null)zipFile.close();
						IpLog.log(BundleUtil.format(wm.estd.common.util.res,"ESIPRT.000050.000024",
									 new String[]{archiveFile.getAbsolutePath()})+
									 "\n"+wm.estd.common.util.convertException(e),4);
						throw e;
					}/*end-catch*/
				return;
			}
		/**
		 * <b>IMPORTING FROM AN ARCHIVE?</b><br>
		 * Reads the header information from this archive; on failure the import
		 * file is closed.
		 * @throws IOException if the archive has not been opened, or if the header
		 * cannot be found or read
		 */
		public void readHeader()
			throws IOException
			{
				try
					{
						_readHeaderV1();
					}
				catch(IOException e)
					{//an exception occurred
						IpLog.log(BundleUtil.format(wm.estd.common.util.res,"ESIPRT.000050.000025",
									 new String[]{archiveFile.getAbsolutePath()})+
									 "\n"+wm.estd.common.util.convertException(e),4);
						// On failure the import file is closed here, so callers need not close it
						// again.
						closeImportFile();
						throw e;
					}/*end-catch*/
				return;
			}
		protected void _readHeaderV1()
			throws IOException
			{
				if(zipFile == null)
					throw new IOException(BundleUtil.format(wm.estd.common.util.res,"ESIPRT.000050.000026",null));
				// The header is located by its entry name only. A zip without it is rejected, and
				// so is closed by readHeader.
				ZipEntry headerEntry = zipFile.getEntry(HEADER_FILE);
				if(headerEntry != null)
					{//header exists
						InputStream headStream = zipFile.getInputStream(headerEntry);
						IData fullHeader = coder.decode( headStream );
						headStream.close();
						// The manifest is null when the header lacks MANIFEST_KEY, and getManifest
						// needs it non-null.
						manifest = (IData)ValuesEmulator.get(fullHeader,MANIFEST_KEY);
						// The user header is everything except the four HEADER_KEYS.
						userHeader = extractUserInfo( fullHeader );
						getInfoFromIData( fullHeader );
					}
				else
					{//way too dirty to continue...
						throw new IOException(BundleUtil.format(wm.estd.common.util.res,"ESIPRT.000050.000027",
							new String[]{archiveFile.getAbsolutePath()}));
					}/*end-if; of header info*/
				return;
			}
		/**
		 * <b>IMPORTING FROM AN ARCHIVE?</b><br>
		 * Imports the entry specified by 'entryName' using the handler registered
		 * for the entry's item type
		 * @param entryName name of the entry to import
		 * @param packageName name of the package into which the entry is imported
		 * @return the result of the handler's import, or true if no handler is
		 * registered for the entry's type
		 */
		public boolean importEntry(	String	entryName,
												String 	packageName )
			throws Exception
			{
				boolean retval = false;
				if(zipFile == null)
					throw new IOException(BundleUtil.format(wm.estd.common.util.res,"ESIPRT.000050.000026",null));
				ZipEntry zipEntry = zipFile.getEntry( entryName );
				if(zipEntry != null)
					{//entry exists
						InputStream entryStream = zipFile.getInputStream(zipEntry);
						IData entry = coder.decode( entryStream );
						entryStream.close();
						String type 		= ValuesEmulator.getString(entry,EXPORT_ITEM_TYPE);
						ArchiveItem handler 	= getHandler( type );
						if( handler != null )
							{
								IData toImport = (IData)ValuesEmulator.get(entry,EXPORT_DATA);
								// The format version passed here is the one read from the header
								// and may be null.
								retval = handler.doImport( toImport, archiveFormatVersion, packageName, userHeader );
							}
						else
							{
								IpLog.log(BundleUtil.format(wm.estd.common.util.res,"ESIPRT.000050.000028",
									new String[]{type}),6);
								// An unregistered type counts as success so that importing can
								// continue with other entries.
								retval = true;//ignore the error
							}/*end-if; valid handler*/
					}
				else
					throw new IOException(BundleUtil.format(wm.estd.common.util.res,"ESIPRT.000050.000029",
						new String[]{entryName}));
				return retval;
			}
		/**
		 * Closes the importFile, required if the import file has been opened/other wise
		 * it will have no effect
		 */
		public void closeImportFile()
			throws IOException
			{
				if(zipFile != null)
					{
						IpLog.log(BundleUtil.format(wm.estd.common.util.res,"ESIPRT.000050.000030",
							new String[]{archiveFile.getAbsolutePath()}),5);
						zipFile.close();
						// Setting zipFile to null makes further closes no-ops and makes
						// importEntry and _readHeaderV1 refuse to read.
						zipFile = null;
					}/*end-if*/
				return;
			}
		//--------------------------------------------------------
		//IDataCodable
		//--------------------------------------------------------
		/**
		 * Returns the manifest entries of this archive whose types have a registered
		 * handler, each with its entry name under the key "EntryName"
		 * @return IData[] for each registered item in this archive
		 */
		public IData[] getManifest()
			{
				IDataCursor cur = manifest.getCursor();
				ValuesEmulator.size(manifest);
				Vector toReturn = new Vector();
				if(cur.first())
					{//fill the manifest vector
						do	{	Manifest m = (Manifest)cur.getValue();
								String type = m.getType();
								// Only types with a registered handler are returned; the rest are
								// logged and skipped.
								if(isRegistered(type)==true)
									{
										IData entry = m.getIData();
										ValuesEmulator.put(entry,"EntryName",cur.getKey());
										toReturn.addElement(entry);
									}
								else
									{
										IpLog.log(BundleUtil.format(wm.estd.common.util.res,"ESIPRT.000050.000028",
											new String[]{type}),6);
									}/*end-if; valid ArchiveEntry*/
							}while(cur.next());
					}/*end-if*/
				IData[] retval = new IData[toReturn.size()];
				toReturn.copyInto(retval);
				return retval;
			}
		public IData getIData()
			{
				IData retval = IDataFactory.create();
				// The values that setIData reads back: the format version, revision and manifest,
				// the archive's name, its user header and the file path.
				putInfoInIData( retval, archiveFormatVersion );
				ValuesEmulator.put(retval,ARCHIVE_NAME_KEY,archiveName);
				ValuesEmulator.put(retval,USER_HEADER_KEY,userHeader);
				ValuesEmulator.put(retval,FILE_KEY,
					(archiveFile==null)?null:archiveFile.getAbsolutePath());
				return retval;
			}
		public void setIData( IData data )
			{
				getInfoFromIData( data );
				archiveName = ValuesEmulator.getString(data,ARCHIVE_NAME_KEY);
				userHeader = (IData)ValuesEmulator.get(data,USER_HEADER_KEY);
				String fname = ValuesEmulator.getString(data,FILE_KEY);
				// A missing FILE_KEY keeps the file already associated with this archive.
				if(fname != null)
					archiveFile = new File( fname );
				return;
			}
		//--------------------------------------------------------
		//Handlers
		//--------------------------------------------------------
		/**
		 * Registers an <code>ArchiveItem</code> as handling a particular type
		 * of <code>Item</code> - note that this can overwrite existing item handlers,
		 * and, as a result, can wipe out an entire class of registered handlers
		 * @param key identifier for an <code>ArchiveItem</code>, such as
		 *   <code>ArchiveEntry.EVENT</code>
		 * @param item instantiated <code>ArchiveItem</code> of the same type as the
		 *   key
		 */
		public void registerItem( String 		key,
										  ArchiveItem 	item )
			{
				// Removing first leaves a single handler per key, replacing any earlier one.
				ValuesEmulator.remove(itemHandlers,key);
				ValuesEmulator.put(itemHandlers,key,item);
				return;
			}
		/**
		 * Returns true if the identfied item has a registered handler else false
		 * @param key identifier for an <code>ArchiveItem</code>, such as
		 *   <code>ArchiveEntry.EVENT</code>
		 */
		public boolean isRegistered( String key )
			{
				// A key counts as registered only when it maps to a non-null value.
				Object handler = ValuesEmulator.get(itemHandlers,key);
				if(handler == null)
					return false;
				else
					return true;
			}
		/**
		 * Returns the handler associated with the specified identifier
		 * @param key identifier for an <code>ArchiveItem</code>, such as
		 *   <code>ArchiveEntry.EVENT</code>
		 */
		public ArchiveItem getHandler( String key )
			{
				return (ArchiveItem)ValuesEmulator.get( itemHandlers, key );
			}
		/**
		 * Check for the existence of a Target
		 * @param m manifest object identifying the Target item to look for
		 * @return 'true' if the identified object is already present, else 'false'
		 */
		public boolean exists( Manifest m )
			{
				boolean retval = false;
				ArchiveItem item;
				// Types with no handler always report false.
				item = (ArchiveItem)ValuesEmulator.get(itemHandlers,m.getType());
				if(item != null)
					{
						retval = item.exists(m);
					}/*end-if; if the item can be created, it can be checked*/
				return(retval);
			}
		//--------------------------------------------------------
		//Protected
		//--------------------------------------------------------
		/**
		 * Adds the user-header details to the specified IData
		 */
		protected final void addUserHeader(IData data) 
			{
				if(userHeader!=null) com.wm.data.IDataUtil.copy(userHeader,data);
				return;
			}
		/**
		 * Common method for returning the user portion of the header information,
		 * where the user information is all non-header keys contained in the set
		 * of keys passed as a parameter
		 * @param data the full 'Header.cnf' IData
		 */
		protected final static IData extractUserInfo( IData data )
			{
				// The clone keeps the caller's header intact. Only the first occurrence of each
				// header key is deleted.
				IData retval = com.wm.data.IDataUtil.clone(data);
				IDataCursor cur = retval.getCursor();
				for( int i=0; i < HEADER_KEYS.length; i++ )
					{
						if(cur.first(HEADER_KEYS[i]))
							{
								cur.delete();
							}/*end-if*/
					}/*end-for*/
				return retval;
			}
		/**
		 * Place's Archive number-data in the specified IData - this method is
		 * typically for internal use during export of Archives to file.  Keys
		 * are ArchiveFormatVersion, ArchiveRevision and the manifest
		 * @param data IData to put archive info
		 * @param formatVersion version identifier of archive's file format
		 */
		protected void putInfoInIData( IData 	data,
												 String 	formatVersion )
			{
				IDataCursor cur = data.getCursor();
				cur.first();
				// The resulting order is version, then revision, then manifest, placed ahead of
				// any keys already present.
				cur.insertBefore(VERSION_KEY, formatVersion );
				// The revision is stored as text, so 3.0 becomes "3.0"; getInfoFromIData parses it
				// back.
				cur.insertAfter(REVISION_KEY, String.valueOf(revision));
				cur.insertAfter(MANIFEST_KEY, manifest );
				cur.destroy();
				return;
			}
		/**
		 * Extracts Archive number-data from a provided IData and updates the properties
		 * in this Archive with the extracts
		 * @param data the IData containing the archive info
		 */
		protected void getInfoFromIData( IData data )
			{
				IDataCursor cur = data.getCursor();
				if(cur.first(MANIFEST_KEY))
					{//valid device
						manifest = (IData)cur.getValue();
					}
				else
					{
						manifest = null;
					}/*end-if*/
				if(cur.first(VERSION_KEY))
					{//valid version - set accordingly for helping generate agreed format
						archiveFormatVersion = (String)cur.getValue();
					}
				else
					{
						archiveFormatVersion = null;
					}/*end-if*/
				boolean success = false;
				if(cur.first(REVISION_KEY))
					{//valid revision - update local attribute accordingly - else reset to base
						try	{
								// A non-numeric string resets the revision to BASE_REVISION. A
								// value that is not a String throws ClassCastException, which is
								// not caught here.
								revision = Double.valueOf((String)cur.getValue()).doubleValue();
								success = true;
							}
						catch( NumberFormatException e) { /*no impact*/ }
					}/*end-if*/
				if(!success) revision = BASE_REVISION;
				cur.destroy();
				return;
			}
		protected void finalize()
			throws  Throwable
			{
				// This closes a zip still left open when the archive is collected.
				if(zipFile != null)
					try { closeImportFile(); } catch(IOException e) { }
				return;
			}
	}
