package com.wm.estd.common.file;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/***
    This class implements common file functions
    
*/
public final class FileUtil
{
	/**
	 * Returns bare file names, not paths. With extensionList given, only names ending in one of
	 * those extensions are kept, ignoring case: "Report.XML" matches "xml". A null extensionList
	 * returns every name unfiltered.
	 */
	public final static String[] listFiles(String fileDirectory, String[] extensionList)
		throws IOException
	{
		File f = new File(fileDirectory);
		String[] fnameList = f.list();
		Vector vfnameList = new Vector();

		// f.list() returns null when the directory does not exist or is not readable
		if(extensionList!=null && fnameList!=null)
		{
			for(int i=0; i<fnameList.length; i++)
			{
				String upperCaseName = (fnameList[i]).toUpperCase();
		
				for(int j=0; j<extensionList.length; j++)
				{	
					// Extensions are matched case insensitively.
					if(upperCaseName.endsWith("." + ((extensionList[j]).toUpperCase())))
					{
						vfnameList.addElement(fnameList[i]);
						// Stops at the first matching extension, so a name is never added twice.
						break;
					}
				}
			}

			// No matches gives null rather than an empty array.
			if(vfnameList.size() == 0)
				fnameList = null;
			else
			{
				fnameList = new String[vfnameList.size()];
				
				for(int k=0; k<vfnameList.size(); k++)
					fnameList[k] = (String) vfnameList.elementAt(k);
			}		
		}

		return fnameList;
	}
}
