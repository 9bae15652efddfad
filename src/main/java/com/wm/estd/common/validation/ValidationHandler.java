/*
 * Validates each string value the walker hands over by finding a DataType for the field's key,
 * first in _hd and then in _common. The outcome is recorded in the shared ValidationWorkspace,
 * whose error list getErrors returns. Before each check the workspace gets the value, path and
 * key, so the DataType and any error it adds refer to that field. Structure errors are only
 * logged, and every nested record is accepted for walking.
 */
package com.wm.estd.common.validation;

import com.wm.data.IData;
import com.wm.estd.common.hash.HashDictionary;
import com.wm.estd.common.log.IpLog;
import com.wm.estd.common.validation.datatype.DataType;
import com.wm.lang.ns.NSRecord;

import java.util.ArrayList;

/**
 * The ValidationHandler stores the specific details of an invocation of the walker
 * in a way which can be utilized by the ValidationService classes.
 *******************************************************************************/
public class ValidationHandler
  implements IDataHandler
{
  // This section uses the following composites
  public HashDictionary  _hd;
  public HashDictionary  _common;

  public ValidationWorkspace _ws;
  public NSRecord _rec;
  public boolean _subfieldFlag;

  public ValidationHandler( HashDictionary hd, HashDictionary common, ValidationWorkspace ws, boolean subfieldFlag)
  {
	_hd = hd;
	_common = common;
	_ws = ws;
	_subfieldFlag = subfieldFlag;
  }

  public ArrayList getErrors()
  {
	return _ws.getErrors();
  }
  public void handleString( String path, String key, String s )
  {
	IpLog.log("ValidationHandler - handleString - key = "+key, 8);

	DataType dt = getDataType( key );
	IpLog.log("ValidationHandler - handleString - datatype = " + dt, 8);
	
	if ( dt != null)
	{
		try 
    {
      IpLog.log("ValidationHandler: handleString - datatype !=null; name = " + dt.getClass().getName(), 8);
      
      _ws.setData( s );
      _ws.setPath( path );
      _ws.setKey( key );

      // In subfield mode the workspace subfield state is cleared so each value starts fresh. The
      // walker then reads the result through getSubfieldIData.
      if(_subfieldFlag)_ws.resetSubfield();

			dt.validate( s, _ws );
      IpLog.log("ValidationHandler: handleString - validation complete", 8);
    } 
    catch (Exception e) 
    {
      IpLog.log("ValidationHandler: handleString - validate Failed: " + e.getMessage(), 6);
      e.printStackTrace();
      // A validator that throws becomes an ERR entry with the message and the value, so one bad
      // field does not stop the walk.
      _ws.addError("ERR", "Validation Failed: "+e.getMessage(), s );
    }
		
	}
	else
	{
		// A key with no DataType in either dictionary is itself recorded as an error, with the
		// workspace set to that field first.
		_ws.setData( s );
		_ws.setPath( path );
		_ws.setKey( key );
		_ws.addError( "ERR", "Validation entry not specified", s );
	}
  }

  public String handleFieldName(String name)
  {
	return name;
  }


  public void handleMissingMandatoryFieldError(String path, String field)
  {
	IpLog.log("Structure Error", 6);
  }
  public void handleUnexpectedFieldError(String path, String field)
  {
	IpLog.log("Structure Error", 6);
  }
  public boolean isException(String field)
  {
	return false;
  }
  public void handleInvalidStringError(String path)
  {
	IpLog.log("Structure Error", 6);
  }
  public void handleInvalidStringListError(String path)
  {
	  IpLog.log("Structure Error", 6);
  }
  public void handleInvalidRecordError(String path)
      {
	IpLog.log("Structure Error", 6);
  }
  public void handleInvalidRecordListError(String path)
  {
	IpLog.log("Structure Error", 6);
  }

  public boolean handleIData(String path, String key, IData i)
  {
    // Returning true makes the walker descend into every nested record.
    return true;
  }

  public void handleIDataEnd()
  {
  }

  public IData getSubfieldIData()
  {
	return _ws.getSubfieldIData();
  }

  /*
  ** Get the DataType object associated with a field
  ** based on the name of the field passed in.
  */
  private DataType getDataType(String fieldName)
  {
	Object o = null;
	
	if(_hd != null) o =  _hd.getEntry( fieldName );
		
	// An entry in _hd takes precedence over one of the same name in _common.
	if( o == null && _common != null)
	{
		o = _common.getEntry( fieldName );
	}

	if ( o == null )
		return null;
    
	return ((DataType)o);
  }
}
