/*
 * Validates an IData against an NSRecord by running a ValidationWalker that reports to one
 * ValidationHandler, which is built from the two dictionaries, the workspace and the subfield
 * flag. After the traversal, validity and the returned errors are both read from that handler's
 * error list.
 */
package com.wm.estd.common.validation;

import com.wm.data.IData;
import com.wm.estd.common.hash.HashDictionary;
import com.wm.lang.ns.NSRecord;

import java.util.ArrayList;

public class Validator {

  protected ValidationHandler _handler;

    
  // Empty constructor for extended objects
  protected Validator() {
  }
  

  public Validator(HashDictionary vHash, HashDictionary vHashCommon, ValidationWorkspace ws, boolean subfieldFlag) {
    _handler = new ValidationHandler(vHash, vHashCommon, ws, subfieldFlag);
  }

  public boolean validate(IData i, NSRecord rec) {  
    // An empty string is used as the starting path.
    return validate(i,rec,"");
  }

  public boolean validate(IData i, NSRecord rec, String path) {
    ValidationWalker walker = new ValidationWalker(_handler);
    walker.traverse(path,i,rec);
    
    ArrayList v = _handler.getErrors();
    // A null or empty error list counts as valid.
    if (v != null && v.size() > 0) {
      return false;
    } else {
      return true;
    }
  }

  public IData[] getErrors() {
    return getIDataArray(_handler.getErrors());
  }

 // converts the collected error list to an IData array; a null list gives an empty one
  private IData[] getIDataArray(ArrayList v) {
    int size = v == null ? 0 : v.size();
    IData[] ret = new IData[size];
    for (int i=0; i<size; i++) {
      ret[i] = (IData)v.get(i);
    }
    return ret;
 }
 

}
