package com.wm.estd.common.virtualObjects;

/**
 * <pre>
 * VirtualObject - Object which can be read by wMs once it is implemented.<br>
 * It must be implemented on the class by the developer to listen for readObject method. <br>
 * 1) variableChanged method will be called each time when a variable is set in VirtualObject<br>
 * 2) errorOccured method will be called each time an error occurs in reading the data to the VirtualObject <br>
 * 3) init method will be called once all the data for the associated VirtualObject is read to fill other variables from the given read ones <br>
 * </pre>
 *
 */
public interface VirtualObject {
	/**
	 * This method will be called once all variables are populated to this object by virtual object factory.
	 * @throws VirtualObjectException
	 */
	public void init() throws VirtualObjectException;

	/**
	 * This method will be called for every variable set on this object and after conversion
	 * @param fieldName The Field name with which the value is available in IData
	 * @param actualValue The value as read from the IData
	 * @param convertedValue The converted value if the variable is of other than String
	 * @return true to set the value on the object; for a field without a getter, true rejects the field
	 * @throws VirtualObjectException
	 */
	public boolean variableChanged(String fieldName,Object actualValue,Object convertedValue) throws VirtualObjectException;

	/**
	 * This method will be invoked if exception occcurs while setting the variable <br>
	 * along with original exception.
	 * @param fieldName The Field name with which the value is available in IData
	 * @param actualValue The actual value (String)
	 * @param e The original exception
	 * @return If you return true, reading continues with the next field,
	 *         If you return false, reading of the remaining fields stops
	 */
	public boolean errorOccured(String fieldName,Object actualValue,Exception e) throws VirtualObjectException;
}
