package wm.estd.common;

import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.archive.Archive;
import com.wm.estd.common.archive.Manifest;
import com.wm.estd.common.archive.ProcessArchive;
import com.wm.estd.common.trp.IPException;
import com.wm.estd.common.util.BundleUtil;
import com.wm.util.Values;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

public final class archive

{
    static final archive _instance = new archive();
    public static final String RN_PIP_LOC = "wm.b2b.rn.rec.PIPs";

    static archive _newInstance() { return new archive(); }

    static archive _cast(Object o) { return (archive)o; }
    /**
     * wm.ip.archive:closeImportArchive
     *
     * @subtype unknown
     *
     */
    public static final void closeImportArchive(IData pipeline)
        throws ServiceException
    {
        try
        {
         Archive archive = (Archive) (ValuesEmulator.get(pipeline, "Archive"));
         archive.closeImportFile();
        }
            
        
        catch (Throwable t) {
        throw IPException.fromResource(com.wm.estd.common.archive.util.res, "ESIPRT.000000.000001", new String[] { "wm.ip.archive:closeImportArchive" }, t);
        }
    }
    
    /**
     * wm.ip.archive:createExportArchive <p>
     *
     * <b>Required inputs:</b>
     * <ul>
 <li>FileName	String	Fully qualified pathname of export file
<br> Constraint: Unrestricted
<br> Repeating: No</li>

 <li>PackageName	String	Fully qualified IS package name
<br> Constraint: Unrestricted
<br> Repeating: No</li>

 <li>TPAIDList	String Array	List of TPA IDs to export
<br> Constraint: Unrestricted
<br> Repeating: No</li>

 <li>NSReferences	String Array	List of NS references to export
<br> Constraint: Unrestricted
<br> Repeating: No</li>

 <li>BizDocs	String Array	List of BizDocs to export
<br> Constraint: Unrestricted
<br> Repeating: No</li>

 <li>ProcessName	String	Name of the process to export
<br> Constraint: Unrestricted
<br> Repeating: No</li>

 <li>ProcessNumber	String	Template number of the process to export
<br> Constraint: Unrestricted
<br> Repeating: No</li>

 <li>ProcessVersion	String	Version number of the process to export
<br> Constraint: Unrestricted
<br> Repeating: No</li>

 <li>ProcessIndustry	String	Industry of the process to export
<br> Constraint: Unrestricted
<br> Repeating: No</li>

 <li>ExportDirectory	String	Directory to export the archive file to
<br> Constraint: Unrestricted
<br> Repeating: No</li>
</ul>

     * <p>
     * <b>Optional pipeline output:</b>
     * <ul>
 <li>Errors	String	Returns the errors if any
<br> Constraint: Unrestricted
<br> Repeating: Yes</li>
</ul>
     * <p>
     * @subtype unknown
     * <p>
     *
     */
    public static final void createExportArchive(IData pipeline)
        throws ServiceException
    {
    // The cursor is taken outside the try so that the finally block can always reach it.
    IDataCursor pipelineCursor = pipeline.getCursor();
        
    try {
        
        String ProcessName = null;
        if (pipelineCursor.first("ProcessName"))
            ProcessName = (String) pipelineCursor.getValue();

        String ProcessNumber = null;
        if (pipelineCursor.first("ProcessNumber"))
            ProcessNumber = (String) pipelineCursor.getValue();

        String ProcessVersion = null;
        if (pipelineCursor.first("ProcessVersion"))
            ProcessVersion = (String) pipelineCursor.getValue();

        String[] tpas = null;
        if (pipelineCursor.first("TPAIDList"))
            tpas = (String[]) pipelineCursor.getValue();

        String[] refs = null;
        if (pipelineCursor.first("NSReferences"))
            refs = (String[]) pipelineCursor.getValue();
    
        String FileName = null;
        if (pipelineCursor.first("FileName"))
            FileName = (String) pipelineCursor.getValue();

        String pkgName = null;
        if (pipelineCursor.first("PackageName"))
            pkgName = (String) pipelineCursor.getValue();

        String[] docs = null;
        if (pipelineCursor.first("BizDocs"))
            docs = (String[]) pipelineCursor.getValue();

        String industry = null;
        if (pipelineCursor.first("ProcessIndustry"))
            industry = (String) pipelineCursor.getValue();

        String loc = null;
        if (pipelineCursor.first("ExportDirectory"))
            loc = (String) pipelineCursor.getValue();

        // FileName is the only input checked up front, and a missing one fails before any file
        // system access.
        if (FileName == null)
                throw IPException.fromResource(com.wm.estd.common.archive.util.res,
                        "ESIPRT.000050.000001", new String[] { "FileName" }, null);

            // The caller's name is kept for the file-not-found message, because FileName may be
            // replaced by an absolute path below.
            String originalFname = FileName;
            // Build the file from FileName and ExportDirectory
            if (loc != null) 
            {
                // If there is a path separator in FileName then raise an error
                if (FileName.indexOf(File.separatorChar) >= 0)
                {
                    char[] sep = { File.separatorChar };
                    String sepStr = new String(sep);
                    throw IPException.fromResource(com.wm.estd.common.archive.util.res,
                            "ESIPRT.000050.000002",
                            new String[] { "FileName", sepStr }, null);
                }
                // For example, ExportDirectory "/exp" and FileName "p.zip" give "/exp/p.zip".
                File destFile = new File(loc,FileName);
                FileName = (destFile.getAbsolutePath());
            }
            else
            {
                // No export directory: FileName must name a file whose parent directory exists
                File f = new File(FileName);
                // A name that refers to an existing directory is rejected before anything is
                // written.
                if (f.isDirectory()) 
                {
                    throw IPException.fromResource(com.wm.estd.common.archive.util.res,
                            "ESIPRT.000050.000003", new String[] { FileName },
                            null);
                }
                // The name is resolved to an absolute path first, so a relative name like
                // "out.zip" gets the working directory as its parent instead of null.
                String tname = f.getAbsolutePath();
                File tFile = new File(tname);
                String pname = tFile.getParent();
                if (pname == null) 
                {
                    throw IPException.fromResource(com.wm.estd.common.archive.util.res,
                            "ESIPRT.000050.000004", new String[] { FileName },
                            null);
                }
                File parent = new File(pname);
                // The parent directory must already exist. The file itself does not have to exist.
                if (!parent.exists()) 
                {
                    throw IPException.fromResource(com.wm.estd.common.archive.util.res,
                            "ESIPRT.000050.000005", new String[] { pname },
                            null);
                }
            }
            //create a new package archive
            ProcessArchive processArchive =
                new ProcessArchive("ProcessPackage",
                                     FileName,
                                     ProcessName,
                                     ProcessNumber,
                                     ProcessVersion,
                                     industry);
                                    
            // Failures for single items are collected here and returned in Errors. They do not
            // stop the export.
            Vector errs = new Vector();
            try 
            {
                //Check if we have any input for adding to the archive
                if (((refs==null) || (refs.length==0)) &&
                   ((docs==null) || (docs.length==0)) &&
                   ((tpas==null) || (tpas.length==0))
                   ) {
                    throw IPException.fromResource(com.wm.estd.common.archive.util.res,
                            "ESIPRT.000050.000006", new String[] { FileName },
                            null);
                }
                //add TPAItems to the archive
                if (tpas!=null)
                {
                    // Items are added in a fixed order: TPAs, then namespace references, then
                    // BizDocs. Errors follows the same order.
                    for (int i = 0; i < tpas.length; i++) 
                     {
                            if (!processArchive.addTPAItem(tpas[i])) 
                            {
                                errs.addElement(
                                BundleUtil.format(com.wm.estd.common.archive.util.res,
                                                  "ESIPRT.000050.000007",
                                                  new String[] { tpas[i] }));
                            }
                    }
                }
                //add NamespaceItems to the archive
                if (refs!=null)
                {
                    for (int i = 0; i < refs.length; i++) 
                    {
                        if (!processArchive.addNSItem(refs[i])) 
                        {
                            errs.addElement(BundleUtil.format(com.wm.estd.common.archive.util.res,
                                            "ESIPRT.000050.000008",
                                            new String[] { refs[i] }));
                        }

                    }
                
                }
                // add BizDocItems to the archive
                if (docs!=null)
                {
                    for (int i = 0; i < docs.length; i++) 
                    {
                        if (!processArchive.addBizDocItem(docs[i])) 
                        {
                            errs.addElement(BundleUtil.format(com.wm.estd.common.archive.util.res,
                                            "ESIPRT.000050.000009",
                                            new String[] { docs[i] }));
                        }
                    }
                
                }
                
                // The export runs even if some items could not be added.
                processArchive.doExport("1",pkgName);
            } 
            catch (Exception ex) 
            {
                // The message names the file as the caller gave it, not the resolved absolute
                // path.
                if (ex instanceof FileNotFoundException) 
                {
                    throw IPException.fromResource(com.wm.estd.common.archive.util.res,
                            "ESIPRT.000050.000010",
                            new String[] { originalFname }, ex);
                }
                
                // Any other exception is reduced to its localized message, so its type and cause
                // are lost.
                throw new ServiceException(ex.getLocalizedMessage());
            }
            // Construct the errors array
            String[] errors = new String[errs.size()];
            // Errors is always set and is an empty array when every item was added.
            errs.copyInto(errors);
            //Set the errors 
                            
            if (pipelineCursor.first("Errors")) 
            	  pipelineCursor.setValue(errors);
            else
            	  pipelineCursor.insertAfter("Errors", errors);
                              	  
            pipelineCursor.destroy();
                                
    } catch (Exception e) {
        // Failures raised anywhere above, including the input checks, reach the caller as a
        // ServiceException carrying only the message.
        throw new ServiceException(e.getLocalizedMessage());
    } finally {
    // make sure cursor is always destroyed
    if (pipelineCursor != null)
        pipelineCursor.destroy();
    }

    }
    
