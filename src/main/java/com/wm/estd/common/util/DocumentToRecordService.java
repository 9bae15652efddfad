/*
 * Converts a parsed XML node tree into webMethods IData, shaped either by caller options (forced
 * arrays, collect groups, forced records, arrays by default) or by a named NSRecord schema, but
 * not both. A constructor fills the option tables and the URI-to-prefix map, and bind then checks
 * that the options agree and runs recursiveCollect over the tree. recursiveCollect builds CValues
 * per element, with attributes under attrPrefix keys and text under *body, and gathers repeated
 * children into CVector lists. A final pass turns each list into IData[] or String[] and collapses
 * single-body records to strings. bind then adds the XML declaration's version, encoding and
 * standalone values as prefixed keys.
 */
package com.wm.estd.common.util;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.app.b2b.util.QueryDocument;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.widl.WattReferenceException;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.Strings;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import wm.estd.common.util;

public final class DocumentToRecordService {

    public static final String RULEBIND_COLLECT = "collect";
    public static final String OUT_STAR_NAME = "*name";
    public static final String OUT_STAR_BODY = "*body";
    public static final String RULEBIND_RECORDNAME = "recordName";

    /**
     * Maps a namespace URI to the Name of the prefix it was declared with, built by makeURIList;
     * it is used to print element and attribute names with the caller's prefixes.
     */
    IData uriDecls;
    /**
     * Maps an element full name to the key under which that element's occurrences are gathered
     * into one list, each entry tagged with *name.
     */
    IData nodeCollect;
    /**
     * Used as a set: element names that always become arrays, whatever their count.
     */
    Hashtable nodeArrays;
    /**
     * Used as a set: element names kept as records even when empty or holding only a body.
     */
    Hashtable makeRecord;
    String attrPrefix;
    boolean arraysByDefault;
    NSRecord nsRecord;
    String nsRecordName;
    /**
     * Holds the XML declaration tokens as alternating name and value; bind only fills and reads
     * the first six slots.
     */
    String[] attArray = new String[8];
    boolean donePI = false;

    public DocumentToRecordService(String ap, Object record, Object nsDecls) {
        construct(ap, record, nsDecls);
    }

    public DocumentToRecordService(String[] na, IData nc, String ap, String abd) {
        construct(na, nc, ap, abd, null, null, null);
    }

    public DocumentToRecordService(String[] na, IData nc, String ap, String abd, Object nsDecls, String[] recs) {
        construct(na, nc, ap, abd, nsDecls, recs, null);
    }

    public DocumentToRecordService(String[] na, IData nc, String ap, String abd, Object nsDecls, String[] recs, String recordName) {
        construct(na, nc, ap, abd, nsDecls, recs, recordName);
    }

    /**
     * Reads the options from pipeline keys arrays, collect, attrPrefix, makeArrays, nsDecls,
     * records and recordName; any missing key stays null and gets the same default as a null
     * argument.
     */
    public DocumentToRecordService(IData pipeline) {
        IDataCursor idc = pipeline.getCursor();
        String[] na = null;
        IData nc = null;
        String ap = null;
        String abd = null;
        Object nsDecls = null;
        String[] recs = null;
        String recordName = null;

        if (idc.first("arrays")) {
            na = IDataUtil.getStringArray(idc);
        }
        if (idc.first("collect")) {
            nc = (IData)idc.getValue();
        }
        if (idc.first("attrPrefix")) {
            ap = IDataUtil.getString(idc);
        }
        if (idc.first("makeArrays")) {
            abd = IDataUtil.getString(idc);
        }
        if (idc.first("nsDecls")) {
            nsDecls = idc.getValue();
        }
        if (idc.first("records")) {
            recs = IDataUtil.getStringArray(idc);
        }
        if (idc.first(RULEBIND_RECORDNAME)) {
            recordName = IDataUtil.getString(idc);
        }
        idc.destroy();
        construct(na, nc, ap, abd, nsDecls, recs, recordName);
    }

    public DocumentToRecordService(String ap, Object record) {
        construct(ap, record, null);
    }

    private void construct(String ap, Object record, Object nsDecls) {
        nodeArrays = new Hashtable();
        makeRecord = new Hashtable();

        nodeCollect = null;
        // This form never collects, never forces arrays and does not make arrays by default; only
        // the attribute prefix, namespace map and record differ.
        attrPrefix = (ap == null) ? "@" : ap;
        arraysByDefault = false;
        IData nsdeclList = QueryDocument.createNsDecls(nsDecls, "documentToRecord");
        uriDecls = makeURIList(nsdeclList);
        nsRecord = (NSRecord)record;
    }

