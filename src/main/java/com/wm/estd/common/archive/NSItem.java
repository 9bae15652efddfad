/*
 * Exports and imports Integration Server namespace nodes for an archive. The ref constructor
 * resolves the node in the current namespace and notes whether it is a Java service. Export packs
 * the node with its package DF info and, for Java services, the Base64 text of its java.frag,
 * source and class files. Import deletes any node of the same name, emptying folders depth first,
 * recreates it with makeNode in the target package, updates the DF info (rebuilt from the record
 * for document types) and writes the Java files back. Node type codes 1, 2, 4 and 32 are treated
 * as folder, service, document type and schema.
 */
package com.wm.estd.common.archive;

import com.wm.app.b2b.server.Resources;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.archive.NSItemUtil.NSRecordWalker;
import com.wm.estd.common.archive.NSItemUtil.ReferenceRecordHandler;
import com.wm.estd.common.util.BundleUtil;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.util.Base64;
import com.wm.util.Values;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;

//-------------------------------------------------------------------------------
// This class exports and imports namespace nodes (folders, services,
// document types, schemas) to and from an archive
//-------------------------------------------------------------------------------

public class NSItem extends ArchiveItem {

    /* Final Class Constants */

    static final String NS_TYPE_KEY   = "EntryType";
    /**
     * Keys of the exported entry: the node, the three Base64 file texts and the DF info.
     */
    static final String NS_OBJECT_KEY = "NSObject";
    static final String JAVA_FRAG_KEY = "FragFile";
    static final String JAVA_FILE_KEY = "JavaFile";
    static final String CLASS_FILE_KEY = "ClassFile";
    static final String CLASS_INFO = "ClassInfo";

    public static final String NS_ITEM_TYPE = "NSItem";

    static final String MANIFEST_NAME_KEY = "Name";
    static final String MANIFEST_TYPE_KEY = "EntryType";
    static final String MANIFEST_SUBTYPE_KEY = "SubType";
    static final String MANIFEST_TYPE_NS = "NSItem";
    static final String MANIFEST_SUBTYPE_JAVA = "JavaService";

    /* Class Variables */

    public static ResourceBundle res = util.res;

    /* Instance Variables */

    Namespace NS;
    /**
     * node and isJava are set by the ref constructor and reassigned by doImport; both constructors
     * take NS from the current namespace.
     */
    NSNode node;
    boolean isJava = false;

    public NSItem(){ NS = Namespace.current(); }

    /**
     * An unknown name throws an Error with a localized message instead of building an item without
     * a node.
     */
    protected NSItem(String ref) {
        super(ref);
        NSName name = NSName.create(ref);
        NS = Namespace.current();
        if(NS.nodeExists(name)) {
            node = NS.getNode(name);
            isJava = isJavaService(node);
        }else {
            throw new Error(BundleUtil.format(util.res,"ESIPRT.000050.000038", new String[] {ref}));
        }
    }

    public ArchiveItem create(String ref) throws UnsupportedTypeException {
        return new NSItem(ref);
    }

    /**
     * pkgName picks which package's DF info and files are read; the Java form also stores ref
     * under Name.
     */
    public IData doExport(String version,String pkgName) throws
            UnsupportedVersionException {
        IData retval = null;
        com.wm.app.b2b.server.Package pkg =
            (com.wm.app.b2b.server.Package)NS.getPackage(pkgName);
        Values dfInfo = pkg.getDF(node.getNSName());
        if(node != null) {
            if(!isJava) {
                retval = IDataFactory.create(new Object[][] {
                    { NS_OBJECT_KEY, node },{ CLASS_INFO, dfInfo }
                });
            } else {
                retval = IDataFactory.create(new Object[][] {
                  {NS_OBJECT_KEY, node}, { MANIFEST_NAME_KEY, ref },
                  {JAVA_FRAG_KEY, getFileBytes(getFragFile(node,pkgName)) },
                  {JAVA_FILE_KEY, getFileBytes(getSourceFile(node,pkgName)) },
                  {CLASS_FILE_KEY, getFileBytes(getClassFile(node,pkgName)) },
                  { CLASS_INFO, dfInfo }
                });
            }
        }
        return retval;
    }

    /**
     * Depth first: a folder child (type 1) is emptied recursively before deleteNode is called on
     * that child itself, and every child of n is deleted while n is left for the caller.
     */
    public void clearInterface(NSInterface n,String pkgName) throws Exception {
        NSNode[] nodes = n.getNodes();
        // Make sure to enter the folders and clear out
        // all children nodes first
        for(int i = 0;i < nodes.length;i++) {
            if(nodes[i].getNodeType() == 1) {
                clearInterface((NSInterface)nodes[i],pkgName);
            }
            IData inpt = IDataFactory.create();
            IDataCursor cur = inpt.getCursor();
            cur.first();
            cur.insertAfter("node_nsName",nodes[i].getNSName().getFullName());
            cur.insertAfter("node_pkg",pkgName);
            cur.destroy();
            Service.doInvoke("wm.server.ns","deleteNode",inpt);
        }
    }

