package com.wm.estd.common.hash;

import java.util.HashMap;

/***
    HashEntry represents a unique hash entry within a dictionary through its various SUB-key values. 
    Hence  HashEntry represents a sub-set of a hash dictionary.
    
*/
public class HashEntry
{
	private HashMap _altEntryList;
	private String _defaultEntry; 

	public HashEntry()
	{
		_altEntryList = new HashMap();
	}

	public HashEntry(int initialCapacity)
	{
		_altEntryList = new HashMap(initialCapacity);
	}


	public void addAltEntry(String entrySubKey, String entry)
	{
		_altEntryList.put(entrySubKey, entry);		
	}

	public void addDefault(String entry)
	{
		// A later call replaces the earlier default.
		_defaultEntry = entry;		
	}
	

	/**
	 * An unknown sub-key returns the default, which is null if addDefault was never called.
	 */
	public String getEntry(String entrySubKey)
	{
		String entry = (String)_altEntryList.get(entrySubKey);
		
		if (entry == null)
			return _defaultEntry;
		else
			return entry;
			
	}

}
