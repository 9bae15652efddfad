/*
 * Moves a Trading Networks BizDoc type between the server and an archive entry by calling the
 * wm.tn.doctype services (view, list, add, update) and BizDocAttributeStore. Export looks the type
 * up by the name held in ref and wraps the BizDocType object under the BizDocItem key. Import
 * reads that object back, stores each of its attributes, then adds or updates the type depending
 * on what exists finds. exists matches listed types by id when one is known and by name otherwise.
 */
package com.wm.estd.common.archive;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocType;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.util.BundleUtil;

import java.util.Enumeration;

/**
 *
 * The purpose of this class is to allow for the exporting and importing of
 * a BizDoc type to/from a package file.
 *
 */

public class BizDocItem extends ArchiveItem {

    /* Public Final Class Constants */

    public static final String BD_TYPE    = "BizDocItem";
    public static final String ATTRIB     = "Attributes";    // attributes key

    /* Public Constructors */

    public BizDocItem() { }

    protected BizDocItem(String ref) {
        super(ref);
    }

    /* ArchiveItem methods */

    public void setIData(IData d) {
        super.setIData(d);
    }

    public IData getIData() {
        return super.getIData();
    }

    /**
     * The manifest info holds the type id, or null when the view lookup fails, so exists(Manifest)
     * can match this entry by id rather than by name.
     */
    public Manifest getManifestEntry(String version) {
        //Get the corresponding BizDocType
        Manifest ret = new Manifest(ref,BD_TYPE);
        BizDocType t = getDocTypeByName(ref);
        ret.setMessage("TN BizDocType: " + ref);
        ret.setInfo(t == null ? null : t.getId());
        return ret;
    }

    public ArchiveItem create(String ref) throws UnsupportedTypeException {
        return new BizDocItem(ref);
    }

    public IData doExport(String version, String pkgName) throws
        UnsupportedVersionException, Exception {
        //Get the corresponding BizDocType
        BizDocType t = getDocTypeByName(ref);
        // A name that the view service cannot resolve stops the export with a localized error
        // carrying that name.
        if(t == null)
            throw new Exception(BundleUtil.format(util.res,"ESIPRT.000050.000009",new String[]{ref}));
        IData info = t.getIData();
        IData attribs = (IData)ValuesEmulator.get(info,ATTRIB);
        // The entry carries the BizDocType object itself, which doImport casts back from the same
        // key.
        return IDataFactory.create(new Object[][] {
            { BD_TYPE, t }
         });
    }

    /**
     * Example: key "abc" has length 3, so the loop runs for i from 3 to 24 and appends 22 dashes,
     * giving 25 characters; a key of 25 or more characters is returned unchanged.
     */
    public String padKey(String key) {
        // Pad the key with dashes to a length of at least 25 characters
        int len = key.length();
        StringBuffer ret = new StringBuffer(key);
        for(int i = len;i <= 24;i++) {
            ret.append("-");
        }
        return ret.toString();
    }

    public boolean doImport(IData data,String version, String pkgName,
            IData userHeader) throws Exception {
        boolean retval = false;
        BizDocType t = (BizDocType)ValuesEmulator.get(data,BD_TYPE);
        Enumeration e = t.getAttributeIds();
        // A type with no attribute ids goes straight to saving the type.
        if(e != null) {
            while(e.hasMoreElements()) {
                String key = (String)e.nextElement();
                BizDocAttribute anAttrib = t.getAttribute(key);
                String name = anAttrib.getName();
                // Attributes are matched by name, not by id: an existing name is updated with the
                // imported attribute and a new name is inserted.
                BizDocAttribute existing = BizDocAttributeStore.getByName(name,false);
                if(existing != null) {
                    BizDocAttributeStore.update(anAttrib);
                } else {
                    BizDocAttributeStore.insert(anAttrib);
                }
            }
        }
        IData req = IDataFactory.create(new Object[][]{{"type",t}});
        // A type whose id is already listed is updated; otherwise it is added with $ip set to
        // "true".
        if(exists(t,version)) {
            Service.doInvoke("wm.tn.doctype","update",req);
        } else {
            ValuesEmulator.put(req,"$ip","true");
            Service.doInvoke("wm.tn.doctype","add",req);
        }
        // Returns a flag called updateCount
        int updateCount = ValuesEmulator.getInt(req,"updateCount");
        // Only an updateCount of exactly 1 counts as success; the attribute cache is refilled
        // whatever the count, so attributes stored above are picked up either way.
        if(updateCount == 1) {
            retval = true;
        }
        // Refresh the attribute cache
        BizDocAttributeStore.fillCache(true);
        return retval;
    }

