/*
 * Holds the state shared while one input document is validated. That state is the root IData,
 * optional user parameters, a working string read and trimmed by character offsets, and the
 * current key and path. It also keeps an error list, an error-code-to-message map and a subfield
 * IData that collects extracted subfield values. Errors added through addError are stamped with
 * whatever path is set at that moment, so the path must be set before the error is added. The copy
 * constructor shares the root, parameters and error map with its source but starts with an empty
 * error list and subfield IData, and leaves the message null.
 */
package com.wm.estd.common.validation;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;

import java.util.ArrayList;
import java.util.HashMap;

public class ValidationWorkspace {

  private String _key;
  private String _path;
  private IData _root;
  private IData _userParameters;
  /**
   * Each entry is an IData with pathName, errorCode, errorMessage and data keys; isValid looks
   * only at this list.
   */
  private ArrayList _errors;
  /**
   * Maps an error code to its message text; getError casts the looked-up value to String.
   */
  private HashMap _errorMap;
  /**
   * Null until setData(String) is called, so getDataLength, setData(int) and getData(int,int) need
   * that call first.
   */
  private String _wd;
  private String _message;
  private boolean _subfieldFlag;
  /**
   * Replaced outright by resetSubfield and setSubfieldIData, so anyone holding an older reference
   * keeps the old entries.
   */
  public IData _subfieldIData;


  public ValidationWorkspace(IData finIData) {
    _root = finIData;
    _userParameters = null;
    _errors = new ArrayList();
    _errorMap = new HashMap();
    _key = null;
    _path = null;
    _wd = null;
    _message = null;
    _subfieldFlag = false;
    _subfieldIData = IDataFactory.create();
  }


  public ValidationWorkspace(IData finIData, IData userParameters) {
    _root = finIData;
    _userParameters = userParameters;
    _errors = new ArrayList();
    _errorMap = new HashMap();
    _key = null;
    _path = null;
    _wd = null;
    _message = null;
    _subfieldIData = IDataFactory.create();
    _subfieldFlag = false;
  }



  public ValidationWorkspace(ValidationWorkspace ws) {
    _root = ws.getRoot();
    _userParameters = ws.getUserParameters();
    // Errors found through the copy stay here; they reach the source workspace only if a caller
    // passes them back with addErrors.
    _errors = new ArrayList();
    // The map object is shared, so entries put into it through either workspace are seen by both.
    _errorMap = ws.getErrorMap();
    _key = ws.getKey();
    _path = ws.getPath();
    _wd = ws.getData();
    _subfieldFlag = ws.getSubfieldFlag();
    _subfieldIData = IDataFactory.create();
  }

  /**
   * Add a sub field name and value.
   * @param subfieldName String
   * @param subfieldValue Object
   */
  public void addSubfield(String subfieldName, Object subfieldValue) {
    // setSubfieldIData can store null, so an empty IData is created on demand.
    if (_subfieldIData == null) _subfieldIData = IDataFactory.create();
    IDataCursor cur = _subfieldIData.getCursor();
    if (subfieldName != null) {
      // An existing entry with the same name is not replaced; another entry with that name is
      // added.
      cur.insertAfter(subfieldName, subfieldValue);
    } else {
      cur.insertAfter("UNKNOWN", subfieldValue);
    }
    cur.destroy();
  }

  /**
   * Add a sub field name and value under a parent sub field.
   * @param subfieldParent String
   * @param subfieldName String
   * @param subfieldValue Object
   */
  public void addSubfield(String subfieldParent, String subfieldName, Object subfieldValue) {
    // Each call builds a separate parent IData holding one entry, so two calls with the same
    // parent name give two parent entries rather than one merged entry; a null parent name is
    // stored as UNKNOWN.
    IData iParent = IDataFactory.create();
    ValuesEmulator.put(iParent, subfieldName, subfieldValue);
    addSubfield(subfieldParent, iParent);
  }

  public IData getSubfieldIData() {
    return _subfieldIData;
  }
  public void setSubfieldIData(IData subfieldIData) {
    _subfieldIData = subfieldIData;
  }