    /**
     * wm.ip.archive:entryExists <p>
     *
     * <b>Required inputs:</b>
     * <ul>
 <li>ManifestEntry	document	Requested entry from the manifest
<br> Constraint: Unrestricted
<br> Repeating: No</li>

 <li>Archive	obj	Archive object to check for the object
<br> Constraint: Unrestricted
<br> Repeating: No</li>
</ul>
     * <p>
     * <b>Optional pipeline output:</b>
     * <ul>
 <li>exists	String	Whether the entry exists
<br> Constraint: Unrestricted
<br> Repeating: No</li>
</ul>
     * <p>
     * @subtype unknown
     * <p>
     *
     */
    public static final void entryExists(IData pipeline)
        throws ServiceException
    {
        // pipeline
        IDataCursor cur = pipeline.getCursor();

        // get the input parameters
        IData mfst = null;
        if (cur.first("ManifestEntry"))
            mfst = (IData) cur.getValue();

        ProcessArchive archive = null;
        if (cur.first("Archive"))
            archive = (ProcessArchive) cur.getValue();

        boolean retval = false;
        // If either input is missing, exists is "false" rather than an error.
        if (archive != null && mfst != null) {
            Manifest manifest = new Manifest();
            manifest.setIData(mfst);
            retval = archive.exists(manifest);
        }

        // The result is written as the string "true" or "false", not as a Boolean.
        if (cur.first("exists"))
          cur.setValue(String.valueOf(retval));
        else
          cur.insertAfter("exists", String.valueOf(retval));
        cur.destroy();

    }
    

