package com.wm.estd.common.validation;

import com.wm.data.IDataCursor;
import com.wm.estd.common.log.IpLog;
import com.wm.estd.common.validation.datatype.DataType;
import com.wm.estd.common.validation.datatype.DefaultType;

/**
 * This class is responsible for creating objects of various
 * data type implementation classes.
 ***************************************************************************/ 
public class DataTypeFactory{

	/**
	 * Creates an object of data type based on information
	 * stored in an IData object
	 *
	 * @param icur iterate throught the values which defines
	 * data type.  Along with the values here would be one which 
	 * says the <code>type</code> of <code>DataType</code>.
	 * @return DataType
	 **/	
	public static DataType create(IDataCursor icur)throws Exception{
	    
		String type = null;
		// A missing @type is only logged. Creation still goes on with whatever the cursor then
		// holds.
		if(!icur.first("@type"))	IpLog.log("DataTypeFactory - create() - Unknown type", 6);
		type = (String) icur.getValue();
		DataType dt = null;

		try
		{
			// The type names a class in com.wm.estd.common.validation.datatype. That class needs a public
			// no-argument constructor and must implement DataType.
			Class dtClass = Class.forName("com.wm.estd.common.validation.datatype." + type);
			dt = (DataType) dtClass.newInstance();
		}
		catch(ClassNotFoundException e)
		{
			// An unknown type falls back to DefaultType instead of failing.
			dt = new DefaultType();
		}
		catch(SecurityException e)
		{
			// Other reflection failures are rethrown as plain Exception with only the message text
			// kept.
			throw new Exception(e.toString());
		}
		catch(IllegalAccessException e)
		{
			throw new Exception(e.toString());
		}
		catch(InstantiationException e)
		{
			throw new Exception(e.toString());
		}
		return dt;
	}
}