    private void construct(String ap, Object record) {
        nodeArrays = new Hashtable();
        makeRecord = new Hashtable();

        nodeCollect = null;
        attrPrefix = (ap == null) ? "@" : ap;
        arraysByDefault = false;
        IData nsdeclList = QueryDocument.createNsDecls(null, "documentToRecord");
        uriDecls = makeURIList(nsdeclList);
        nsRecord = (NSRecord)record;
    }

    private void construct(String[] na, IData nc, String ap, String abd, Object nsDecls, String[] recs, String recordName) {
        nodeArrays = new Hashtable();
        makeRecord = new Hashtable();

        nodeCollect = nc;
        attrPrefix = (ap == null) ? "@" : ap;
        // A null makeArrays counts as true, so arrays by default are on unless the caller passes a
        // value other than "true" in any case.
        arraysByDefault = (abd == null || abd.equalsIgnoreCase("true"));

        if (na != null) {
            for (int i=0; i < na.length; i++) {
                nodeArrays.put(na[i], na[i]);
            }
        }

        if (recs != null) {
            for (int i=0; i < recs.length; i++) {
                makeRecord.put(recs[i], recs[i]);
            }
        }

        IData nsdeclList = QueryDocument.createNsDecls(nsDecls, "documentToRecord");
        uriDecls = makeURIList(nsdeclList);
        nsRecord = null;
        // The record is looked up by name in the current namespace; if none is found nsRecord
        // stays null while nsRecordName is set, and bind later fails with a not-found error.
        if (recordName != null) {
            Namespace ns = Namespace.current();
            nsRecord = (NSRecord)ns.getNode(recordName);
            nsRecordName = recordName;
        }

    }

    /**
     * Builds prefix:local for a node, preferring the prefix the caller declared for the node's
     * namespace URI over the document's own prefix; for example a URI declared as "ns" gives
     * "ns:item". A null node gives an empty string.
     */
    private String getFullName(Node node) {
        if (node == null) return "";
        StringBuffer sb = new StringBuffer();
        Name nName = null;
        if (node.getNamespaceUri() != null) {
            nName = (Name)ValuesEmulator.get(uriDecls, node.getNamespaceUri().toString());
        }

        if (nName != null) {
            sb.append(nName.toString());
            sb.append(':');
        }
        else if (node.getNamespacePrefix() != null) {
            sb.append(node.getNamespacePrefix().toString());
            sb.append(':');
        }
        if (node.getLocalName() != null) {
            sb.append(node.getLocalName().toString());
        }
        return sb.toString();
    }

