/*
 * Loads a field list from an XML file, or from an IData entry named "fieldList", into one static
 * array that all instances and the static getters share, so the last constructor call wins.
 * Separately, clean and sort rework a given IData in place: clean unwraps array values and sort
 * orders the keys.
 */
package com.wm.estd.common.hash;

import com.wm.app.b2b.services.DocumentToRecordService;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataIndexCursor;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.IpLog;
import com.wm.lang.xml.Document;
import com.wm.util.EncodingNames;

import java.io.File;
import java.io.FileReader;

/**
    This class loads the DFD dictionary from an XML file
    
*/
public final class Constraints
{
	public static final String TYPE				= "type";
	
	/**
	 * Static, so each constructor call replaces the list seen by getFieldList and length for every
	 * caller; it stays null until a load succeeds.
	 */
	private static IData[]	_fieldList		= null;
	
	public Constraints(IData constraints)
	{
		this._fieldList = (IData[])ValuesEmulator.get(constraints, "fieldList");
	}

	public Constraints(String fileName) 
	{
		this (new File(fileName));
	}
	
	public Constraints(File file)
	{
		// Failures inside load are logged and swallowed, so a bad file leaves the previous list in
		// place and the constructor still returns.
		load(file);
	}
	
	private static void load(File file)
	{
		try
		{
			FileReader fr = new FileReader(file);
			// A file of multi-byte characters holds fewer characters than bytes, and one read may
			// stop short, so the file is read to its end and only the characters read are kept.
			char[] content = new char[(int)file.length()];
			int length = 0, read;
			while (length < content.length && (read = fr.read(content, length, content.length - length)) != -1) length += read;
			fr.close();
			
			String xmldata = new String(content, 0, length);
			IpLog.log("Constraints: load(File): xmldata= " + xmldata, 8);
			
			Document node = new Document(xmldata, null, EncodingNames.getJavaName("8859_1"), false, true);
			
			IData input = IDataFactory.create();
			IDataCursor incur = input.getCursor();

			incur.insertAfter("node", node);
			
			// These element names are bound as arrays, which lets the "field" lookup below be cast
			// to IData[] even when the file holds only one field.
			String[] arrays = {"field", "bizName", "choice", "error"};

			incur.insertAfter("arrays", arrays);
			incur.insertAfter("makeArrays", "true");
			incur.insertAfter("mixedModel", "false");
			incur.destroy();
		
			IpLog.log("Constraints: load(File): doing docToRecord", 8);

			DocumentToRecordService dtrs = new DocumentToRecordService(input, false);
			IData ret = (IData)dtrs.bind(node);
			
			IData constraints = (IData)ValuesEmulator.get(ret, "constraints");

			_fieldList = (IData[])ValuesEmulator.get(constraints, "field");
		}
		catch (Exception e)
		{
			IpLog.log("Constraints: Exception loading DFD dictionary: " + e.getMessage(), 6);
		}
	}
	
	public static IData[] getFieldList()
	{
		return _fieldList;
	}

	
	public static final IData clean(IData constraints)
	{
		IDataCursor cur = constraints.getCursor();

		while (cur.next())
		{
			Object data = cur.getValue();

			if (data instanceof IData[])
			{
				IData[] idataArray = (IData[])data;

				// Only element 0 is kept, so each IData[] value must hold at least one element;
				// any others are dropped.
				IData idata = idataArray[0];
				cur.setValue(idata);
			}
		}

		cur.destroy();

		return constraints;
	}
	
	public static final int length()
	{
		// -1 tells "nothing loaded" apart from a loaded but empty list, which gives 0.
		if (_fieldList == null)
			return -1;
		else
			return _fieldList.length;
	}
	

	
	public static final IData sort(IData constraints)
	{
		IDataIndexCursor iccur = constraints.getIndexCursor();

		// Bubble Sort
		int icount = iccur.count();

		// Each pass carries the largest remaining key to the end, so the inner bound shrinks by
		// one; for keys c, a, b the first pass gives a, b, c and later passes make no swap.
		for (int i = 0 ; i < icount ; i++)
		{
			for (int j = 0 ; j < icount - 1 - i ; j++)
			{
				String key1 = null;
				if (iccur.seek(j))
				{
					key1 = iccur.getKey();
				}
				
				String key2 = null;
				if (iccur.seek(j + 1))
				{
					key2 = iccur.getKey();
				}
				
				// String.compareTo orders by character code, so an uppercase key such as "Z" sorts
				// before a lowercase "a".
				if (key1.compareTo(key2) > 0)
				{
					swapKeys(constraints, j,  j + 1);
				}
			}
		}

		iccur.destroy();

		return constraints;
	}
	
	private static final void swapKeys(
		IData constraints,
		int keyIndex1,
		int keyIndex2
		)
	{
		IDataIndexCursor indexCur = constraints.getIndexCursor();

		String tempKey1 = null;
		Object tempValue1 = null;

		if (indexCur.seek(keyIndex1))
		{
			tempKey1 = indexCur.getKey();
			tempValue1 = indexCur.getValue();
		}

		String tempKey2 = null;
		Object tempValue2 = null;

		if (indexCur.seek(keyIndex2))
		{
			tempKey2 = indexCur.getKey();
			tempValue2 = indexCur.getValue();

			// The pair at the first index is written here only after this slot's pair has been
			// saved; the saved pair then goes back to the first index.
			indexCur.setKey(tempKey1);
			indexCur.setValue(tempValue1);
		}

		if (indexCur.seek(keyIndex1))
		{
			indexCur.setKey(tempKey2);
			indexCur.setValue(tempValue2);
		}

		indexCur.destroy();
	}	
	
}
