/*
 * Maps string keys to either a plain String or a HashEntry. The two-argument getEntry returns a
 * String as it is and passes its second argument to a HashEntry as a sub-key, which falls back to
 * that entry's default. For example, a HashEntry holding sub-key "A" answers "A" with its own
 * value and "B" with the default.
 */
package com.wm.estd.common.hash;

import com.wm.estd.common.log.IpLog;

import java.util.HashMap;
import java.util.Iterator;

/***
    The HashDictionary class represents a single dictionary holding multiple
    entries.  

*/
public class HashDictionary
{
	private HashMap 	_dictionary;

	public HashDictionary()
	{
		_dictionary = new HashMap();
	}

	public HashDictionary(int initialCapacity)
	{
		_dictionary = new HashMap(initialCapacity);
	}

	public void addEntry(String EntryKey, Object entry)
	{
		_dictionary.put(EntryKey, entry);		
	}
	
	public void addEntry(String EntryKey, String entry)
	{
		_dictionary.put(EntryKey, entry);		
	}
	
	public void addEntry(String EntryKey, HashEntry entry)
	{
		_dictionary.put(EntryKey, entry);		
	}

	public Object getEntry(String entryKey)
	{
		return _dictionary.get(entryKey);
	}
	
	public String getEntry(String entryKey, String message)
	{
		// A value that is neither a String nor a HashEntry, which the Object overload can store,
		// fails the cast below.
		Object entry = _dictionary.get(entryKey);
		if (entry == null)
			return null;
		else if (entry instanceof String)
			return (String)entry;
		else
			return ((HashEntry)entry).getEntry(message);
	}
		
	public String toString()
	{
		StringBuffer sb = new StringBuffer(10000);
		IpLog.log("Hash toString() - init: ");
		sb.append("\n\n/*** BEGIN DICTIONARY DUMP\n\n");
		
		for (Iterator it = _dictionary.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			Object obj = _dictionary.get(key);
			IpLog.log("Hash toString() - append: key = " + key);
			sb.append("Key = " + key + "; entity = " + obj + "; class = " + obj.getClass().getName() + "\n");
		}
		sb.append("\n\n/*** END DICTIONARY DUMP\n\n");

		return sb.toString();
	}
}
