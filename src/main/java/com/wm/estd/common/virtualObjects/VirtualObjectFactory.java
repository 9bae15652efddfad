package com.wm.estd.common.virtualObjects;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.estd.common.exceptions.InvalidInputException;
import com.wm.estd.common.log.EstdLog;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Maps IData documents to VirtualObject beans and back, through get/set methods derived from the
 * keys.
 */
public class VirtualObjectFactory {

	/**
	 * The document this factory reads from or writes into.
	 */
	IData idata = null;
	private static final int EXCEPTION_LOG_LEVEL = 1;

	/**
	 * Constructor
	 *
	 * @param idata the requesting service's idata
	 */
	public VirtualObjectFactory(IData idata){
		Object[] parameters = { idata};
		EstdLog.methodStart(parameters);
		this.idata = idata;
		EstdLog.methodEnd();
	}


	//=======================================================================//
	/**
	 * readObject method that is used to read data from an IData into a VirtuaObject
	 * Example Input and generated output to understand various scenarios
	 * <pre>
	 * &lt;Invoice&gt;
	 * 		&lt;invoiceDate&gt;10/01/08&lt;/invoiceDate&gt;
	 * 		&lt;accountNumber&gt;a-1234&lt;/accountNumber&gt;
	 * 		&lt;customerNumber&gt;2134&lt;/customerNumber&gt;
	 * 		&lt;count&gt;10&lt;/count&gt;
	 * 		&lt;name&gt;Customer Name&lt;/name&gt;
	 * 		&lt;serviceName&gt;Service Name&lt;/serviceName&gt;
	 * 		&lt;lineItem&gt;
	 * 			&lt;serviceName&gt;Service Name&lt;/serviceName&gt;
	 * 			&lt;description&gt;Description&lt;/description&gt;
	 * 			&lt;price&gt;12.5&lt;/price&gt;
	 * 		&lt;/lineItem&gt;
	 * 		&lt;lineItem&gt;
	 * 			&lt;serviceName&gt;Service Name&lt;/serviceName&gt;
	 * 			&lt;description&gt;Description&lt;/description&gt;
	 * 			&lt;price&gt;12.5&lt;/price&gt;
	 * 		&lt;/lineItem&gt;
	 * &lt;/Invoice&gt;
	 *
	 * &lt;SomeOtherInvoices&gt;
	 * 		&lt;invoiceDate&gt;10/01/08&lt;/invoiceDate&gt;
	 * 		&lt;accountNumber&gt;a-1234&lt;/accountNumber&gt;
	 * 		&lt;customerNumber&gt;2134&lt;/customerNumber&gt;
	 * 		&lt;name&gt;Customer Name&lt;/name&gt;
	 * 		&lt;serviceName&gt;Service Name&lt;/serviceName&gt;
	 * 		&lt;lineItem&gt;
	 * 			&lt;serviceName&gt;Service Name&lt;/serviceName&gt;
	 * 			&lt;description&gt;Description&lt;/description&gt;
	 * 			&lt;price&gt;12.5&lt;/price&gt;
	 * 		&lt;/lineItem&gt;
	 * 		&lt;lineItem&gt;
	 * 			&lt;serviceName&gt;Service Name&lt;/serviceName&gt;
	 * 			&lt;description&gt;Description&lt;/description&gt;
	 * 			&lt;price&gt;12.5&lt;/price&gt;
	 * 		&lt;/lineItem&gt;
	 * &lt;/SomeOtherInvoices&gt;
	 * 
	 * &lt;InvoiceList&gt;
	 * &lt;InvoiceList&gt;
	 * 		&lt;invoiceDate&gt;10/01/08&lt;/invoiceDate&gt;
	 * 		&lt;accountNumber&gt;a-1234&lt;/accountNumber&gt;
	 * 		&lt;customerNumber&gt;2134&lt;/customerNumber&gt;
	 * 		&lt;name&gt;Customer Name&lt;/name&gt;
	 * 		&lt;serviceName&gt;Service Name&lt;/serviceName&gt;
	 * 		&lt;lineItem&gt;
	 * 			&lt;serviceName&gt;Service Name&lt;/serviceName&gt;
	 * 			&lt;description&gt;Description&lt;/description&gt;
	 * 			&lt;price&gt;12.5&lt;/price&gt;
	 * 		&lt;/lineItem&gt;
	 * 		&lt;lineItem&gt;
	 * 			&lt;serviceName&gt;Service Name&lt;/serviceName&gt;
	 * 			&lt;description&gt;Description&lt;/description&gt;
	 * 			&lt;price&gt;12.5&lt;/price&gt;
	 * 		&lt;/lineItem&gt;
	 * &lt;/InvoiceList&gt;
	 * 
	 * &lt;InvoiceList&gt;
	 * 		&lt;invoiceDate&gt;10/01/08&lt;/invoiceDate&gt;
	 * 		&lt;accountNumber&gt;a-1234&lt;/accountNumber&gt;
	 * 		&lt;customerNumber&gt;2134&lt;/customerNumber&gt;
	 * 		&lt;name&gt;Customer Name&lt;/name&gt;
	 * 		&lt;serviceName&gt;Service Name&lt;/serviceName&gt;
	 * 		&lt;lineItem&gt;
	 * 			&lt;serviceName&gt;Service Name&lt;/serviceName&gt;
	 * 			&lt;description&gt;Description&lt;/description&gt;
	 * 			&lt;price&gt;12.5&lt;/price&gt;
	 * 		&lt;/lineItem&gt;
	 * 		&lt;lineItem&gt;
	 * 			&lt;serviceName&gt;Service Name&lt;/serviceName&gt;
	 * 			&lt;description&gt;Description&lt;/description&gt;
	 * 			&lt;price&gt;12.5&lt;/price&gt;
	 * 		&lt;/lineItem&gt;
	 * &lt;/InvoiceList&gt;
	 * &lt;/InvoiceList&gt;
	 * </pre>
	 *
	 * @param idata The idata that is passed from the requesting service. The structure is explained above in the example
	 * @param documentDomainObjectName The name of the document to be looked for in the idata, must not be null or empty.
	 *                                   from the above example "Invoice", "SomeOtherInvoices" or "InvoiceList" can be passed
	 * @param documentDomainObjectClass The class of the object to be used for the document to be read.
	 * @return Valid VirtualObject
	 * @throws VirtualObjectException,InvalidInputException
	 */
	public static VirtualObject readObject(IData idata,String documentDomainObjectName,Class documentDomainObjectClass) throws VirtualObjectException{
		Object[] parameters = { idata,documentDomainObjectName,documentDomainObjectClass };
		EstdLog.methodStart(parameters);
		if(idata == null || documentDomainObjectName == null || documentDomainObjectName.length() == 0 || documentDomainObjectClass == null){
			String exceptionMsg = new String("EXCEPTION: Null parameter or empty string passed as input");
			InvalidInputException iE = new InvalidInputException(exceptionMsg);
			EstdLog.log(exceptionMsg, EXCEPTION_LOG_LEVEL, "eStandards Module", iE);
			throw iE;
		}
		EstdLog.methodEnd();
		// true means the entry named documentDomainObjectName is looked up in idata and its
		// document is read.
		return new VirtualObjectFactory(idata).readObject(documentDomainObjectName,documentDomainObjectClass,true);
	}
	//=======================================================================//