  /**
   * Debug text only; it leaves out the root, user parameters, working data and subfield flag.
   */
  public String getString() {
    StringBuffer sb = new StringBuffer();
    sb.append("ValidationWorkspace --------------\n");
    sb.append("subfieldIData: ").append(_subfieldIData).append("\n");
    sb.append("errorMap: ").append(_errorMap).append("\n");
    sb.append("errors: ").append(_errors).append("\n");
    sb.append("key: ").append(_key).append("\n");
    sb.append("message: ").append(_message).append("\n");
    sb.append("path: ").append(_path).append("\n");
    sb.append("----------------------------------\n");
    return sb.toString();
  }


  /**
   * Add an IData object to the sub field idata.
   * @param subfieldIData IData
   */
  public void addSubfieldIData(IData subfieldIData) {
      // Copies the entries of the given IData into the workspace's subfield IData.
      IDataUtil.append(subfieldIData, _subfieldIData);
  }
 /**
   * Method getSubfieldFlag
   *
   */
  public boolean getSubfieldFlag() {
    return _subfieldFlag;
  }
  /**
   * Method setSubfieldFlag.
   * @param flag
   */
  public void setSubfieldFlag(boolean flag) {
    _subfieldFlag = flag;
  }


  /**
   * Method getErrorMap.
   * @return HashMap
   */
  public HashMap getErrorMap() {
    return _errorMap;
  }

  public IData getUserParameters() {
    return _userParameters;
  }
  /**
   * Method setErrorMap.
   * @param errorMap
   */
  public void setErrorMap(HashMap errorMap) {
    _errorMap = errorMap;
  }

  /**
   * Method getError.
   * @param code
   * @return String
   */
  public String getError(String code) {
    // Returns null for a code that has no entry.
    return (String)_errorMap.get(code);
  }

  /**
   * Method getErrors.
   * @return ArrayList
   */
  public ArrayList getErrors() {
    return _errors;
  }

  /**
   * True when no error has been recorded in this instance's list.
   */
  public boolean isValid() {
    return _errors.isEmpty();
  }



  /**
   * Method addError.
   * @param errorCode
   * @param errorMessage
   * @param data
   */
  public void addError(String errorCode, String errorMessage, String data) {
    // The path is read now, so later setPath calls do not change errors already recorded.
    IData error = IDataFactory.create();
    IDataCursor cur = error.getCursor();
    cur.insertAfter("pathName", _path);
    cur.insertAfter("errorCode", errorCode);
    cur.insertAfter("errorMessage", errorMessage);
    cur.insertAfter("data", data);
    cur.destroy();
    _errors.add(error);
  }

  public void addErrors(ArrayList errors) {
    _errors.addAll(errors);
  }



  public IData getRoot() {
    return _root;
  }

  public String getKey() {
    return _key;
  }

  public int getDataLength() {
    return _wd.length();
  }

  public void setData(String wd) {
    _wd = wd;
  }

  public void setData(int start) {
    // Drops leading characters; for example "ABCDEF" with start 2 becomes "CDEF", and later
    // offsets count from that new start.
    _wd = _wd.substring(start);
  }

  public void resetSubfield() { 
    _subfieldIData = IDataFactory.create();
  }

  public void setErrors(ArrayList lst) {
    _errors = null;
    // The caller's list itself becomes the error list, so later additions here also appear in that
    // list.
    _errors = lst;
  }

  public String getData(int start, int end) {
    // The end index is exclusive; for example "CDEF" with 0 and 2 gives "CD".
    return _wd.substring(start,end);
  }

  public String getData() {
    return _wd;
  }

  public void setKey(String key) {
    _key = key;
  }

  /**
   * Method getPath.
   * @return String
   */
  public String getPath() {
    return _path;
  }

  /**
   * Method setPath.
   * @param path
   */
  public void setPath(String path) {
    _path = path;
  }

  public void setMessage(String message) {
    _message = message;
  }

  public String getMessage() {
    return _message;
  }


}
