/*
 * Reads a properties file into a static key/value table that getContents returns, so every
 * instance of this ListResourceBundle shares it. Three overloads chain together. The module-only
 * form reads the locale and package name from the module's configuration, defaulting to "en" and
 * "WmRosettaNet". The locale form builds a path from them, and the path form reads the file. Each
 * load replaces the whole table, and it stays null until the first load.
 */
package com.wm.estd.common.localisation;

import com.wm.estd.common.config.ConfigurationNotInitializedException;
import com.wm.estd.common.config.EstdConfig;
import com.wm.estd.common.log.EstdLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.Properties;

public class EstdResourceBundle extends ListResourceBundle 
{

	static Object[][] contents = null;

	public Object[][] getContents() 
	{
		return contents;
	}

	public static void loadResourceBundle(String moduleName, String path) throws IOException
	{
		Object[] parameters = { moduleName, path};
		EstdLog.methodStart(parameters);

		FileInputStream fis= null;
		try
		{
			fis = new FileInputStream(path);
			Properties properties = new Properties();
			properties.load(fis);
			
			int size = properties.size();
			// The array is sized from the loaded count. A Properties built without defaults lists
			// exactly that many names, so i stays within range.
			contents = new Object[size][2];
			
			Enumeration enumeration = properties.propertyNames();
			int i = 0;
			while(enumeration.hasMoreElements())
			{
				String key = (String)enumeration.nextElement();
				String value = properties.getProperty(key);
				contents[i][0] = key;
				contents[i][1] = value;
				
				i++;
			}
		}
		finally
		{
			// Closing in finally releases the file even when load throws, and methodEnd is still
			// logged.
			if(fis != null) fis.close();
			EstdLog.methodEnd();
		}
	}
		
	public static void loadResourceBundle(String moduleName, String locale, String packageName) throws IOException
	{
		Object[] parameters = { moduleName, locale, packageName};
		EstdLog.methodStart(parameters);
		// With "en" and "WmRosettaNet" this gives
		// "packages/WmRosettaNet/localisation/i18_en.properties", relative to the working
		// directory.
		String path = "packages/"+packageName+"/localisation/i18_"+locale+".properties"; 
		
		loadResourceBundle(moduleName, path);
		EstdLog.methodEnd();
	}
	
	public static void loadResourceBundle(String moduleName)
		throws IOException, ConfigurationNotInitializedException
	{
		Object[] parameters = { moduleName };
		EstdLog.methodStart(parameters);
		
		String locale = EstdConfig.getConfig(moduleName).getValue("module.locale(0).name", "en");
		String packageName = EstdConfig.getConfig(moduleName).getValue("modulePackageName", "WmRosettaNet");
		
		loadResourceBundle(moduleName, locale, packageName);
		EstdLog.methodEnd();
	}

}
