/*
 * Builds and reads process archives: a user header with process name, number, version and industry
 * keys, plus items of the three registered types. readHeader first tries the plain layout. If that
 * fails, it tries a layout where the archive holds an entry named innerImport.zip: the entry is
 * copied next to the archive, and zipFile and archiveFile are switched to the copy while the
 * originals are kept in outerZip and outerFile. closeImportFile reverses that switch and deletes
 * the copy, so it must run after any read that used the nested layout; finalize also calls it.
 */
package com.wm.estd.common.archive;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.estd.common.util.BundleUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ProcessArchive extends Archive {

  public static final String PROCESS_NAME_KEY          = "ProcessName";
  public static final String PROCESS_NUMBER_KEY        = "ProcessNumber";
  public static final String PROCESS_VERSION_KEY       = "ProcessVersion";
  public static final String PROCESS_INDUSTRY_KEY      = "ProcessIndustry";
  
	public static ResourceBundle res = util.res;
   // register any item types we could contain...
	
   protected void init() {
      // The add methods below rely on these registrations; adding an unregistered type throws
      // UnsupportedTypeException, which they turn into false.
      registerItem("NSItem", new NSItem());
      registerItem("BizDocItem", new BizDocItem());
      registerItem(TPAItem.TPA_ITEM_TYPE, new TPAItem());
   }
	
   public ProcessArchive() {
      super();
      init();
   }
	
   public ProcessArchive(String name, String fileName) {
      super(name, fileName, null);
      init();
   }
	
   public ProcessArchive(String name, String fileName, String ProcessName, String ProcessNumber, String ProcessVersion) {
		// The industry defaults to "RosettaNet" when not supplied.
		this(name, fileName, ProcessName, ProcessNumber, ProcessVersion, "RosettaNet");
   }
	
	public ProcessArchive(String name, String fileName, String ProcessName, String ProcessNumber, String ProcessVersion, String industry) {
      super(name, fileName, IDataFactory.create(new Object[][] {
		   {PROCESS_NAME_KEY, ProcessName},
		   {PROCESS_NUMBER_KEY, ProcessNumber},
		   {PROCESS_VERSION_KEY, ProcessVersion},
			{PROCESS_INDUSTRY_KEY, industry}
		}));
      init();
   }
	
   public boolean addBizDocItem(String docName) {
      try {
         addItem("BizDocItem", docName);
         return true;
      } catch (UnsupportedTypeException e) {
         return false;
      }
   }
	
   public boolean addNSItem(String nodeName) {
      try {
         addItem("NSItem", nodeName);
         return true;
      } catch (UnsupportedTypeException e) {
         return false;
      }
   }
	
   public boolean addTPAItem(String reference) {
      try {
         addItem(TPAItem.TPA_ITEM_TYPE, reference);
         return true;
      } catch (UnsupportedTypeException e) {
         return false;
      }
   }
 
   /**
     * Reads the header of the archive. If the plain format cannot be read,
     * the archive is read as an outer archive holding a nested one.
     * 
     * The user header must carry the process name, number, version and
     * industry keys, otherwise an IOException is thrown.
     */
    @Override
    public void readHeader() throws IOException {
        try {
            _readHeaderV1();
        } catch (IOException e) {
        	// fall back to the nested-archive format
            try {
                _readHeaderV2();
            } catch(IOException e2) {
                // Both layouts failed, so the zip and any temporary inner copy are released before
                // rethrowing.
                closeImportFile();
                throw e; // report the failure of the plain format
			} catch (NullPointerException np) {
				throw np;
			}
        }
       
        IData userHeader = getUserHeader();
        IDataCursor cur = userHeader.getCursor();
        boolean isValid = false;
        
        // All four keys must be present. For example, a header without ProcessIndustry is rejected
        // here even though the zip itself was read.
        if (cur.first(PROCESS_NAME_KEY) && cur.first(PROCESS_NUMBER_KEY) && 
        		cur.first(PROCESS_VERSION_KEY) && 
                cur.first(PROCESS_INDUSTRY_KEY))
            isValid = true;
        
        if (!isValid)
            throw new IOException(BundleUtil.format(util.res,"ESIPRT.000050.000041",null) );
    }
    
    
    ZipFile outerZip = null;
    File outerFile = null;
    static final String INNER_ZIP = "innerImport.zip";
    
    protected void _readHeaderV2() throws IOException {
    	ZipEntry innerZip = zipFile.getEntry(INNER_ZIP);
    	
    	if(innerZip != null) {
    		InputStream inStream = null;
    		OutputStream outStream = null;
        	// The copy goes into the archive's own directory under the fixed name innerImport.zip,
        	// so a file of that name already there is overwritten.
        	File tmpFile = new File(archiveFile.getParent(), INNER_ZIP);
    		
        	try {
	    		inStream = zipFile.getInputStream(innerZip);
	    		outStream = new BufferedOutputStream(new FileOutputStream(tmpFile));
	    			
	    		// Copies one byte per call; only the output side is buffered.
	    		for(int c = inStream.read(); c != -1; c = inStream.read())
	    			outStream.write(c);
	    	}
	    	finally {
	    		if(inStream != null)
	    			inStream.close();
	    		if(outStream != null)
	    			outStream.close();
	    	}
        	
        	// The outer references are saved before being replaced so that closeImportFile can
        	// restore them; the _readHeaderV1 call below then reads the inner copy.
        	outerZip = zipFile;
        	zipFile = new ZipFile(tmpFile);
        	
        	outerFile = archiveFile;
        	archiveFile = tmpFile;
        	
        	_readHeaderV1();
    	}
    	else {
    		// Without an inner entry the archive matches neither layout.
    		throw new IOException();
    	}
    }
    
    @Override
    public void closeImportFile() throws IOException {
    	super.closeImportFile();
    	
    	// super.closeImportFile has already closed the current zip; here the outer one is closed
    	// as well.
    	if(outerZip != null) {
    		outerZip.close();
    		outerZip = null;
    	}
    	if(outerFile != null) {
    		// archiveFile is restored only if the temporary copy is deleted. Otherwise outerFile
    		// stays set and an exception is thrown, so a later call retries the delete.
    		if(archiveFile.delete()) {
    			archiveFile = outerFile;
    			outerFile = null;
    		}
    		else
                throw new IOException(BundleUtil.format(util.res,"ESIPRT.000050.000042",null));
    	}
    }
    
    @Override
    protected void finalize() {
    	try {
    		// Errors are dropped because finalize has no caller to report them to.
    		closeImportFile();
    	}
    	catch(IOException e) {}
    }
}
