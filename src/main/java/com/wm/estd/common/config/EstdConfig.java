package com.wm.estd.common.config;

import com.wm.estd.common.exceptions.InvalidInputException;
import com.wm.estd.common.log.EstdLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

/**
 * This is the single entry point for the eStandards related <b>Adapter/Interop Pack</b> configuration
 * information. The configuration data of a module is loaded from a properties file
 * and added to the registry holding the module configurations.
 * <br>
 * If any module uses a duplicate property name, this may cause conflicts in running the unit test cases.
 * Please make sure that the property name used in those modules are unique.
 * It is recommended across adapter that a unique module name is passed to call this interop module.
 *   
 *
 */
public class EstdConfig {

	/**
	 * Property object loaded that drives this module for different field level information.
	 */
	private Properties packageProperties = null;
	
	/**
	 * HashMap object holding module specific config objects, keyed by module name.
	 */
	private static HashMap registry = null;
	
	/**
	 * Static block to populate config list that drives this module.
	 */
	static {
		// This registry is shared by every EstdConfig and keyed by module name. Registering a name
		// again replaces the earlier entry.
		registry = new HashMap();
	    // The configurations of the Application will be added here.
		// this list will be updated with any new configuration objects added later part of this application.
    }
	/**
     * packages full path prefix String.
     */
    private static final String FILE_PATH_PRE = "packages/";
	/**
     * packages full path postfix String.
     */
    private static final String FILE_PATH_POST = "/config/config.cnf";
	/**
     * Exception logging for error level information.
     */
    private static final int EXCEPTION_LOG_LEVEL = 1;
	
    /**
     * Internal instance created by the public constructor.
     */
    private EstdConfig config = null;
	
	/**
	 * Constructor of the class.
	 * Forms the startup config setting of EstdConfig.
	 * @param propLocation String of path of the file that contains the config properties 
	 * or the estds time package name.
	 * @param isPackageName Boolean to identify if the first parameter is a package name or full path
	 * that contains the file with its  properties to be loaded.
	 * 
	 * @throws EstdConfigException
	 * 	 exception thrown with a meaningful message.
	 */
	public	EstdConfig(String propLocation, boolean isPackageName) throws EstdConfigException {
		// The boolean is boxed only so it can go into the logged parameter array.
		Object[] parameters ={propLocation, new Boolean(isPackageName)};
		EstdLog.methodStart(parameters);
		// loadConfigFromPackage also stores the loaded set in this object's own field. The outer
		// object and the inner config therefore share one Properties instance.
		this.config = new EstdConfig();
		config.packageProperties = this.loadConfigFromPackage(propLocation, isPackageName);
		EstdLog.methodEnd(this.config);
	}

	/**
	 * Constructor of the class - This will be used only internally and is not to be for used by any other client objects.
	 * 
	 *  
	 */
	private	EstdConfig() {
		  
	}
	
	/**
	 *  Method defined to add config object for any other new module. 
	 * @param moduleName String identifying the object name.
	 * @param config EstdConfig object to be registered with its key moduleName.
	 * @throws EstdConfigException 
	 * 		exception thrown with a meaningful message.
	 */
	public static void addEstdConfig(String moduleName, EstdConfig config) throws EstdConfigException {
		// A null name or config is rejected with the unchecked InvalidInputException, not with the
		// declared EstdConfigException.
		Object[] parameters ={moduleName, config};
		EstdLog.methodStart(parameters);    	
    	
    	String exceptionMsg = null;
    	InvalidInputException iE = null;
		// Handling Null Parameters
    	if(moduleName == null || config == null) {
    		exceptionMsg = new String("EXCEPTION: One of the input parameters is passed as null");
    		iE = new InvalidInputException(exceptionMsg);
    		EstdLog.log(exceptionMsg, EXCEPTION_LOG_LEVEL, moduleName, iE);
    		throw iE;    		
    	}
    	// An existing entry under the same module name is overwritten.
    	registry.put(moduleName, config);
    	EstdLog.methodEnd();
	}
	
	/**
     * This method provides the basic API to get a boolean value from the property set
     * of this configuration object.
     * 
     * @param key
     *        String identifying the key of the property to be returned. This is the required parameter.
     * @param defaultValue
     * 		  Boolean value to be assumed if the mentioned key is not found. This is the required parameter.
     * @return boolean
     * 	      Mapped boolean value of the key string passed. 
     * 		 If for any reason this can not be found for the given input search criteria, then will return the default value passed.
     */
    public static boolean getBooleanValue(String moduleName, String key, boolean defaultValue) {
    	  // Only "yes" or "true", in any case, give true. Any other value that is found gives
    	  // false, including "1" or "on". A missing key comes back as the default's text, so it
    	  // maps back to the default.
    	  boolean result = defaultValue;
    	  String resultString = getValue(moduleName, key, defaultValue+"");
    	  if(resultString != null) {
    		  if(resultString.equalsIgnoreCase("yes") || resultString.equalsIgnoreCase("true") ) {
    			  result = true;
    		  }
    		  else {
    			  result = false;
    		  }
    	  }
    	  return result;
    }
		
