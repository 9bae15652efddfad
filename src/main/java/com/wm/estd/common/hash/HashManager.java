/*
 * Holds named dictionaries in one static Hashtable shared by all callers. reset and rehash swap in
 * a new table rather than clearing the old one, so later adds and lookups go to the new table.
 */
package com.wm.estd.common.hash;

import com.wm.estd.common.log.IpLog;

import java.util.Hashtable;

/***
    A static class that contains all the various hash dictionaries in memory.
    
*/
public class HashManager
{
	private static Hashtable _dictionaryHash = new Hashtable();

	
	public static void reset()
	{
		_dictionaryHash = new Hashtable();
	}
	
	public static void addDictionary(String dictionaryKey, Object dictionary)
	{
		if(_dictionaryHash == null)
			_dictionaryHash = new Hashtable();
		_dictionaryHash.put(dictionaryKey, dictionary);		
	}

	public static void removeDictionary(String dictionaryKey)
	{
		_dictionaryHash.remove(dictionaryKey);
	}
	
	public static Object getDictionary(String dictionaryKey)
	{
		IpLog.log("fetching dictionary:"+dictionaryKey, 8);
		return _dictionaryHash.get(dictionaryKey);
	}

	public static boolean exists(String dictionaryKey)
	{
		// Hashtable holds no null values, so a stored key always returns non-null here.
		if(_dictionaryHash.get(dictionaryKey) == null)
			return false;
		else
			return true;		
	}

   public static void rehash()
   {
      _dictionaryHash = new Hashtable(_dictionaryHash);
   }
   
   public static String[] getKeys()
   {
      if (_dictionaryHash.keySet() == null) {
         return null;
      }
      // Returns a new array of the keys at this moment; later adds and removes do not change it.
      Object[] oa = _dictionaryHash.keySet().toArray(new String[_dictionaryHash.size()]);
      return (String[]) oa;
   }
}
