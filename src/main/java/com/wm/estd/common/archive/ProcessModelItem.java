package com.wm.estd.common.archive;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.estd.common.util.BundleUtil;
import com.wm.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ResourceBundle;

/**
 * ArchiveItem to export process models.
 * 
 * Unless a directory was given with the reference, process models are 
 * read from the package's 'pub/Models' directory. 
 * 
 * When exporting, one model is exported, whose name is 
 * specified by the ref instance variable. On import, the model is 
 * put in the "Models" directory of the imported package. 
 */
public class ProcessModelItem extends ArchiveItem {

	/**
	 * Type name written into manifest entries for process models.
	 */
	public static final String PROCESS_TYPE    = "ProcessItem";
	public static final String MODEL_DIR_NAME  = "Models";
	public static final String IDATA_KEY_NAME  = "ModelName";
	public static final String IDATA_KEY_BYTES = "ModelBytes";
	public static ResourceBundle res = util.res;
	
			/**
				* Directory the model is exported from; null means the package's model directory. 
				*/
			
			String _fileLoc;
			
			/**
			* Empty constructor. 
			*/
			public ProcessModelItem() {}
			
			/**
			* Takes a model reference and stores its file name and directory.
			*
			* @param modelName name of model, optionally with a directory.
			*/
			protected ProcessModelItem(String modelName) {
			
			// Splits the reference: "dir/Order.xml" gives _fileLoc "dir" and ref "Order.xml"; a
			// bare "Order.xml" leaves _fileLoc null.
			File modelFile = new File(modelName);
			_fileLoc = modelFile.getParent();
			ref = modelFile.getName();
			
			}
			
			/**
			* Creates an item for the given model reference. 
			*/
			@Override
			public ArchiveItem create(String modelName) {
			return new ProcessModelItem(modelName);
			}
			
		
			/**
			 * Exports a single process model as an IData object of following format:
			 * 
			 * <pre>
			 * [
			 *    'ModelName',  String,  // single key
			 *    'ModelBytes', byte[],  // single key, Base64 encoded
			 * ]
			 * </pre>
			 * 
			 * @param archVersion archive version to create
			 * @param packageName package to export from
			 */
			@Override
			public IData doExport(String archVersion, String packageName) throws Exception {
      
			File toExport = null;
			IData retval = null;
			
				// no directory given with the reference: use the package's model directory
			if(_fileLoc == null) {
				// Throws if the package or its pub directory is missing.
				File modelDir = getModelDir(packageName);
				toExport = new File(modelDir, ref);
			}
			else
				toExport = new File(_fileLoc, ref);
			
			if(!toExport.exists())
				throw new Exception(BundleUtil.format(util.res,"ESIPRT.000050.000043",new String[]{""+toExport.getCanonicalPath()}));
			
			// Presized to the file length so the buffer does not grow while copying.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream((int)toExport.length());
			byte[] buffer = new byte[2048];
			
			InputStream in = new BufferedInputStream(new FileInputStream(toExport));
			int bytesRead = 0;
			
			try {
				// Reads until read returns -1 at end of file.
				while((bytesRead = in.read(buffer)) > 0) {
					bytes.write(buffer, 0, bytesRead);
				}
			
				// ModelBytes holds the Base64 encoding of the whole file.
				retval = IDataFactory.create(new Object[][] {
				{IDATA_KEY_NAME, ref},
				{IDATA_KEY_BYTES, Base64.encode(bytes.toByteArray())}
				});
			}
			finally {
				bytes = null;
				buffer = null;
				
				if(in != null)
					in.close();
			}
			
			
			return retval;
			}
			
			/**
			 * Imports a single Process model.
			 * 
			 * Expects to find an IData in format:
			 * 
			 * <pre>
			 * [
			 *    'ModelName',  String,  // single key
			 *    'ModelBytes', byte[],  // single key, Base64 encoded
			 * ]
			 * </pre>
			 * 
			 * @param data data for import
			 * @param version archive version
			 * @param packageName name of package
			 * @param userHeader archive user header
			 */
			@Override
			public boolean doImport(IData data, String version, String packageName, IData userHeader) throws Exception {
			// Both keys are read before checking, so a missing name and missing bytes produce
			// distinct messages.
			IDataCursor cur = data.getCursor();
			
			String name = null;
			byte[] bytes = null;
			
			if(cur.first(IDATA_KEY_NAME))
				name = (String)cur.getValue();
			
			if(cur.first(IDATA_KEY_BYTES))
				bytes = (byte[])cur.getValue();
			
			cur.destroy();
			
			if(name == null)
				throw new Exception(BundleUtil.format(util.res,"ESIPRT.000050.000044",null));
			
			if(bytes == null)
				throw new Exception(BundleUtil.format(util.res,"ESIPRT.000050.000045",null));
			
			File destDir = getModelDir(packageName);
			
			// mkdir creates only the Models level; getModelDir has already required the pub
			// directory to exist.
			if(!destDir.exists() && !destDir.mkdir())
				throw new Exception(BundleUtil.format(util.res,"ESIPRT.000050.000046",new String[]{""+destDir.getCanonicalPath()}));
			
			// keep only the file name so the model stays inside the model directory
			File destFile = new File(destDir, new File(name).getName());
			// An existing model with the same file name is overwritten.
			OutputStream out = new BufferedOutputStream(new FileOutputStream(destFile));
			
			// An empty array is not decoded and yields an empty model file.
			if(bytes.length > 0)
				bytes = Base64.decode(bytes);
			
			try {
				out.write(bytes, 0, bytes.length);
			}
			finally {
				if(out != null)
					out.close();
			}
			
			return true;
			}
			
			/**
			 * Looks for the entry's file in the package's model directory; any lookup error gives
			 * false.
			 */
			public boolean exists(Manifest entry, String packname) {
			boolean retval = false;
			
			try {
				File dir = getModelDir(packname);
				File file = new File(dir, entry.getName());
				retval = file.exists();
			}
			catch(Exception e){}
			
			return retval;
			}
			
			@Override
			public boolean exists(Manifest info) {
			return false;
			}
			
			@Override
			public Manifest getManifestEntry(String version) {
			Manifest ret = new Manifest(ref, PROCESS_TYPE);
			ret.setMessage(BundleUtil.format(util.res,"ESIPRT.000050.000047",new String[]{ref}));
			return ret;
			}
         
			/**
			 * Returns the names ModelFilter accepts, or an empty array when the model directory
			 * does not exist.
			 */
			public static String[] getModelNames(String pkgName) throws Exception {
			
			File dir = getModelDir(pkgName);
			
			if(dir.exists())
			return dir.list(new ModelFilter());
			else
			return new String[0];
			}
			
			/**
			 * Resolves pub/Models of the package without checking that Models exists. A missing
			 * package and a missing pub directory raise the same message.
			 */
			public static File getModelDir(String pkgName) throws Exception {
			com.wm.app.b2b.server.Package p = (com.wm.app.b2b.server.Package)Namespace.current().getPackage(pkgName);
			
				if(p == null)
					throw new Exception(BundleUtil.format(util.res,"ESIPRT.000050.000048",new String[]{pkgName}));

					File pubDir = p.getPubDir();

						if(pubDir != null && pubDir.exists()) {
						return new File(pubDir, MODEL_DIR_NAME);
						}
					else
						throw new Exception(BundleUtil.format(util.res,"ESIPRT.000050.000048",new String[]{pkgName}));
				}
		
			}
