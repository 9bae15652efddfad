/*
 * Holds one archive manifest entry as five strings (name, type, subtype, message, info) and
 * converts it to and from IData under the Manifest_* keys, so getIData and setIData round-trip
 * every field. Archive items build an instance with a name and type, then set the message and
 * info. toString returns only the message, while toString2 formats all five fields as localized
 * lines.
 */
package com.wm.estd.common.archive;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.util.BundleUtil;
import com.wm.util.coder.IDataCodable;

import java.util.ResourceBundle;

/**
 *
 * This class represents the manifest in an Export package 
 * 
 */

public class Manifest implements IDataCodable {

    /* Public Final Class Constants */

    public static final String M_NAME_KEY  = "Manifest_Name";
    public static final String M_TYPE_KEY  = "Manifest_Type";
    public static final String M_SUBTYPE_KEY = "Manifest_Subtype";
    public static final String M_MESSAGE_KEY = "Manifest_Message";
    public static final String M_INFO_KEY = "Manifest_Info";

    /* Class Variables */

    public static ResourceBundle res = util.res;

    /* Instance Variables */

    String _name = null;
    String _type = null;
    String _subtype = null;
    String _msg  = null;
    String _info = null;

    /* Public Constructors */

    public Manifest() { }

    /**
     * The two-argument form leaves subtype null.
     */
    public Manifest(String name, String type) {
        this(name,type,null);
    }

    public Manifest(String name, String type, String subtype) {
        _name = name;
        _type = type;
        _subtype = subtype;
    }

    /* Manifest Methods */

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public String getMessage() {
        return _msg;
    }

    /* IDataCodable */

    public IData getIData() {
        return IDataFactory.create(new Object[][] {
            {M_NAME_KEY,_name},{M_TYPE_KEY,_type},{M_SUBTYPE_KEY,_subtype},
            {M_MESSAGE_KEY,_msg},{M_INFO_KEY,_info}
        });
    }

    /**
     * Every field is replaced from its key, so a key absent from d overwrites the old value with
     * getString's result for that key instead of keeping it.
     */
    public void setIData(IData d) {
        _name = ValuesEmulator.getString(d,M_NAME_KEY);
        _type = ValuesEmulator.getString(d,M_TYPE_KEY);
        _subtype = ValuesEmulator.getString(d,M_SUBTYPE_KEY);
        _msg = ValuesEmulator.getString(d,M_MESSAGE_KEY);
        _info = ValuesEmulator.getString(d,M_INFO_KEY);
    }

    /**
     * Each line comes from a resource bundle pattern filled with one field and ends with a
     * newline, in the order name, type, subtype, message, info.
     */
    public String toString2() {
        StringBuffer sb = new StringBuffer();
        sb.append(BundleUtil.format(util.res,"ESIPRT.000050.000033",new String[] {_name}) + "\n");
        sb.append(BundleUtil.format(util.res,"ESIPRT.000050.000034",new String[] {_type}) + "\n");
        sb.append(BundleUtil.format(util.res,"ESIPRT.000050.000035",new String[] {_subtype}) + "\n");
        sb.append(BundleUtil.format(util.res,"ESIPRT.000050.000036",new String[] {_msg}) + "\n");
        sb.append(BundleUtil.format(util.res,"ESIPRT.000050.000037",new String[] {_info}) + "\n");
        return sb.toString();
    }

    public void setInfo(String info) {
        _info = info;
    }

    public String getInfo() {
        return _info;
    }

    public void setMessage(String msg) {
        _msg = msg;
    }

    /**
     * Returns only the message, which stays null until setMessage or setIData assigns it.
     */
    public String toString() {
        return _msg;
    }
}