	//=======================================================================//

	/**
	 * Method that read the idata into a VirtualObject with respect to user input
	 * The structure of idata to read is as follows
	 * <pre>
	 * &lt;dataNode&gt;
	 * 		&lt;InvoiceList&gt;
	 * 		&lt;InvoiceList&gt;
	 * 			&lt;invoiceDate&gt;10/01/08&lt;/invoiceDate&gt;
	 * 			&lt;accountNumber&gt;a-1234&lt;/accountNumber&gt;
	 * 			&lt;customerNumber&gt;2134&lt;/customerNumber&gt;
	 * 			&lt;name&gt;Customer Name&lt;/name&gt;
	 * 			&lt;serviceName&gt;Service Name&lt;/serviceName&gt;
	 * 			&lt;lineItem&gt;
	 * 				&lt;serviceName&gt;Service Name&lt;/serviceName&gt;
	 * 				&lt;description&gt;Description&lt;/description&gt;
	 * 				&lt;price&gt;12.5&lt;/price&gt;
	 * 			&lt;/lineItem&gt;
	 * 			&lt;lineItem&gt;
	 * 			&lt;serviceName&gt;Service Name&lt;/serviceName&gt;
	 * 			&lt;description&gt;Description&lt;/description&gt;
	 * 			&lt;price&gt;12.5&lt;/price&gt;
	 * 		&lt;/lineItem&gt;
	 * 		&lt;/InvoiceList&gt;
	 * 		&lt;InvoiceList&gt;
	 * 			&lt;invoiceDate&gt;10/01/08&lt;/invoiceDate&gt;
	 * 			&lt;accountNumber&gt;a-1234&lt;/accountNumber&gt;
	 * 			&lt;customerNumber&gt;2134&lt;/customerNumber&gt;
	 * 			&lt;name&gt;Customer Name&lt;/name&gt;
	 * 			&lt;serviceName&gt;Service Name&lt;/serviceName&gt;
	 * 			&lt;lineItem&gt;
	 * 				&lt;serviceName&gt;Service Name&lt;/serviceName&gt;
	 * 				&lt;description&gt;Description&lt;/description&gt;
	 * 				&lt;price&gt;12.5&lt;/price&gt;
	 * 			&lt;/lineItem&gt;
	 * 			&lt;lineItem&gt;
	 * 				&lt;serviceName&gt;Service Name&lt;/serviceName&gt;
	 * 				&lt;description&gt;Description&lt;/description&gt;
	 * 				&lt;price&gt;12.5&lt;/price&gt;
	 * 			&lt;/lineItem&gt;
	 * 		&lt;/InvoiceList&gt;
	 * 		&lt;/InvoiceList&gt;
	 * &lt;/dataNode&gt;
	 * </pre>
	 * @param documentDomainObjectName The name of the IData array in the idata
	 * @param subDocumentDomainObjectName The name of the document inside each array element
	 * @param subDomainObjectClass The class of the objects to be read
	 * @return
	 * @throws VirtualObjectException,InvalidInputException
	 */
	public static VirtualObject[] readObject(IData idata,String documentDomainObjectName,String subDocumentDomainObjectName,Class subDomainObjectClass) throws VirtualObjectException{
		Object[] parameters = { idata,documentDomainObjectName,subDocumentDomainObjectName,subDomainObjectClass };
		EstdLog.methodStart(parameters);
		// subDocumentDomainObjectName is not checked. If it is null, each array element is read
		// directly instead of being looked up by that name.
		if(idata == null || documentDomainObjectName == null || documentDomainObjectName.length() == 0 || subDomainObjectClass == null){
			String exceptionMsg = new String("EXCEPTION: Null parameter or empty string passed as input");
			InvalidInputException iE = new InvalidInputException(exceptionMsg);
			EstdLog.log(exceptionMsg, EXCEPTION_LOG_LEVEL, "eStandards Module", iE);
			throw iE;
		}
		EstdLog.methodEnd();
		return new VirtualObjectFactory(idata).readObject(documentDomainObjectName,subDocumentDomainObjectName,subDomainObjectClass,true);
	}
	//=========================================================================//