    public Object bind(Node node) throws WMDocumentException, WattReferenceException {
        // Schema-driven conversion excludes every option-driven setting, so each check below
        // rejects one of collect, makeArrays, arrays and records when a record is given. With the
        // pipeline constructor this means recordName needs makeArrays set to something other than
        // true.
        if (nsRecordName != null && nsRecord == null) {
            throw new WMDocumentException("DocumentToRecordService: record '" + nsRecordName + "' not found.");
        }
        if (nodeCollect != null && nsRecord != null) {
            throw new WMDocumentException(BundleUtil.format(util.res,"ESIPRT.000000.000008",
                                                            new String[] {"collections",RULEBIND_RECORDNAME}));
        }
        if (arraysByDefault && nsRecord != null) {
            throw new WMDocumentException(BundleUtil.format(util.res,"ESIPRT.000000.000008",
                                                            new String[] {"makeArrays",RULEBIND_RECORDNAME}));
        }
        if (nodeArrays != null && nodeArrays.size() > 0 && nsRecord != null) {
            throw new WMDocumentException(BundleUtil.format(util.res,"ESIPRT.000000.000008",
                                                            new String[] {"arrays",RULEBIND_RECORDNAME}));
        }
        if (makeRecord != null && makeRecord.size() > 0 && nsRecord != null) {
            throw new WMDocumentException(BundleUtil.format(util.res,"ESIPRT.000000.000008",
                                                            new String[] {"records",RULEBIND_RECORDNAME}));
        }
        CValues cval = recursiveCollect(node, nsRecord);
        if (node == null) return null;
        // Split the XML declaration into name/value tokens (version, encoding, standalone); no
        // token of an earlier bind is kept
        attArray = new String[8];
        String pidata = node.getFirstPIData();
        // For PI data such as version="1.0" encoding="UTF-8", quotes become apostrophes and equals
        // signs become spaces, giving version '1.0' encoding 'UTF-8', which splits into the four
        // tokens version, 1.0, encoding, UTF-8.
        if (pidata != null) {
            pidata = pidata.trim();
            pidata = pidata.replace('"', '\'');
            pidata = pidata.replace('=', ' ');
            if (pidata != null && pidata.length() != 0) {
                StringTokenizer parser = new StringTokenizer(pidata, "' ");
                String[] tokenArray = new String[parser.countTokens()];
                try {
                    int i = 0;
                    while (parser.hasMoreTokens()) {
                        tokenArray[i] = parser.nextToken();
                        i++;
                    }
                } catch (NoSuchElementException e) {
                    System.out.println(e);
                }
                int length = tokenArray.length;
                // At most six tokens, three name/value pairs, are kept; the loop below reads slot
                // i+1 for i up to 5, which stays inside the eight slots.
                if (length <= 6) {
                    System.arraycopy(tokenArray, 0, attArray, 0, length);
                } else {
                    System.arraycopy(tokenArray, 0, attArray, 0, 6);
                }
            }
        }
        if (cval != null) {
            IDataCursor idc = cval.getCursor();
            // An entry stored under the empty key, if present, is removed before the declaration
            // keys are added.
            if (idc.first("")) {
                idc.delete();
            }
            idc.first();
            // Tokens are read in pairs: a known name takes the following token as its value and
            // the loop skips past it; unknown tokens are passed over one at a time. Version goes
            // before the cursor's first entry, encoding and standalone after the cursor.
            for (int i=0; i<6; i++) {
                if (attArray[i] != null) {
                    if (attArray[i].equalsIgnoreCase("version")) {
                        idc.insertBefore(Strings.cat(attrPrefix, "version"), attArray[i+1]);
                        i++;
                    } else if (attArray[i].equalsIgnoreCase("encoding")) {
                        idc.insertAfter(Strings.cat(attrPrefix, "encoding"), attArray[i+1]);
                        i++;
                    } else if (attArray[i].equalsIgnoreCase("standalone")) {
                        idc.insertAfter(Strings.cat(attrPrefix, "standalone"), attArray[i+1]);
                        i++;
                    }
                }
            }
            idc.destroy();
        }
        return cval;
    }

