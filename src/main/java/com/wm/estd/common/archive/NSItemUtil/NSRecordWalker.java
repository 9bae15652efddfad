package com.wm.estd.common.archive.NSItemUtil;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;

/**
 * <code><b>NSRecordWalker</b></code> class walks
 * NSRecords from a known starting point. Currently, you need to register a
 * <code>NSRecordHandler</code>, which is a callback schema that is invoked as
 * each element in the NSRecord is encountered.
 */

public class NSRecordWalker {

  Namespace NS;
  NSRecord rootRecord;
  NSRecordHandler handler;
  NSName rootName;

  /*
   * Constructor for NSRecordWalker. The NSRecordWalker takes the following
   * arguments:
   * 
   * @param String nsRef: NSName pathname to the NSRecord to start the walk.
   * This is the root of the tree to walk.
   * 
   * @param NSRecordHandler rh: The callBack to registerable handler used for
   * each type of NSField that is shown during the walk.
   */

  public NSRecordWalker(String nsRef, NSRecordHandler rh)
      throws IllegalArgumentException {
    NS = Namespace.current();
    rootName = NSName.create(nsRef);

    if (rh == null) {
      throw new IllegalArgumentException(
          "RecordHandler required for NSRecordWalker");
    }

    // Existence is checked first, so the node fetched below is not null.
    if (!NS.nodeExists(rootName)) {
      throw new IllegalArgumentException("'" + nsRef + "' does not exist");
    }

    NSNode node = NS.getNode(rootName);

    // node type 4 is an NSRecord
    if (node.getNodeType() != 4) {
      throw new IllegalArgumentException("'" + nsRef
          + "' is not an NSRecord");
    }

    rootRecord = (NSRecord) node;
    handler = rh;
    
  }

  /**
   * handleRoot decides whether the root's fields are walked. handleEnd runs once either way.
   */
  public void traverse() {
    NSInfo nsinfo = new NSInfo();
    NSInfo.rootName = rootName;
    boolean doRecurse = handler.handleRoot(rootRecord, nsinfo);
    if (doRecurse)
      recurse(rootRecord, nsinfo);
    handler.handleEnd();

  }

  /**
   * depth is raised before the children are visited and lowered afterwards, so the root's fields
   * are seen at depth 1. A record with no fields triggers handleEmptyRecord instead. Stopping at
   * repeated references is left to the handlers' return values.
   */
  protected void recurse(NSRecord rec, NSInfo info) {
    NSField[] kids = rec.getFieldNodes();
    info.depth++;      // increment the tree height counter

    if (kids != null && kids.length > 0) {
      for (int i = 0; i < kids.length; i++) {
        int ftype = kids[i].getType();

        // field types: 1 string, 2 record, 3 object, 4 record reference
        switch (ftype) {
        case NSField.FIELD_STRING:
          handler.handleString(kids[i],info);
          break;
        case NSField.FIELD_RECORD:
          if (handler.handleRecord((NSRecord) kids[i], info))
            recurse((NSRecord) kids[i], info);
          break;
        case NSField.FIELD_OBJECT:
          handler.handleObject(kids[i],info);
          break;
        case NSField.FIELD_RECORDREF:
          if (handler.handleRecordRef((NSRecordRef) kids[i], info)) {
            NSRecordRef refRec = (NSRecordRef) kids[i];
            // A reference is followed into its target record, so that record's fields are walked
            // as if nested. A target that is not loaded has no fields to walk.
            if (refRec.getNSRecord() != null)
              recurse(refRec.getNSRecord(), info);
          }
          break;
        }
      }
    } else {
      handler.handleEmptyRecord(info);
    }
    info.depth--;
  }

}