    /**
     * The entry must hold a Values node record with node_nsName and node_type; an existing node of
     * that name is removed first, with folders emptied child by child, so makeNode creates it
     * afresh.
     */
    public boolean doImport(IData idata, String version,String pkgName,IData userHeader) throws Exception {
        boolean retval = false;
        Values values = (Values)ValuesEmulator.get(idata,NS_OBJECT_KEY);
        ref = values.getString("node_nsName");
        NSName nsname = NSName.create(ref);
        // Determine if it exists
        node = NS.getNode(nsname);
        if(NS.nodeExists(nsname)) {
            String nodeType = values.getString("node_type");
            if(nodeType.equals(NSNode.getNodeSType(1))) {
                clearInterface((NSInterface)node,pkgName);
            }
            IData inpt = IDataFactory.create();
            IDataCursor cur = inpt.getCursor();
            cur.first();
            cur.insertAfter("node_nsName",nsname.getFullName());
            cur.insertAfter("node_pkg",pkgName);
            cur.destroy();
            Service.doInvoke("wm.server.ns","deleteNode",inpt);
        }
        // Set the Package
        values.put("node_pkg",pkgName);
        // node_pkg is overwritten so the node is created in the importing package, whatever
        // package it was exported from.
        Values outpt = Service.doInvoke("wm.server.ns","makeNode",values);
        outpt.getValueKeys();
        // The node is fetched again because the reference taken before deletion points at the
        // removed node.
        node = NS.getNode(nsname);
        Values dfInfo = ValuesEmulator.getValues(idata,CLASS_INFO);
        if(isNSRecord(node)) {
            Values recordValues = modifyNSRecordv1_0((NSRecord)node,userHeader);
            // For document types the archived DF info is replaced by a new Values holding the
            // record's values under "record".
            dfInfo = new Values();                                                                                
            dfInfo.put("record",recordValues);
        }
        com.wm.app.b2b.server.Package pkg =
            (com.wm.app.b2b.server.Package)NS.getPackage(pkgName);
        pkg.updateDF(node.getNSName(),dfInfo);
        if(node != null) {
            ref = node.getNSName().getFullName();
                // Java files are written only after makeNode, so their paths resolve from the
                // recreated node.
                isJava = isJavaService(node);
                if(isJava) {
                String buf = (String)ValuesEmulator.get(idata,JAVA_FRAG_KEY);
                importFile(buf,getFragFile(node,pkgName));
                buf = (String)ValuesEmulator.get(idata,JAVA_FILE_KEY);
                importFile(buf,getSourceFile(node,pkgName));
                buf = (String)ValuesEmulator.get(idata,CLASS_FILE_KEY);
                importFile(buf,getClassFile(node,pkgName));
            }
        }
        // Returns true whenever no step throws; failures surface as exceptions.
        retval = true;
        return retval;
    }

    public Values modifyNSInterfacev1_0(NSInterface rec,IData userHeader) {
        rec.getNSName().toString();
        return null;
    }

    /**
     * handleRecord is passed a null ModInfo, and the record's values are read after that call.
     */
    public Values modifyNSRecordv1_0(NSRecord rec,IData userHeader) throws Exception {
        ModInfo mods = null;
        util.handleRecord(rec,mods);
        return rec != null ? rec.getValues() : null;
    }

    public boolean exists() {
        return exists(ref);
    }

    public boolean exists(Manifest manifest) {
        return exists(manifest.getName());
    }

    /**
     * Any exception while building or checking the name yields false.
     */
    public boolean exists(String name) {
        boolean exists = false;
        try {
           NSName nsname = NSName.create(name);
           exists = NS.nodeExists(nsname);
        } catch(Exception e) { }
        return exists;
    }

    /**
     * The class file sits in the node's class directory and is named after the node name of the
     * enclosing interface plus .class; getSourceFile builds the same name with .java.
     */
    File getClassFile(NSNode nsnode,String pkgName) {
        Resources resources = Server.getResources();
        File classDir = resources.getNSNodeClassDir(pkgName, node.getNSName());
        String parentIface = getParentIface(nsnode);
        return new File(classDir, parentIface + ".class");
    }