	/**
     * This method provides the basic API to get a long value from the property set
     * of this configuration object.
     * 
     * @param key
     *        String identifying the key of the property to be returned. This is the required parameter.
     * @param defaultValue
     * 		  long value to be assumed if the mentioned key is not found. This is the required parameter.
     * @return long
     * 	      Mapped long value of the key string passed. 
     * 		 If for any reason this can not be found for the given input search criteria, then will return the default value passed.
     */
    public static long getLongValue(String moduleName, String key, long defaultValue) {
    	  // A missing key returns the default passed in as its decimal text, which parses back to
    	  // the same number.
    	  long result = defaultValue;
    	  String resultString = getValue(moduleName, key, defaultValue+"");
    	  if(resultString != null) {
    		  try {
    		  	// Text that does not parse falls back to defaultValue. Examples are "12abc", an
    		  	// empty value and anything beyond the long range.
    		  	result = Long.parseLong(resultString);
    		  }
    		  catch(Exception e) {
    			// Returning defaultValue if any Exception occurred during parsing
    		  }    		 
    	  }
    	  
    	  return result;
    }
    
    /**
     * This method provides the basic API to get a String value from the property set
     * of this configuration object of this calling module.
     * 
     * @param moduleName
     * 				String identifying the object of the module to assume for getting the properties of that module. 
     *        This is the required parameter.
     * @param key
     *        String identifying the key of the property to be returned. This is the required parameter.
     * @param defaultValue
     * 		  String value to be assumed if the mentioned key is not found. This is the required parameter.
     * @return String
     * 	      Mapped String value of the key string passed. 
     * 		 If for any reason this can not be found for the given input search criteria, then will return the default value passed.
     */
    public static String getValue(String moduleName, String key, String defaultValue) {
    	// An unregistered module gives defaultValue instead of an exception. A null moduleName
    	// still throws InvalidInputException from getConfig, because that exception is unchecked
    	// and is not caught here.
    	String result = defaultValue;
    	try {
    		EstdConfig config = getConfig(moduleName);
    		if(config != null) {
    			String value = config.getValue(key, defaultValue);
    			result = value;
    		}
    	} catch(ConfigurationNotInitializedException e){
    		//let's return the default value passed in such a case. no action again
    	}
    	return result;
    	
    }
    
	/**
     * This method provides the basic API to get a EstdConfig object from the list
     * of registered configuration objects.
     * 
     * @param moduleName
     * 			String representing the identifying name 
     * 		of the EstdConfig object maintained in the registered global list.
     * @return EstdConfig
     * 	      EstdConfig object as mapped to the module name as key passed. 
     * This has to be non-null object. otherwise this can not be processed.
     * @throws ConfigurationNotInitializedException if for any reason there would be any problems in getting the configuration.
     * It is expected that first, this is to be loaded for the subsequent get requests.  
     */
	public static EstdConfig getConfig(String moduleName)  throws ConfigurationNotInitializedException{
		// A null name is an input error and throws an unchecked exception. An unregistered name
		// throws the checked ConfigurationNotInitializedException, so callers can tell the two
		// apart. Never returns null.
		String exceptionMsg = null;
		InvalidInputException iE = null;
		Object[] parameters ={moduleName};
		EstdLog.methodStart(parameters);
		if(moduleName == null) {
			exceptionMsg = new String("EXCEPTION: Input parameter moduleName is null");
			iE = new InvalidInputException(exceptionMsg);
        	EstdLog.log(exceptionMsg, EXCEPTION_LOG_LEVEL, moduleName, iE);
        	throw iE;    				
		}
		EstdConfig config = (EstdConfig) registry.get(moduleName);
		if(config == null) {
			throw new ConfigurationNotInitializedException("EXCEPTION: Configuration is not initialized for moduleName:"+moduleName);
		}
    	EstdLog.methodEnd(config);
        return config;
	}
	
	/**
	 * This method used to accept a key and then it will return the value
	 * that this navigation object has for the mapped key.
	 * 
	 * @param key property whose value is requested for. 
	 * @param defaultValue String default value to be used if the value is not found.
	 * @return value associated with the field name mapped 
	 * to this object.
	 * @throws ConfigurationNotInitializedException if for any reason there would be any problems in getting the configuration.
     * It is expected that first, this is to be loaded for the subsequent get requests.  
	 */
	public String getValue(String key, String defaultValue) throws ConfigurationNotInitializedException {
		// The default applies only when the key is absent. A key written as "key=" yields "" and
		// not the default. Values are trimmed, so " 10 " gives "10".
		Object[] parameters ={key, defaultValue};
		EstdLog.methodStart(parameters);

		// Validating the input parameters
		if(key == null) {
			throw new InvalidInputException("EXCEPTION: Input parameter key is passed as null");
		}
		String value = this.packageProperties.getProperty(key);
		if(value == null && defaultValue != null) {
			value = defaultValue;
		}
		if(value != null) {
			value = value.trim();
		}
		EstdLog.methodEnd((Object) String.valueOf(value));
		return value ;
	}
	
