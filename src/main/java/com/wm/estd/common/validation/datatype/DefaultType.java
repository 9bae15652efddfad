package com.wm.estd.common.validation.datatype;

import com.wm.data.IDataCursor;
import com.wm.estd.common.validation.ValidationWorkspace;
import com.wm.lang.ns.NSRecord;

/**
 * Default DataType class for basic types.
 *
 */

 
public class DefaultType implements DataType {

  public DefaultType() {}

  public void extract(IDataCursor icur) {}

  /**
   * Accepts every value and leaves ws untouched.
   */
  public boolean validate(String data, ValidationWorkspace ws) {
    return true;
  }
  /**
   * Returns string value of this particular subclass
   * @return String
   */
  public String toString() {
    return("DefaultType");
  }

  public boolean subfieldable() {
    return false;
  }

  /**
   * Not subfieldable, so no subfields are ever added.
   */
  public boolean addSubfields(NSRecord rec, String fn) {
    return false;
  }

  public Object getEntity() { return null; }

}