	//=========================================================================//
	/**
	 * Method which will read the VirtualObjects and put into Idata one per document idata tag
	 *
	 * This method will create the document idata tag repeatedly so that it appears for every VirtualObject
	 * and a sub nodes of this document tag will be obtained from VirtualObjec variables
	 *
	 * @param documentNodeName - The name of the document tag if tag is subTags has to be put in parent document tag
	 * @param subLevelOrDocNameOfType - In some cases, another named tag can be put for each document tag, in that cases
	 *                                  The name can sub tags document name. If the tags should appear as sub tags of document tag
	 *                                  The just pass the same as documentNodeName
	 * @param documentDomainObject - The VirtualObject Array
	 * @throws VirtualObjectException
	 */
	public void writeObject(String documentNodeName,String subLevelOrDocNameOfType,VirtualObject[] documentDomainObject) throws VirtualObjectException{
		// Wraps each object in a document under subLevelOrDocNameOfType rather than writing its
		// fields directly.
		writeObject(documentNodeName,subLevelOrDocNameOfType,documentDomainObject,false);
	}
	//=========================================================================//
	
	//=========================================================================//
	/**
	 * 
	 * 	This method will write the the given virtual object to the given idata.
	 * 	<br>
	 * 	For Ex: If you are trying to create the following idata structure use this method:
	 * 	<br><br>
	 * 	&lt;document&gt;<br>
	 * 		&nbsp;&nbsp;&lt;subdocument&gt;<br>
	 * 		&nbsp;&nbsp;&lt;subdocument&gt;<br>
	 * 		&nbsp;&nbsp;&lt;subdocument&gt;<br>
	 * 	&lt;document &gt;	<br>
	 * 
	 * 
	 * @param documentNodeName - The main node name (document name in our above ex)
	 * @param subLevelOrDocNameOfType - The node name of the sub document (or the object)
	 * @param virtualObject - The virtual object array which holds all the data.
	 * @throws VirtualObjectException
	 */
	public static void writeObject(IData idata,String documentNodeName,String subLevelOrDocNameOfType,VirtualObject[] virtualObject) throws VirtualObjectException{
		Object[] parameters = { idata,documentNodeName,subLevelOrDocNameOfType, virtualObject };
		EstdLog.methodStart(parameters);
		if(idata == null || documentNodeName == null || documentNodeName.length() == 0 || subLevelOrDocNameOfType == null || subLevelOrDocNameOfType.length() == 0 || virtualObject == null){
			String exceptionMsg = new String("EXCEPTION: Null parameter or empty string passed as input");
			InvalidInputException iE = new InvalidInputException(exceptionMsg);
			EstdLog.log(exceptionMsg, EXCEPTION_LOG_LEVEL, "eStandards Module", iE);
			throw iE;
		}
		// Stores an IData[] under documentNodeName, with one new document per object.
		new VirtualObjectFactory(idata).writeObject(documentNodeName,subLevelOrDocNameOfType,virtualObject);
		EstdLog.methodEnd();
	}
	//=========================================================================//
	