    /**
     * Returns null for anything other than an element or document node, so text and other children
     * add nothing directly; their text is picked up through getTextOfChildren when the parent
     * gathered no element children.
     */
    private CValues recursiveCollect(Node node, NSField nsField) throws WMDocumentException, WattReferenceException {
        // Only element (1) and document (9) nodes are collected
        if (node == null || node.isFalseNode() || (node.getNodeType() != 1 && node.getNodeType() != 9)) {
            return null;
        }
        else {
            CValues nodeVals = new CValues();
            Attribute attr = node.getFirstAttribute();
            if (attr != null) {
                IDataCursor idcUri = uriDecls.getCursor();
                nodeVals.complex = true;
                // Each attribute is keyed as attrPrefix plus prefix:local, with the prefix taken
                // from uriDecls by URI, else from the attribute; with prefix "@" an unqualified
                // attribute id becomes "@id".
                for (; attr != null; attr = attr.getNext()) {
                    Name aName = null;
                    if (attr.getNamespaceUri() != null && idcUri.first(attr.getNamespaceUri().toString())) {
                        aName = (Name)idcUri.getValue();
                    }
                    if (aName == null) {
                        aName = attr.getNamespacePrefix();
                    }
                    String attrName;
                    if (aName != null) {
                        attrName = Strings.cat(aName.toString(), ":", attr.getLocalName().toString());
                    }
                    else {
                        attrName = attr.getLocalName().toString();
                    }
                    nodeVals.put(Strings.cat(attrPrefix, attrName), attr.getValue());
                }
                idcUri.destroy();
            }

            Node child = node.getFirstChild();
            nodeVals.hasBody = (child != null);
            // A node whose schema field is a record or record reference is marked complex even
            // without attributes or children, so it is kept as a record.
            if (nsField != null && (nsField.getType() == NSField.FIELD_RECORD || nsField.getType() == NSField.FIELD_RECORDREF)) {
                nodeVals.complex = true;
            }
            IDataCursor idcCollect = null;
            if (nodeCollect != null) {
                idcCollect = nodeCollect.getCursor();
            }
            for (; child != null; child = node.getNextSiblingOfChild(child)) {
                // The child's schema field is looked up by its full name, so a typed record steers
                // every nested level.
                CValues ch = recursiveCollect(child, getNsRecordChild(nsField, child));
                if (ch == null) {
                    continue;
                }
                else {
                    nodeVals.complex = true;
                    nodeVals.hasChld = true;
                    String collect = null;
                    String elName = getFullName(child);
                    // An element listed in arrays, or whose schema field has dimension 1, always
                    // goes into a list under its own name; otherwise it may be collected, stored
                    // once, or made an array by default.
                    if (nodeArrays.get(elName) == null && getNsRecordDim(nsField, elName) != 1) {
                        // Collected children share one list under the collect key, so differently
                        // named elements can land in the same list; *name records which element
                        // each entry came from.
                        if (nodeCollect != null && idcCollect.first(elName)) {
                            collect = IDataUtil.getString(idcCollect);
                            CVector v = (CVector)nodeVals.get(collect);
                            if (v == null) {
                                v = new CVector(7);
                                nodeVals.vectors = true;
                                nodeVals.put(collect, v);
                                ch.complex = true;
                                v.add(ch);
                                ch.put(OUT_STAR_NAME, getFullName(child));
                            }
                            else {
                                ch.complex = true;
                                v.add(ch);
                                ch.put(OUT_STAR_NAME, getFullName(child));
                            }
                        }
                        else {
                            // With arrays by default, the first occurrence is stored alone and
                            // raises arrayMaybe; a second turns it into a two-entry list and
                            // lowers arrayMaybe again. For <b>x</b><b>y</b><c>z</c> this leaves b
                            // as a list and arrayMaybe at 1 for c.
                            if (arraysByDefault) {
                                Object o = nodeVals.get(elName);
                                if (o != null) {
                                    if (o instanceof CVector) {
                                        ((CVector)o).add(ch);
                                    }
                                    else if (o instanceof CValues) {
                                        CVector v = new CVector(7);
                                        v.add((CValues)o);
                                        v.add(ch);
                                        nodeVals.put(elName, v);
                                        nodeVals.vectors = true;
                                        nodeVals.arrayMaybe--;
                                    }
                                    else {
                                        // A value of any other type is only reported; the entry is
                                        // left as it was.
                                        new Exception(BundleUtil.format(util.res,"ESIPRT.000000.000009", null) + '[' + o + ']').printStackTrace();
                                    }
                                }
                                else {
                                    nodeVals.arrayMaybe++;
                                    nodeVals.put(elName, ch);
                                }
                            }
                            else {
                                // Without arrays by default, a child holding only text becomes
                                // that text string, and an empty child becomes an empty string
                                // unless it is forced or typed as a record.
                                if (ch.hasBody && !ch.complex) {
                                    nodeVals.put(elName, ch.getString(OUT_STAR_BODY));
                                }
                                else {
                                    if (ch.size() == 0 && makeRecord.get(elName) == null && getNsRecordType(nsField, elName) != NSField.FIELD_RECORD) {
                                        nodeVals.put(elName, "");
                                    }
                                    else {
                                        nodeVals.put(elName, ch);
                                    }
                                }
                            }
                        }
                    }
                    else {
                        CVector v = (CVector)nodeVals.get(elName);
                        if (v == null) {
                            v = new CVector(7);
                            nodeVals.vectors = true;
                            nodeVals.put(elName, v);
                            v.add(ch);
                        }
                        else {
                            v.add(ch);
                        }
                    }
                }
            }
            if (nodeCollect != null) {
                idcCollect.destroy();
            }
            // Text is kept only for a node that gathered no element children.
            if (nodeVals.hasBody && !nodeVals.hasChld) {
                nodeVals.put(OUT_STAR_BODY, node.getTextOfChildren());
            }
            // The final pass runs only when lists were made or single occurrences were left by
            // arrays by default, since only then can entries still be CVector or unreduced
            // CValues.
            if (nodeVals.vectors || nodeVals.arrayMaybe > 0) {
                String k;
                Object o;
                IDataCursor idc = nodeVals.getCursor();
                while (idc.next()) {
                    k = idc.getKey();
                    o = idc.getValue();
                    if (o instanceof CVector) {
                        CVector v = (CVector)o;
                        // A list the vector reports as holding complex entries becomes IData[];
                        // otherwise each entry is reduced to its *body, giving for example
                        // String[] {"x", "y"}.
                        if (v.hasComplex) {
                            IData[] vv = new IData[v.size()];
                            v.copyInto(vv);
                            nodeVals.put(k, vv);
                        }
                        else {
                            String[] s = new String[v.size()];
                            for (int i=0; i<v.size(); i++) {
                                s[i] = ValuesEmulator.getString((IData)v.elementAt(i), OUT_STAR_BODY);
                            }
                            nodeVals.put(k, s);
                        }
                    }
                    else if (o instanceof CValues) {
                        CValues cv = (CValues)o;
                        // A record with one entry is taken to hold only its body and collapses to
                        // that string when *body is present, unless the name is forced or typed as
                        // a record; with the example above, c becomes "z".
                        if (cv.size() == 1 && makeRecord.get(k) == null && getNsRecordType(nsField, k) != NSField.FIELD_RECORD) {
                            String s = cv.getString(OUT_STAR_BODY);
                            if (s != null) {
                                nodeVals.put(k, s);
                            }
                        }
                        else {
                            // A record with no attributes or children, or a complex one left
                            // empty, becomes an empty string unless it is forced or typed as a
                            // record.
                            if (!cv.complex && makeRecord.get(k) == null && getNsRecordType(nsField, k) != NSField.FIELD_RECORD) {
                                nodeVals.put(k, "");
                            }
                            else {
                                if (cv.complex && cv.size() == 0 && makeRecord.get(k) == null && getNsRecordType(nsField, k) != NSField.FIELD_RECORD) {
                                    nodeVals.put(k, "");
                                }
                            }
                        }
                    }
                }
            }
            return nodeVals;
        }
    }