    /**
     * Only info is set, so exists(Manifest) matches by TypeID alone.
     */
    public boolean exists(String bizDocId) {
        Manifest m = new Manifest();
        m.setInfo(bizDocId);
        return exists(m);
    }

    /**
     * The version lands in the manifest's type slot, which exists(Manifest) does not read;
     * matching uses the type id because info is set.
     */
    public boolean exists(BizDocType t,String version) {
        Manifest m = new Manifest(t.getName(),version);
        m.setInfo(t.getId());
        return exists(m);
    }

    /**
     * Lists all doc types with refresh set to "false" and scans them; a non-null info always takes
     * precedence over the name, both null returns false at once, and any exception counts as not
     * found.
     */
    public boolean exists(Manifest manifestEntry) {
        boolean retval = false;
        String id = manifestEntry.getInfo();
        String name = manifestEntry.getName();
        if(id == null && name == null) {
           return false;
        }
        IDataCursor cur = null;
        try {
           IData req = IDataFactory.create();
           cur = req.getCursor();
           cur.insertAfter("refresh","false");
           Service.doInvoke("wm.tn.doctype","list",req);
           if(cur.first("types")) {
               IData[] types = (IData[])cur.getValue();
               if(types != null) {
                   for(int i = 0;i < types.length;i++) {
                      IDataCursor typeCursor = types[i].getCursor();
                      // Match by id when one is given, otherwise by name
                      if(id != null) {
                          if(typeCursor.first("TypeID")) {
                             String typeId = IDataUtil.getString(typeCursor);
                             if(id.equals(typeId)) {
                                 // Each per-type cursor is destroyed before returning or moving
                                 // on; the outer cursor is released in the finally block.
                                 typeCursor.destroy();
                                 return true;
                             }
                          }
                      } else {
                          if(typeCursor.first("TypeName")) {
                             String typeName = IDataUtil.getString(typeCursor);
                             if(name.equals(typeName)) {
                                 typeCursor.destroy();
                                 return true;
                             }
                          }
                      }
                      typeCursor.destroy();
                   }
               }
           }
           return false;
        } catch(Exception e) {
           return false;
        }finally {
           if(cur != null) { cur.destroy(); }
        }
    }

    /**
     * Both lookups call the same view service and differ only in the input key; any exception from
     * the call yields null.
     */
    public BizDocType getDocTypeById(String id) {
        IData req = IDataFactory.create();
        ValuesEmulator.put(req,"typeId",id);
        try {
            Service.doInvoke("wm.tn.doctype","view",req);
            return (BizDocType)ValuesEmulator.get(req,"type");
        } catch(Exception e) {
            return null;
        }
    }

    public BizDocType getDocTypeByName(String name) {
        IData req = IDataFactory.create();
        ValuesEmulator.put(req,"typeName",name);
        try {
            Service.doInvoke("wm.tn.doctype","view",req);
            return (BizDocType)ValuesEmulator.get(req,"type");
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * On failure the empty input IData is returned instead of the list output.
     */
    protected IData getBizDocList() {
        IData retval = IDataFactory.create(2);
        try {
            retval = Service.doInvoke("wm.tn.doctype","list",retval);
        } catch(Exception e) { }
        return retval;
    }
}