	//=========================================================================//
	/**
	 *
	 * This method will write the the given virtual object to the given idata.
	 *
	 * For Ex: If you are trying to create the following idata for a single document or for a single grain or for a cell
	 * <pre>
	 * 	&lt;document&gt;<br>
	 * 		&nbsp;&nbsp;&lt;variable&gt;<br>
	 * 		&nbsp;&nbsp;&lt;variable&gt;<br>
	 * 		&nbsp;&nbsp;&lt;variable&gt;<br>
	 * 	&lt;document&gt;
	 * </pre>
	 * Or for a collection of documents, grains, cells, or any other type whichever will be a documnet
	 *<pre>
	 * 	&lt;documentNodeName&gt;<br>
	 * 		&lt;document&gt;<br>
	 * 			&nbsp;&nbsp;&lt;variable&gt;<br>
	 * 			&nbsp;&nbsp;&lt;variable&gt;<br>
	 * 			&nbsp;&nbsp;&lt;variable&gt;<br>
	 * 		&lt;document&gt<br>
	 * 	&lt;documentNodeName&gt<br>
	 * </pre>
	 * You can use this method
	 *
	 * @param documentNodeName - The main node name (document name or documentNodeName in our above ex)
	 * @param virtualObject - The virtual object which holds all the data.
	 * @throws VirtualObjectException
	 */
	public static void writeObject(IData sourceIdata,String documentNodeName,VirtualObject virtualObject) throws VirtualObjectException{
		Object[] parameters = { sourceIdata,documentNodeName, virtualObject };
		EstdLog.methodStart(parameters);
		if(sourceIdata == null || documentNodeName == null || documentNodeName.length() == 0 || virtualObject == null){
			String exceptionMsg = new String("EXCEPTION: Null parameter or empty string passed as input");
			InvalidInputException iE = new InvalidInputException(exceptionMsg);
			EstdLog.log(exceptionMsg, EXCEPTION_LOG_LEVEL, "eStandards Module", iE);
			throw iE;
		}
		// Writes the object's fields into a new document added under documentNodeName.
		new VirtualObjectFactory(sourceIdata).writeObject(documentNodeName,virtualObject);
		EstdLog.methodEnd();
	}
	//=========================================================================//




