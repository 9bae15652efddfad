/*
 * The constructor ignores its file name and exsists returns false for every key and manifest.
 */
package com.wm.estd.common.archive;

import com.wm.data.IData;

public class ImportArchive {

    public ImportArchive(String fileName){}
   
    public boolean exsists(String key,IData manifest){return false;}
}