    /**
     * wm.ip.archive:getManifest <p>
     *
     * <b>Required inputs:</b>
     * <ul>
 <li>Archive	obj	The archive file object
<br> Constraint: Unrestricted
<br> Repeating: No</li>
</ul>
     * <p>
     * <b>Optional pipeline output:</b>
     * <ul>
 <li>Header	record	The header of the file
<br> Constraint: Unrestricted
<br> Repeating: No</li>

 <li>Manifest	document	The manifest of the file
<br> Constraint: Unrestricted
<br> Repeating: Yes</li>

 <li>error	String	Whether there was an error
<br> Constraint: Unrestricted
<br> Repeating: No</li>

 <li>errorMsg	String	The error that occured
<br> Constraint: Unrestricted
<br> Repeating: No</li>
</ul>
     * <p>
     * @subtype unknown
     * <p>
     *
     */
    public static final void getManifest(IData pipeline)
        throws ServiceException
    {
        // error starts as true, so it stays "true" unless every step up to the end of the try
        // completes. Only IOException is caught here, and any other failure propagates.
        boolean error = true;
        
		try {
            ProcessArchive processArchive = (ProcessArchive) (ValuesEmulator.get(pipeline, "Archive"));
            // The header is read before the manifest is requested.
            processArchive.readHeader();
            IData[] manifestRaw = processArchive.getManifest();
           //Re order the manifest to usual IS ordering
            IData[] manifest = new IData[manifestRaw.length];
            int front = 0;
            int back = manifestRaw.length-1;
            for (int i = 0; i<manifestRaw.length; i++) 
            {
                IDataCursor entryCursor = manifestRaw[i].getCursor();
                String mType=null;
                String mMessage=null;
                if (entryCursor.first("Manifest_Type"))
                  mType=(String) entryCursor.getValue();
                
                if (entryCursor.first("Manifest_Message"))
                  mMessage=(String) entryCursor.getValue();
            
                // An entry that lacks either field is not copied, and its slot stays null.
                if (mType!=null && mMessage!=null)
                    if (mType.equals("BizDocItem") || mMessage.startsWith("Folder"))
                    {
                        //it is a bizdocitem or folder, put it at the begining
                        manifest[front]=manifestRaw[i];
                        front=front+1;
                        
                    }
                    else
                    {
                        //anything else goes at the end
                        manifest[back]=manifestRaw[i];
                        back=back-1;                        
                    }
                entryCursor.destroy();
            } 
            IData header = processArchive.getUserHeader();
            ValuesEmulator.put(pipeline, "Header", header);
            ValuesEmulator.put(pipeline, "Manifest", manifest);

            error = false;

        } catch (IOException e) {
            ValuesEmulator.put(pipeline, "errorMsg", e.toString());
        }
              
        // error is written on both the success path and the IOException path.
        ValuesEmulator.put(pipeline, "error", String.valueOf(error));

   
    }
    