	//=========================================================================//
	/**
	 * Method to cast the given data to what is specified, first try int and boolean
	 * TODO:Include all the casting which wMs idata supports
	 * @param originalData original data read from the idata
	 * @param castTo The class to which the original data to be casted into
	 * @return casted object if successful, else just originalData
	 */
	private Object castTo(Object originalData,Class castTo){
		// An integer parse is tried first, and the original value is returned unchanged when
		// parsing fails.
		if(castTo.isAssignableFrom(int.class) || castTo.isAssignableFrom(Integer.class)){
			try{
				// Integer.parseInt does not trim, so "42" becomes 42 while " 42" and "4x" stay
				// Strings.
				return new Integer(Integer.parseInt(originalData + ""));
			}catch(Exception e){
				return originalData;
			}
		}else if(castTo.isAssignableFrom(boolean.class) || castTo.isAssignableFrom(Boolean.class)){
			// Only "true" or "yes", in any case and with surrounding spaces ignored, give true.
			// Every other value gives false, never the original. originalData is never null here
			// because readObject skips null values.
			String stringData = originalData.toString().trim().toLowerCase();
			if(stringData.equals("true") || stringData.equals("yes")){
				return new Boolean(true);
			}else{
				return new Boolean(false);
			}
		}
		return originalData;
	}
	//=========================================================================//
	/**
	 * Method to fetch data for the given variable from the given BOM
	 * @param obj The domain object from which the variable value to fetch
	 * @param variableName The variable name for which the fetch operation should happen
	 * @return The returned data from the getter method
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private Object getData(VirtualObject obj,String variableName) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException{
		Class type=obj.getClass();
		String methodName = getMethodName(false,variableName);
		// The getter must be public and take no parameters, because getMethod finds only public
		// methods.
		Method method = type.getMethod(methodName, null);
		return method.invoke(obj, null);
	}
	//=========================================================================//
	/**
	 * Method to get a java datatype and convert it to a java datatype that can be stored in idata
	 * @param value original object/primitive
	 * @return the modified un-wrapped primitive or object which can be stored in idata
	 */
	private Object getISObject(Object value){
		// Boxed numbers and booleans are stored as their text, so Integer 10 becomes "10". Other
		// types such as Character pass through unchanged.
		if(value instanceof Integer || value instanceof Float || value instanceof Boolean || value instanceof Double || value instanceof Long || value instanceof Short){
			value = value.toString();
		}
		return value;
	}
	//=========================================================================//
	/**
	 * Method to get actual method name for the given variable name (get or set)
	 * @param getOrSet true for set, false for get
	 * @param variableName the variable name for which the method name to be returned
	 * @return the method name corresponding to the given variable
	 */
	private String getMethodName(boolean getOrSet,String variableName){
		if(getOrSet){
			// Only the first character is upper-cased, so "invoiceDate" gives "setInvoiceDate". An
			// empty name throws StringIndexOutOfBoundsException.
			return  "set" + (variableName.charAt(0) + "").toUpperCase() + variableName.substring(1, variableName.length());
		}
		return  "get" + (variableName.charAt(0) + "").toUpperCase() + variableName.substring(1, variableName.length());
	}
	//=========================================================================//


	//=========================================================================//
	/**
	 * Method to fetch variable return type using reflections
	 * @param type
	 * @param variableName
	 * @return
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 */
	private Class getReturnType(Class type,String variableName) throws SecurityException, NoSuchMethodException{
		String methodName = getMethodName(false,variableName);
		// A field's type comes from its getter, so a key without a matching public getter is
		// treated as unknown.
		Method method = type.getMethod(methodName,null);
		return method.getReturnType();
	}
	//=========================================================================//


	//=========================================================================//