    /**
     * Returns the declared dimensions of the named field in the record, following a record
     * reference first; -1 means no schema, a non-record field or no such field.
     */
    private int getNsRecordDim(NSField nsField, String element) {
        if (nsField == null) return -1;
        if (nsField.getType() == NSField.FIELD_RECORDREF) {
            nsField = ((NSRecordRef)nsField).getNSRecord();
        }
        if (nsField.getType() == NSField.FIELD_RECORD) {
            NSField nsChild = ((NSRecord)nsField).getFieldByName(element);
            if (nsChild != null) {
                return nsChild.getDimensions();
            }
        }
        return -1;
    }

    /**
     * Reports a record reference as a plain record so callers need one comparison against
     * FIELD_RECORD; -1 when no field is found.
     */
    private int getNsRecordType(NSField nsField, String element) {
        if (nsField == null) return -1;
        if (nsField.getType() == NSField.FIELD_RECORDREF) {
            nsField = ((NSRecordRef)nsField).getNSRecord();
        }
        if (nsField.getType() == NSField.FIELD_RECORD) {
            NSField nsChild = ((NSRecord)nsField).getFieldByName(element);
            if (nsChild != null) {
                int childType = nsChild.getType();
                if (childType == NSField.FIELD_RECORDREF) childType = NSField.FIELD_RECORD;
                return childType;
            }
        }
        return -1;
    }

    /**
     * Returns null when there is no schema or no matching field, which leaves that subtree to the
     * option-driven rules.
     */
    private NSField getNsRecordChild(NSField nsField, Node child) {
        if (nsField == null) return null;
        if (nsField.getType() == NSField.FIELD_RECORDREF) {
            nsField = ((NSRecordRef)nsField).getNSRecord();
        }
        if (nsField.getType() == NSField.FIELD_RECORD) {
            String element = getFullName(child);
            NSField nsChild = ((NSRecord)nsField).getFieldByName(element);
            if (nsChild != null) {
                return nsChild;
            }
        }
        return null;
    }

    /**
     * Inverts the prefix-to-URI declarations into a URI-to-prefix map, turning each value into its
     * string form as the new key and each prefix into a Name. A null input gives a null map.
     */
    private static IData makeURIList(IData nsdeclList) {
        IData uriList = null;
        if (nsdeclList != null) {
            uriList = IDataFactory.create(4);
            IDataCursor idc = nsdeclList.getCursor();
            IDataCursor uriListCursor = uriList.getCursor();
            while (idc.next()) {
                String nextkey = idc.getKey();
                Object val = idc.getValue();
                String value = null;
                if (val instanceof Name) {
                    value = ((Name)val).toString();
                }
                else if (val instanceof String) {
                    value = (String)val;
                }
                // Each pair is appended at the end so the order of the declarations is kept.
                uriListCursor.last();
                uriListCursor.insertAfter(value, Name.create(nextkey));
            }
            idc.destroy();
            uriListCursor.destroy();

        }
        return uriList;
    }
}