            /*
           * wm.ip.archive:getPackageInfo
           * 
           * Get and return information about the specified package
           * 
           * @param
           * 
           * package required The name of the package we're getting information
           * from.
           * 
           * @return
           * 
           * return optional The package version return optional The package
           * build return optional The package description
           *  
           */
    public static final void getPackageInfo(IData in) throws ServiceException 
    {
        com.wm.app.b2b.server.Package pkg = null;
        String pkgname = ValuesEmulator.getString(in, "package");

        // A missing package name or an unknown package is reported through message rather than
        // thrown.
        if (pkgname != null) 
        {
            pkg = PackageManager.getPackage(pkgname);
            if (pkg != null) 
            {
                // version, build and description come from the package's own manifest values.
                Values manValues = pkg.getManifest().getValues();
                ValuesEmulator.put(in, "version", manValues.getString("version"));
                ValuesEmulator.put(in, "build", manValues.getString("build"));
                ValuesEmulator.put(in, "description", manValues.getString("description"));
            } 
            else 
                ValuesEmulator.put(in, "message", BundleUtil.format(com.wm.estd.common.archive.util.res,
                        "ESIPRT.000000.000010", new String[] { pkgname }));
            
        } 
        else 
                ValuesEmulator.put(in, "message", BundleUtil.format(com.wm.estd.common.archive.util.res,
                        "ESIPRT.000000.000003", new String[] { "package" }));
            
    }

    /**
     * wm.ip.archive:importEntry <p>
     *
     * <b>Required inputs:</b>
     * <ul>
 <li>Archive	obj	Archive file object to import from
<br> Constraint: Unrestricted
<br> Repeating: No</li>

 <li>EntryName	String	Name of the entry to import
<br> Constraint: Unrestricted
<br> Repeating: No</li>

 <li>DestPackage	String	Name of the destionation package
<br> Constraint: Unrestricted
<br> Repeating: No</li>

 <li>RootDir	String	Root folder that all import locations will be under
<br> Constraint: Unrestricted
<br> Repeating: No</li>
</ul>
     * <p>
     * <b>Optional pipeline output:</b>
     * <ul>
 <li>errorMessage	String	Any error that occured
<br> Constraint: Unrestricted
<br> Repeating: No</li>

 <li>status	String	Whether the import was succesful
<br> Constraint: Unrestricted
<br> Repeating: No</li>
</ul>
     * <p>
     * @subtype unknown
     * <p>
     *
     */
    public static final void importEntry(IData pipeline)
        throws ServiceException
    {
        
        boolean status = false;
       
        // Every failure below ends up in errorMessage with status "false". Nothing is thrown to
        // the caller.
        IDataCursor pipelineCursor = pipeline.getCursor();

        try 
        {        

            ProcessArchive archive = null;
            if (pipelineCursor.first("Archive"))
                archive = (ProcessArchive) pipelineCursor.getValue();
            
            String entryName=null;
            if (pipelineCursor.first("EntryName"))
                entryName = (String) pipelineCursor.getValue();
            
            String destPackage=null;
            if (pipelineCursor.first("DestPackage"))
                destPackage = (String) pipelineCursor.getValue();
            
            String rootDir=null;
            if (pipelineCursor.first("RootDir"))
                rootDir = (String) pipelineCursor.getValue();
            // Check if we can write to directory specified by RootDir AND 
            // the package specified is a valid package name.
            try 
            {
                //Check the package name specified is valid
                com.wm.estd.common.archive.util.checkPackage(destPackage,rootDir);

            } 
            catch (Throwable ex) 
            {
                throw IPException.fromResource(com.wm.estd.common.archive.util.res,
                        "ESIPRT.000050.000011", new String[] { destPackage }, ex);
            }
            // A missing Archive fails here and is reported in errorMessage like any other failure.
            status=archive.importEntry(entryName,destPackage);
            
    
        
        } 
        catch (Exception e) 
        {
            if (pipelineCursor.first("errorMessage")) 
                pipelineCursor.setValue(e.toString());
            else
                pipelineCursor.insertAfter("errorMessage", e.toString());

            // status is reset in case the failure came after importEntry had returned.
            status = false;
        }
      
        //Return the status
        if (pipelineCursor.first("status"))
            pipelineCursor.setValue(String.valueOf(status));
        else
            pipelineCursor.insertAfter("status", String.valueOf(status));

        
        pipelineCursor.destroy();
    
    }
    