	/**
	 * Method to read the contents or convert the IData into Object
	 * @param documentDomainObjectName
	 * @param documentDomainObjectClass
	 * @param isIdataContainer
	 * @return
	 * @throws VirtualObjectException
	 */
	private VirtualObject readObject(String documentDomainObjectName,Class documentDomainObjectClass,boolean isIdataContainer) throws VirtualObjectException{
		Object[] parameters = { documentDomainObjectName,documentDomainObjectClass,new Boolean(isIdataContainer) };
		EstdLog.methodStart(parameters);
		Object obj = null;
		try{
			// The class needs an accessible no-argument constructor.
			obj  =  documentDomainObjectClass.newInstance();
		}catch(InstantiationException e1){
			throw new VirtualObjectException("EXCEPTION: Unable to instantiate object",e1);
		}catch(IllegalAccessException e1){
			throw new VirtualObjectException("EXCEPTION: Unable to instantiate object",e1);
		}

		if(obj == null)return null;

		if(!(obj instanceof VirtualObject)){
			throw new VirtualObjectException(documentDomainObjectClass.getName() + " should be of the type VirtualObject");
		}

		VirtualObject documentDomainObject = (VirtualObject)obj;

		IDataCursor idc = null;
		try{
			idc = idata.getCursor();
			IDataCursor documentCursor = null;
			// In container mode the named entry is read, and a missing key returns null rather
			// than an empty object.
			if(isIdataContainer && documentDomainObjectName != null){
				if(!idc.first(documentDomainObjectName))return null;
				Object idcObject = idc.getValue();
				// A value that is not an IData throws ClassCastException out of this method. It is
				// not passed to errorOccured.
				IData document = (IData)idcObject;
				documentCursor  = document.getCursor();
			}else{
				documentCursor = idc;
			}

			// An empty document has no first key, and no field is read.
			if(documentCursor.first()) do{
				String fieldName = documentCursor.getKey();

				// hyphens are dropped so the key can map to a property name of the object
				fieldName = fieldName.replace("-", "");
				Object actualValue = documentCursor.getValue();
				try{
					// Null values are skipped entirely, and neither variableChanged nor
					// errorOccured sees them.
					if(actualValue != null){
						Class returnType = null;
						try{
							// Any failure to find the getter counts as the field not being
							// present.
							returnType = getReturnType(documentDomainObjectClass,fieldName);
						}catch(Exception e){
							// no getter for this field; handled below
							returnType = null;
						}

						if(returnType == null){
							// the field is not present on the object, let the object decide how to handle it
							boolean result = documentDomainObject.variableChanged(fieldName,actualValue,actualValue);
							// For unknown keys variableChanged must return false. The exception
							// thrown here goes to errorOccured below, like any other failure.
							if(result){
								//If you don't return false, VirtualObjectException will be thrown
								throw new VirtualObjectException("Internal Error: While setting the field '" + fieldName + "'" + " which is not present" );
							}
						}else{
							// A document array is turned into an array of the getter's component
							// type, one object per element.
							if(actualValue instanceof IData[] && VirtualObject[].class.isAssignableFrom(returnType)){
								// This means we should use an array of virtual objects, so in the VirtualObject's variableChanged
								// we should naturally get Virtual Object array also
								Class actualReturnTypeClass = returnType.getComponentType();
								IData[] innerIdata = (IData[])actualValue;
								Object virtualObjects = Array.newInstance(actualReturnTypeClass, innerIdata.length);

								for (int i = 0; i < innerIdata.length; i++) {
									IData innerMostIdata = innerIdata[i];

									// false means each element's own keys are read, and fieldName
									// is not looked up.
									Object innerVirtualObject = new VirtualObjectFactory(innerMostIdata).readObject(fieldName,actualReturnTypeClass,false);

									Array.set(virtualObjects, i, innerVirtualObject);
								}


								actualValue = virtualObjects;
							}else if(actualValue instanceof IData && VirtualObject.class.isAssignableFrom(returnType)){
								IData innerIdata = (IData)actualValue;
								actualValue = new  VirtualObjectFactory(innerIdata).readObject(fieldName,returnType,false);
							}

							// Any other value, including an IData under a non-VirtualObject
							// getter, goes through castTo and the setter.
							setData(documentDomainObject,fieldName,actualValue,documentDomainObjectClass);
						}
					}
				}catch(Exception e){
					// stop reading the remaining fields if the object does not accept the error
					if(!documentDomainObject.errorOccured(fieldName,actualValue,e)){
						// The break skips the remaining keys, but init still runs and the partly
						// filled object is returned.
						break;
					}
				}
			}while(documentCursor.next());
			if(documentCursor != idc) documentCursor.destroy();

			// Runs once, after every key has been visited or the loop has stopped early.
			documentDomainObject.init();
			return documentDomainObject;
		}finally{
			try{
				if(idc != null)idc.destroy();
			}catch(Exception e){
				EstdLog.log("EXCEPTION: Exception during destroying IDataCursor in finally block, No action required", 5, "eStandards Module", e);
			}
		}
	}
	//=========================================================================//

