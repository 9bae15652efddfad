/*
 * Checks whether a decoded message carries a given content type by reading the contentInfo IData
 * that content handlers place in their decode output. isType walks to contentInfo, uses findKey to
 * reach content-type, and optionally checks the type parameter too.
 */
package com.wm.estd.common.trp;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.estd.common.log.IpLog;

public final class FwkUtils implements TRPConstants {
    /**
     * Level handed to IpLog.log for the values isType traces.
     */
    public static final int DEBUG_LEVEL = 6;

    // helper function
    public static boolean isType(IData in, String contentType, String type){
       if (in == null) {
          return false;
       }
   
       IDataCursor idc = in.getCursor();
       if (idc.first(CONTENT_INFO) == false) {
           idc.destroy();
           return false;
       }
       IData contentInfo = (IData) idc.getValue();
       if (contentInfo == null) {
          idc.destroy();
          return false;
       }
       IDataCursor c = contentInfo.getCursor();
       if (findKey(c, CONTENT_TYPE) == false ) {
           c.destroy();
           idc.destroy();
           return false;
       }

       IpLog.log(
               "Content type : " + c.getValue(),
               DEBUG_LEVEL);

       if (contentType.equalsIgnoreCase((String)c.getValue()) == false ) {
           c.destroy();
           idc.destroy();
           return false;
       }

       //
       // we've verified the CONTENT_TYPE is correct, now see if the
       // "type" parameter is needed
       //
       if (type == null || type.length() == 0) {
           c.destroy();
           idc.destroy();
           return true;
       }
       //
       // need to check if the type parameter exists and has the correct
       // value
       //
       if (findKey(c, TYPE_KEY) == false ) {
           c.destroy();
           idc.destroy();
           return false;
       }

       IpLog.log(
               "type : " + c.getValue(),
               DEBUG_LEVEL);

       if (type.equalsIgnoreCase((String)c.getValue()) == false ) {
           c.destroy();
           idc.destroy();
           return false;
       }
       c.destroy();
       idc.destroy();
       return true;
   }        

    /**
     * Case-insensitive linear search starting from the first entry. On success the cursor is left
     * on the match, so the caller's getValue reads that entry. A null key returns false.
     */
    private static boolean findKey(IDataCursor c, String key){
       if (key == null) {
           return false;
       }
   
       c.first();
       do {
           String dk = c.getKey();
           if (key.equalsIgnoreCase(dk)) {
               return true;
           }
       } while (c.next());
       return false;
   }
}