	/**
	 * This method is used to add another module's configs as part of this  
	 * registered list. Will take the package name whose config file is loaded.
	 *  
	 * @param moduleName String identifying the unique name of the module that this has to be registered with.
	 * @param packageName String containing the name of the package
	 * that contains the config data for this particular module.
	 * @throws EstdConfigException if the package name is null or the configuration can not be loaded.
	 */
	public static void addEstdConfig(String moduleName, String packageName) throws EstdConfigException {
		// A null packageName throws EstdConfigException here. A null moduleName is only caught
		// later, by the registering overload, and only if the file loads any properties.
		Object[] parameters ={moduleName, packageName};
		EstdLog.methodStart(parameters);
		String exceptionMsg = null;
		EstdConfigException ex = null;
		if(packageName == null) {
			exceptionMsg = new String("EXCEPTION: Input parameter packageName is passed as null");
        	ex = new EstdConfigException(exceptionMsg);
    		EstdLog.log(exceptionMsg, EXCEPTION_LOG_LEVEL, moduleName, ex);
        	throw ex;
		}
		// The package name resolves to packages/<packageName>/config/config.cnf.
		EstdConfig config= new EstdConfig(packageName, true); //New EstdConfig object is created using the info passed in
		// A file with no properties is not registered and raises no error. getConfig keeps
		// throwing for this module.
		if(!config.packageProperties.isEmpty()) {
        	EstdLog.log("Config object successfully formed, adding to the registry");
        	//If the config object is properly loaded, it is added to the global list
        	addEstdConfig(moduleName, config);
		}
		EstdLog.methodEnd();
	}
	/**
     * Internal method accepting the package name or the direct value of the path of the file that contains the properties.
     * of a module of this package interop adapter. This will not be accessible by any other direct client module. So, private.
     * 
     *  
	 * @param propLocation String containing the package name or the direct path of the file
	 * that contains the config data for this particular module.
	 * @param isPackageName boolean value that identifies if the first parameter has to be taken as any package name.
	 * The value will be true for the first case and false otherwise.
     * @throws EstdConfigException if the file is missing or any IOException happens in trying to get the config.
     */
	private Properties loadConfigFromPackage(String propLocation, boolean isPackageName) throws EstdConfigException {
			
			// For example, "orders" becomes "packages/orders/config/config.cnf", a path relative
			// to the working directory. A full path is used unchanged.
			String configFilePath = null;
        	if(isPackageName) {
        		configFilePath = FILE_PATH_PRE+propLocation+FILE_PATH_POST;
        	}
        	else {
        		configFilePath = propLocation;
        	}
    		try{
            	EstdLog.log("File Location to be read:"+configFilePath);
            	
            	File configFilePointer = new File(configFilePath);
            	// A missing file is reported as EstdConfigException with the path in the message.
            	if(!configFilePointer.exists()) {
        			String exceptionMsg = new String("EXCEPTION: Configuration file not found at location:"+configFilePath);
        			EstdConfigException ex = new EstdConfigException(exceptionMsg);
        			EstdLog.log(exceptionMsg, EXCEPTION_LOG_LEVEL, "eStandards Module", ex);
        			throw ex;
        		}
        		this.packageProperties = new Properties();
        		
        		FileInputStream inputStream = new FileInputStream(configFilePointer);
        		EstdLog.log("File exists-About to load");
        		try{
        			this.packageProperties.load(inputStream);
        		} finally {
        			inputStream.close();
        		}
    		} catch (IOException ioe) {
    			// Any read failure is reported as EstdConfigException naming the file path.
    			String exceptionMsg = new String("EXCEPTION: IOException happened while reading Configuration file location:"+configFilePath);
    			EstdConfigException ex = new EstdConfigException(exceptionMsg);
    			EstdLog.log(exceptionMsg, EXCEPTION_LOG_LEVEL, "eStandards Module", ex);
    			throw ex;
    		}

    		// This is the same object now held in this.packageProperties.
    		return this.packageProperties;
	}
	
	/**
	 * This method takes the module name and checks whether a configuration is registered for it.
	 * This will be used by clients wrapping a module to either go ahead with new loading or use the loaded configuration.
	 *  
	 * @param moduleName String identifier of the module that is to be searched upon
	 * @return boolean value. Returns true, if successfully loaded, false otherwise. 
	 */
	public static boolean isConfigLoaded(String moduleName) {
    	// An unregistered module is logged at error level and gives false. A null name still
    	// throws InvalidInputException.
    	Object[] parameters ={moduleName};
    	EstdLog.methodStart(parameters);
    	boolean isConfigLoaded = false;
    	try {
        	EstdConfig currConfig = getConfig(moduleName);
        	if(currConfig != null) {
        		isConfigLoaded = true;
        	}
    	}
    	catch(ConfigurationNotInitializedException e) {
			//Should catch and swallow this and return false and this may in turn make the logic to reinitialize if needed.
    		EstdLog.log(e.getMessage(), EXCEPTION_LOG_LEVEL, "eStandards Module", e);
    	}    	
    	EstdLog.methodEnd(new Boolean(isConfigLoaded));
    	return isConfigLoaded;
	}
			
}