	private VirtualObject[] readObject(String documentDomainObjectName,String subLevelDocName,Class documentDomainObjectClass,boolean isIdataContainer) throws VirtualObjectException{
		IDataCursor idc = null;
		VirtualObject[] result = null;
		try{
			idc = idata.getCursor();
			// A missing key gives null, and so does an empty array, so callers never receive an
			// empty result.
			if(!idc.first(documentDomainObjectName))return null;
			Object idcObject = idc.getValue();
			// A single document under the key is rejected. Only an IData[] is accepted.
			if(!(idcObject instanceof IData[])){
				throw new VirtualObjectException(documentDomainObjectName + " is not an idata array");
			}
			IData[] innerIdata = (IData[])idcObject;

			if(innerIdata == null || innerIdata.length == 0)return null;


			result = new VirtualObject[innerIdata.length];
			for (int i = 0; i < innerIdata.length; i++) {

				IData iData = innerIdata[i];
 				// Each element gets its own factory. In container mode an element without
 				// subLevelDocName leaves a null slot.
 				result[i] = new VirtualObjectFactory(iData).readObject(subLevelDocName,documentDomainObjectClass,isIdataContainer);
 			}

		}finally{
			try{
				if(idc != null)idc.destroy();
			}catch(Exception e){
				EstdLog.log("EXCEPTION: Exception during destroying IDataCursor" + " in finally block, No action required", 5, "eStandards Module", e);
			}
		}
		return result;
	}
	//=========================================================================//

