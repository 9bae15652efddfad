/*
 * Contract for a field data type: extract reads the type's settings from a cursor, validate checks
 * a value against the workspace, and subfieldable with addSubfields report subfield support.
 */
package com.wm.estd.common.validation.datatype;

import com.wm.data.IDataCursor;
import com.wm.estd.common.validation.ValidationWorkspace;
import com.wm.lang.ns.NSRecord;

/**
 * Underlying interface for DataTypes
 *
 */

 
public interface DataType {

  public void extract(IDataCursor icur) throws Exception;
  public boolean validate(String key, ValidationWorkspace ws) throws Exception;
  public String toString();
  public boolean subfieldable();
  public boolean addSubfields(NSRecord rec, String key);
  public Object getEntity();

}