    /**
     * wm.ip.archive:openImportArchive <p>
     *
     * <b>Required inputs:</b>
     * <ul>
 <li>FileName	String	Fully qualified file name
<br> Constraint: Unrestricted
<br> Repeating: No</li>
</ul>
     * <p>
     * <b>Optional pipeline output:</b>
     * <ul>
 <li>Archive	obj	Archive object for the input file
<br> Constraint: Unrestricted
<br> Repeating: No</li>

 <li>failureReason	String	Error message
<br> Constraint: Unrestricted
<br> Repeating: No</li>

 <li>isOpen	String	Whether the archive was able to open
<br> Constraint: Unrestricted
<br> Repeating: No</li>
</ul>
     * <p>
     * @subtype unknown
     * <p>
     *
     */
    public static final void openImportArchive(IData pipeline)
        throws ServiceException
    {
        boolean open = false;
        IDataCursor pipelineCursor = pipeline.getCursor();
        
       try {
        	pipelineCursor.first("FileName");
        	String FileName = (String)(pipelineCursor.getValue());

       	 File f = new File(FileName);
	  	
		 // The error message carries only the file's name, not its full path.
		 if ( ! f.exists() ) 
		   throw IPException.fromResource(com.wm.estd.common.archive.util.res, "ESIPRT.000050.000012",
                                            new String[] { f.getName() }, null);
	  		
	  	// Open import file
	   	ProcessArchive processArchive = new ProcessArchive("InboundArchive", FileName);
	    processArchive.openImportFile();
	       
	    if (pipelineCursor.first("Archive"))
	   	   pipelineCursor.setValue(processArchive);
	    else
 	   	  pipelineCursor.insertAfter("Archive",processArchive);
		        
        open = true;
        } catch (IOException e) {
            // Only an IOException is turned into failureReason with isOpen "false". Other
            // exceptions propagate and neither output is set.
            ValuesEmulator.put(pipeline, "failureReason", e.toString());
        } finally {
       	pipelineCursor.destroy();
        }

      
        
        ValuesEmulator.put(pipeline, "isOpen", String.valueOf(open));

    
    }
    /**
     * wm.ip.archive:getArchiveDetails <p>
     *
     * <b>Required inputs:</b>
     * <ul>
 <li>Archive	obj	Archive file object to read the details from
<br> Constraint: Unrestricted
<br> Repeating: No</li>
</ul>
     * <p>
     * <b>Optional pipeline output:</b>
     * <ul>
 <li>ArchiveDetails	document	The archive format version and revision
<br> Constraint: Unrestricted
<br> Repeating: No</li>
</ul>
     * <p>
     * @subtype unknown
     * <p>
     *
     */
    public static final void getArchiveDetails(IData pipeline)
        throws ServiceException
    {
    
     //pipeline
     IDataCursor cur = pipeline.getCursor();

         
     Archive archive=null;
     // Archive is required here, unlike in entryExists, where a missing one gives "false".
     if (cur.first("Archive"))
     	 archive = (Archive)cur.getValue();     
     else {
     	cur.destroy();
     	throw IPException.fromResource(com.wm.estd.common.archive.util.res,"ESIPRT.000050.000013", null, null);
     }
        			
     IData d = IDataFactory.create(new Object[][] {
 			       		{"ArchiveFormatVersion", 
                    archive.getArchiveFormatVersion()},
                    {"ArchiveRevision",Double.toString(archive.getArchiveRevision())}
                    });
     
     if (cur.first("ArchiveDetails"))
     	 cur.setValue(d);
     else
     	cur.insertAfter("ArchiveDetails", d);
     
     cur.destroy();
    
    }
    
    
}