	/**
	 * Method to set data using reflection
	 * @param documentDomainObject The domain object instance
	 * @param variableName the variable name on which the date to be set
	 * @param value value to be set to that variable
	 * @param docType The class of the domain object
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private void setData(VirtualObject documentDomainObject,String variableName,Object value,Class docType) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, VirtualObjectException{
		String setterMethodName = getMethodName(true,variableName);
		Class returnType = getReturnType(docType,variableName);
		// The setter's parameter type must equal the getter's return type exactly, or
		// NoSuchMethodException is thrown.
		Method setterMethod = docType.getMethod(setterMethodName,returnType);

		Object castedValue = castTo(value,returnType);

		// The object sees both the raw value and the cast value. Returning false skips the setter
		// without an error.
		boolean result = documentDomainObject.variableChanged(variableName,value,castedValue);
		if(result){
			// The cast value can still be a String when parsing failed. invoke then throws
			// IllegalArgumentException, which readObject passes to errorOccured.
			setterMethod.invoke(documentDomainObject, castedValue);
		}

	}
	//=========================================================================//

	//=========================================================================//
	/**
	 * Method which will write the VirtualObjects and put into Idata one per document idata tag
	 *
	 * This method will create the document idata tag repeatedly so that it appears for every VirtualObject
	 * and a sub nodes of this document tag will be obtained from VirtualObjec variables
	 *
	 * @param documentNodeName - The name of the document tag if tag is subTags has to be put in parent document tag
	 * @param subLevelOrDocNameOfType - In some cases, another named tag can be put for each document tag, in that cases
	 *                                  The name can sub tags document name. If the tags should appear as sub tags of document tag
	 *                                  The just pass the same as documentNodeName
	 * @param documentDomainObject - The VirtualObject Array
	 * @param writeDirectly - True/False, if true every variable will not go to document variable, it directly goes to this object
	 * @throws VirtualObjectException
	 */
	public void writeObject(String documentNodeName,String subLevelOrDocNameOfType,VirtualObject[] documentDomainObject,boolean writeDirectly) throws VirtualObjectException{
		IData[] result = null;
		// A null or empty array writes nothing, not even an empty entry.
		if(documentDomainObject != null && documentDomainObject.length != 0){
			result = new IData[documentDomainObject.length];
			for (int i = 0; i < documentDomainObject.length; i++) {
				VirtualObject virtualObject = documentDomainObject[i];
				result[i] = IDataFactory.create();

				// Each element document receives the object under subLevelOrDocNameOfType, or its
				// fields directly when writeDirectly is true.
				new VirtualObjectFactory(result[i]).writeObject(subLevelOrDocNameOfType,virtualObject,writeDirectly);
			}

			IDataCursor idc = null;
			try{
				idc = idata.getCursor();
				// The whole array is inserted once, under documentNodeName.
				idc.insertAfter(documentNodeName, result);

			}finally{
				try{
					// Failures while destroying the cursor are ignored.
					if(idc != null)idc.destroy();
				}catch(Exception e){
				}
			}
		}
	}
	//=========================================================================//
	/**
	 * Method to write to IData from Object
	 * @param documentNodeName The document node name to be used while writing to idata
	 * @param documentDomainObject The domain object which contains some values
	 * @throws VirtualObjectException
	 */
	private void writeObject(String documentNodeName,VirtualObject documentDomainObject) throws VirtualObjectException{
		writeObject(documentNodeName,documentDomainObject,false);
	}
	//=========================================================================//
	/**
	 * Method to write to IData from Object
	 * @param documentNodeName The document node name to be used while writing to idata
	 * @param documentDomainObject The domain object which contains some values
	 * @param writeDirectly true writes the variables directly into this idata, false writes them into a new document under documentNodeName
	 * @throws VirtualObjectException
	 */
	private void writeObject(String documentNodeName,VirtualObject documentDomainObject,boolean writeDirectly) throws VirtualObjectException{

		Class docType=documentDomainObject.getClass();
		// Only fields declared in the object's own class are written, in no guaranteed order.
		// Static fields are included too, so each field without a public getter ends in
		// errorOccured.
		Field[] fields = docType.getDeclaredFields();

		IData innerIdata = IDataFactory.create();

		if(writeDirectly){
			// With writeDirectly the fields go straight into this factory's idata, and
			// documentNodeName is not used.
			innerIdata = this.idata;
		}else{
			innerIdata = IDataFactory.create();
		}
		
		IDataCursor innerIdataCursor = innerIdata.getCursor();

		if(fields != null){
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				String fieldName = field.getName();
				Object value = null;
				try{
					value = getData(documentDomainObject, fieldName);
					if(value != null){

						if(value instanceof VirtualObject){
							// A nested object becomes a sub-document keyed by the field name.
							new VirtualObjectFactory(innerIdata).writeObject(fieldName, (VirtualObject)value);
						}else if(value instanceof VirtualObject[]){
							// An object array becomes an IData[] keyed by the field name, with
							// each element's fields written directly into its own document.
							new VirtualObjectFactory(innerIdata).writeObject(fieldName,fieldName,(VirtualObject[])value,true);
						}else{
							value = getISObject(value);
							innerIdataCursor.insertAfter(fieldName, value);
						}
					}
				}catch(Exception e){
					// The return value is ignored, so writing always continues with the next
					// field.
					documentDomainObject.errorOccured(fieldName,value,e);
				}
			}
		}
		innerIdataCursor.destroy();

		if(!writeDirectly){
			// The document is added to this.idata only after all of its fields are written.
			IDataCursor idc = this.idata.getCursor();
			idc.insertAfter(documentNodeName, innerIdata);
			idc.destroy();
		}
	}


	//=========================================================================//
}
