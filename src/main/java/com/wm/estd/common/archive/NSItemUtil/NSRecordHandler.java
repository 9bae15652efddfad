package com.wm.estd.common.archive.NSItemUtil;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;

/**
 * <code><b>NSRecordHandler</b></code> interface is used by the
 * <code>NSRecordWalker</code> class to take the appropriate action on a given
 * NSField.
 */

public interface NSRecordHandler {
  public void handleObject(NSField f, NSInfo info);

  public void handleString(NSField f, NSInfo info);

  /**
   * Return true to make the walker descend into the record or reference. Return false to skip its
   * children.
   */
  public boolean handleRecord(NSRecord r, NSInfo info);

  public boolean handleRecordRef(NSRecordRef r, NSInfo info);

  public boolean handleRoot(NSRecord r, NSInfo info);

  public void handleEmptyRecord(NSInfo info);

  public void handleEnd();

}