    /**
     * Reads the whole file into a buffer sized from its length, then Base64 encodes it and returns
     * the result as ASCII text; on a read error the buffer is dropped and the stream closed if it
     * was opened.
     */
    String getFileBytes(File file) {
        byte buf[] = null;
        boolean open = false;
        InputStream fin = null;
       if(file != null && file.exists()) {
          try {
             buf = new byte[(int)file.length()];
             fin = new BufferedInputStream(new FileInputStream(file));
             open = true;
             fin.read(buf);
             fin.close();
          }  catch(java.io.IOException e) {
             buf = null;
             if(open) try { fin.close(); } catch(java.io.IOException closeError) { }
          }
       }
       String b64encoded = null;
       buf = Base64.encode(buf);
       try {
          b64encoded = new String(buf,"ASCII");
       } catch(UnsupportedEncodingException e) {}
       return b64encoded;
    }

    /**
     * The fragment file is java.frag in the node's own directory.
     */
    File getFragFile(NSNode nsnode,String pkgName) {
        Resources resources = Server.getResources();
        File nodeDir = resources.getNSNodeDir(pkgName, nsnode.getNSName());
        return new File(nodeDir, "java.frag");
    }

    /**
     * Returns null until the ref constructor has resolved a node. Example: a service node at ref
     * a:b gets the message "Service: a:b", and a type outside 1, 2, 4 and 32 gives "Unknown: a:b".
     */
    public Manifest getManifestEntry(String version) {
        Manifest manifest = null;
        if(node == null) return manifest;
        String message = "Unknown";
        switch(node.getNodeType()) {
            case 1:
                message = "Folder";
                break;

            case 2:
                message = "Service";
                break;

            case 4:
                message = "IS Document Type";
                break;

            case 32:
                message = "Schema";
                break;
        }
        message = message + ": " + ref;
        manifest = new Manifest(ref,NS_ITEM_TYPE);
        manifest.setMessage(message);
        return manifest;
    }

    String getParentIface(NSNode nsnode) {
        return node.getNSName().getInterfaceNSName().getNodeName().toString();
    }

    File getSourceFile(NSNode nsnode,String pkgName) {
        Resources resources = Server.getResources();
        File sourceDir = resources.getNSNodeSourceDir(pkgName,nsnode.getNSName());
        String parentIface = getParentIface(nsnode);
        return new File(sourceDir, parentIface + ".java");
    }

    /**
     * Writes only when the decoded bytes are non-empty: an existing file is deleted first and
     * missing parent directories are created, each failure raising a localized IOException; the
     * stream is closed even if the write fails.
     */
    void importFile(String encodedBytes,File file) throws IOException {
        byte buf[] = null;
        try {
            buf = encodedBytes.getBytes("ASCII");
        } catch(UnsupportedEncodingException e) {}
        buf = Base64.decode(buf);
        if(buf != null && buf.length > 0 && file != null) {
           File parentDir = new File(file.getParent());
           if(file.exists() && !file.delete())
              throw new IOException(BundleUtil.format(util.res,"ESIPRT.000050.000039",
                   new String[] {file.getAbsolutePath()}));
           if(!parentDir.exists() && !parentDir.mkdirs())
              throw new IOException(BundleUtil.format(util.res,"ESIPRT.000050.000040",null));
           OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
           try {
              out.write(buf);
           } finally {
              out.close();
           }
        }
    }

    /**
     * True only for a type 2 node whose service type reports Java; null and all other nodes give
     * false.
     */
    static boolean isJavaService(NSNode nsnode) {
        boolean isJava = false;
        if(nsnode != null && nsnode.getNodeType() == 2) {
           NSService service = (NSService)nsnode;
           if(service.getServiceType().isJavaService())
              isJava = true;
        }
        return isJava;
    }

    static boolean isNSRecord(NSNode node) {
       if(node != null && node.getNodeType() == 4) return true;
       return false;
    }

    /**
     * Walks every name that resolves to a document type (type 4) with one shared handler, so
     * schema references from all records end up in a single array; any Throwable is printed and
     * rethrown as an Exception carrying only its message.
     */
    public static final String[] getSchemaRefs(String[] nsRecords) throws Exception {
        try {
          ReferenceRecordHandler handler = new ReferenceRecordHandler();  
          for(int i = 0;i < nsRecords.length;i++) {
             NSNode node = Namespace.current().getNode(nsRecords[i]);
             if(node.getNodeType() == 4) {
                 NSRecordWalker walker = new NSRecordWalker(nsRecords[i],handler);
                 walker.traverse();
             }
          }
          return handler.getNSSchemaRefsStringArray();
        } catch(Throwable t) {
          t.printStackTrace();
          throw new Exception(t.getMessage());
        }
    }
}
