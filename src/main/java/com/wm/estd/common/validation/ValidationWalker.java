package com.wm.estd.common.validation;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.estd.common.log.IpLog;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * <p> This class allows traversal of an IData structure in accordance with an 
 * NSRecord structure that defines it.</p>
 *
 * <p>Each encountered String, and each element of a String[], is passed to the
 * ValidationWalker's ValidationHandler along with its path and key.</p>
 *
 * <p>The traversal of the structure of the IData is done to match a given recursive
 * NSRecord. The fields of the current level are matched against the fields
 * of the current top node. Records are expanded and a new level created. If there
 * are any lists at that level, that list refers to that level.</p>
 *******************************************************************************/
public class ValidationWalker
{

  //These variables must be accessed by inheriting classes
  ValidationHandler handler;
  /**
   * Copied once from the handler, so later changes to the handler's flag are not seen.
   */
  boolean subfieldFlag;

  /**
   * Constructs a ValidationWalker with a given ValidationHandler.
   * @param rh the ValidationHandler
   * @throws IllegalArgumentException if the ValidationHandler is null
   **/
  public ValidationWalker( ValidationHandler rh ) throws IllegalArgumentException
  {
    if ( rh == null )
      throw new IllegalArgumentException("ValidationHandler required for ValidationWalker");

    handler = rh;
		
		subfieldFlag = handler._subfieldFlag;

    IpLog.log("ValidationWalker - Walker initialized");
  }

  /**
   * traverse(IData)
   * Simplified recurse for outside access to the class
   * <p>
   * @param root IData to traverse
   * @param rec NSRecord that specifies the structure
   **/
  public void traverse( IData root, NSRecord rec )
  {
    recurse( "", root, rec );
  }

  /**
   * traverse(IData)
   * Simplified recurse for outside access to the class
   * <p>
   * @param path path of the root
   * @param root IData to traverse
   * @param rec NSRecord that specifies the structure
   **/
  public void traverse( String path, IData root, NSRecord rec )
  {
    recurse( path, root, rec );
  }

  /**
   * Utility function for generating a 'generic' ID once
   * the fieldNode has been qualified with the appropriate
   * record identifier.
   */
  private String makeGeneric( String key )
  {
		// For a key with a colon, an uppercase last letter of the tag is replaced by 'a'. For
		// example, "SB2B:x" gives "SB2a:x", "SB2b:x" gives "SB2b", and "SB2" is returned
		// unchanged.
		int index = key.indexOf( ":" );
		if(index!=-1)
		{ 
		  String tag = key.substring(0,index);
			int len = tag.length();
			char alpha = tag.charAt(len-1);
			if( Character.isUpperCase(alpha) )
			{
				tag = new StringBuffer().append(tag.substring(0,len-1)).append('a').append(key.substring(len)).toString();
			}
			
			return tag;
		}
		return key;
  }

  /**
   * Makes the tag of an IDEntry
   **/
  private String makeTag( String key )
  {
		// Gives the part before the colon without a trailing uppercase letter. For example,
		// "SB2B:x" gives "SB2", "SB2b:x" gives "SB2b", and a key with no colon is returned
		// unchanged.
		int index = key.indexOf( ":" );
		if(index!=-1)
		{
		    String tag = key.substring(0,index);
			int len = tag.length();
			char alpha = tag.charAt(len-1);
			if( Character.isUpperCase(alpha) )
				return tag.substring(0,len-1);
	
			return tag;
		}
		return key;
  }

  /**
   * Matches each element of a block array against the record by generic name, in any order. A
   * mandatory field is reported missing only if no element supplied it.
   */
  protected void recurseArray( String path,
                               IData[] idata,
                               NSRecord rec,
                               boolean isChoice)
  {
    NSField[] children = rec.getFieldNodes();
    int numChildren = children.length;
    
	HashMap hMap = new HashMap(numChildren);
    HashSet hSet = new HashSet(numChildren);
  	HashMap hMapData = new HashMap( numChildren );

    for (int i=0; i<numChildren; i++)
     {
       String realChildName = handler.handleFieldName(children[i].getName());          //Field Template Force
       String childName = makeGeneric( realChildName );                     //Record must be identifiable by name
       // The first field with a given generic name decides its optional flag. hSet holds the
       // generic names of list fields.
       if(!hMap.containsKey(childName))
       {
         hMap.put(childName, children[i].isOptional()?Boolean.TRUE:Boolean.FALSE);
         if(children[i].getDimensions() == 1) hSet.add(childName);
         // A key that matches no field exactly gets the first field of its generic name.
         if(!hMapData.containsKey(childName)) hMapData.put(childName, children[i]);
       }
	   hMapData.put(realChildName, children[i]);
       
     }//for
      
      int numIDatas = idata.length;
      for (int j=0; j<numIDatas; j++)
      {
        // The first element with an unexpected key stops the whole array, and no missing-field
        // check is made.
        if(!recurseSubBlock(path, idata[j], hMap, hSet, hMapData, isChoice)) return;
      }
      
      if(hMap.containsValue(Boolean.FALSE))
      {
        Set keys = hMap.keySet();
        ArrayList list = new ArrayList(keys);
        for(int i=0; i<list.size(); i++)
        {
          if(hMap.get(list.get(i)) == Boolean.FALSE)
          {
            handler.handleMissingMandatoryFieldError( path+'/', (String)list.get(i));
          }
        }
     }
  }
  
  private boolean recurseSubBlock(String path, IData idata,
  	HashMap hMap, HashSet hSet, HashMap hMapData, boolean isChoice)
  {
 	handler.handleIData(path, path, idata);

    IDataCursor icur = idata.getCursor(); 
    boolean onematch = false;
    
    while(icur.next())
    { 
	  String key = icur.getKey();
	  String gkey = makeGeneric(key);
      IpLog.log("ValidationWalker - recurseSubBlock() - checking : " + gkey);
      if(!hMap.containsKey(gkey))
      {
        handler.handleUnexpectedFieldError(path, key);
        icur.destroy();
        handler.handleIDataEnd();
        return false;
      }
      else
      {
      onematch=true;
      // Once seen, a mandatory name no longer maps to FALSE, so the final check skips it. A
      // mandatory single field may then occur no more; a list field may occur again.
      if(hMap.get(gkey) == Boolean.FALSE)
      {
        hMap.remove(gkey);
        if(hSet.contains(gkey)) hMap.put(gkey,Boolean.TRUE);
      }
    
     IpLog.log("getting : "+key);
    
     // Looked up by the real key, else by the generic one.
     NSField child = (NSField) hMapData.get(hMapData.containsKey(key) ? key : gkey);
     IpLog.log("child= "+child);

	 handleNode( icur, child, path, key );
     }
    }
	icur.destroy();
	handler.handleIDataEnd();
    return true;
  }
  
  /*
  * recurse
  * performs the actual recursion of through the IData structure
  */
  protected void recurse( String path, IData idata, NSRecord rec )
  {
  	IpLog.log("ValidationWalker - recurse()");

    NSField[] children = rec.getFieldNodes();
    int numChildren = children.length;
    int childIndex = 0;
    boolean isMatch = false;

    // Take the children from left to right from the IData and match them to the fields.

    IDataCursor icur = idata.getCursor();

    // Keys are matched in order against fields from childIndex onward. childIndex never moves
    // back, so a key that comes before its field's schema position is reported unexpected.
    while ( icur.next() )
    {

      String key = icur.getKey();
      int start = childIndex;
	 
      while (childIndex < numChildren)
      {
        NSField child = children[childIndex]; 
		    String childname = child.getName();
          
		    childname = handler.handleFieldName( childname ); //Allow templating translations

        if ( !key.equals(childname) )
        {
          // We can generally encounter optional children and still match things up since
          // those are not technically mandatory. They will end up unconsumed by the
          // while loop and unmatched by the for loop.

          // We don't want to deal with sb1, sb2, header.2, trailer and sb3, sb4, trailer
          // though.

          // It is important to note that the sb1/sb3/... idea is based on the invariant 
          // that there are 2 digits that describe the occurrence.
          // Thus, the following will still not work:
          // sb1
          // sb2a
          // sb2
          // -or-
          // sb1a
          // sb1b
          // sb2a
          // sb2b

          if (!child.isOptional())
          {
            String keyTag = makeTag(key);
            String nextTag = "";
            if ( childIndex+1 < numChildren )
			  nextTag = makeTag( children[childIndex+1].getName() );

            // A mandatory field whose tag matches both the key and the next field, on an exception
            // key, is reported missing. Scanning for this key then stops, so the key itself also
            // ends up unexpected.
            if ( keyTag.equals(nextTag) && handler.isException(key) )
            {
              handler.handleMissingMandatoryFieldError(path+'/', childname);
              ++childIndex;
              break;
            }
          }
          // Skipped fields are passed over here. The mandatory ones are reported missing once a
          // later field matches, and those left after the last match by the loop below.
          ++childIndex;
          continue;
        }
        else
        {  //We have found a match between the node and the current field
          for ( int i = start; i < childIndex; ++i )
            if ( !children[i].isOptional() )
              handler.handleMissingMandatoryFieldError(path+'/', handler.handleFieldName( children[i].getName() ));
			    handleNode( icur, child, path, key );

          // If Exception, we aren't done with the tape.
          // Get back to the exception handler level for
          // further processing
          boolean except = handler.isException(key);
          if ( except )
          {
            ++childIndex;
          }
          else
          {
            // Reset childIndex to 1 level higher than generic tag
            String keyTag = makeTag(key);
            String nextTag = keyTag;
            // Moves childIndex past every following field that shares the key's tag. For example,
            // with fields SB1, SB1A:x and SB2, matching SB1 leaves childIndex at SB2.
            while ( keyTag.equals(nextTag) && childIndex < numChildren )
            {
              ++childIndex;
              if ( childIndex < numChildren )
              {
				        nextTag = children[childIndex].getName();
				        nextTag = handler.handleFieldName( nextTag );
				        nextTag = makeTag( nextTag );
              }
            }
          }

          isMatch = true;
          break;
        } //else
      } //while

      if ( !isMatch )
      {
        // The key of this node does not match any field key and there is no
        // exception.
        handler.handleUnexpectedFieldError(path,key);
        // The fields passed over in the search are left for the keys that follow.
        if ( childIndex == numChildren ) childIndex = start;
      }

      // Reset for each key so one match does not carry over to the next.
      isMatch = false;

	  IpLog.log("ValidationWalker - recurse() - finish:"+key);
    } //while 

    // At this point, we cannot match anything more.
    for ( int i = childIndex; i < numChildren; ++i )
    {
      NSField child = children[i];
      String childname = child.getName();
      if ( !child.isOptional() )
      {
        childname = handler.handleFieldName( childname ); //Allow templating translations
        handler.handleMissingMandatoryFieldError(path+'/', childname);
      }
    }

    icur.destroy();

  }

  /**
   * Checks if an NSRecord has matching children. 
   *
   * @param  rec  NSRecord to supply fields
   * returns True if the first two letters of all children names match
   */
  private boolean sameChildren( NSRecord rec )
  {
    // check if there is no fields under it
    NSField[] kids = rec.getFieldNodes();

    // An empty record never counts as having matching children.
    if ((kids == null) || (kids.length == 0) )
    {
      return false;
    }

    String prefix = "";

    for (int i=0; i<kids.length; i++)
    {
      if (prefix.equals(""))
      {
        prefix = kids[i].getName();
        // Every later name must start with the first two characters of the first name. SB01 and
        // SB02 match; SB01 and HD01 do not.
        prefix = prefix.substring( 0, 2 );
      }
      else
      {
        String name = kids[i].getName();
        if (!name.startsWith(prefix))
             return false;
      }
    }
    return true;
  }

  private void handleNode( IDataCursor icur, NSField field, String path, String key )
  {
	Object node = icur.getValue();

	// 2 = record field, 4 = record reference field
	int type = field.getType();

	if (node instanceof String)
	{
	    IpLog.log("ValidationWalker - handleNode() - String: " + key);
		handler.handleString(path+'/'+key, key, (String)node);
		// With subfields on, the String in the caller's IData is replaced by the handler's
		// subfield IData.
		if(subfieldFlag) icur.setValue(handler.getSubfieldIData());
	}
	else if (node instanceof String[])
	{
	    IpLog.log("ValidationWalker - handleNode() - string[]: " + key);

      // A String[] for a non-list field is reported, and none of its elements is validated.
      if ( field.getDimensions() == 0 ) // not a dimension field
      {
        handler.handleInvalidStringListError( path );
        return;
      }
	  
      String[] sNodeArray = (String[])node;
      int sNodeLength = sNodeArray.length;
	  
        IData[] newIDataArray = null;
        if(subfieldFlag)newIDataArray = new IData[sNodeLength];
	  
        for (int i=0; i<sNodeLength; i++)
        {
          handler.handleString( path+'/'+key, key, sNodeArray[i] );

          if(subfieldFlag) newIDataArray[i] = handler.getSubfieldIData();
        }
        // Replaces the String[] with an IData[] of the same length, one entry per element.
        if(subfieldFlag) icur.setValue(newIDataArray);
	  }

	else if (node instanceof IData)
	{
	    IpLog.log("ValidationWalker - handleNode() - idata: " + key);
		NSRecord rec = null;
		if(handler.handleIData(path+'/'+key, key, (IData)node))
		{
			if (type == NSField.FIELD_RECORD)
			{ 
			  rec = (NSRecord)field;
			}
			else
			{
			  if ( type != NSField.FIELD_RECORDREF )
			  {
    		    handler.handleInvalidRecordError(path);
				return;
              }
              NSRecordRef refRec = (NSRecordRef)field;
              refRec.getTargetName().getFullName();

              // A target that is not loaded leaves the reference itself to walk.
              rec = refRec.getNSRecord() == null ? (NSRecord) field : refRec.getNSRecord();
			}
	    
			recurse( path+'/'+key, (IData)node, rec );
			handler.handleIDataEnd();
		}
	}
	else if (node instanceof IData[])
	{
		IpLog.log("ValidationWalker - handleNode() - idata[]: " + key);

		// here we have an array of IData
		// Because of the presence of loops and unused Optional Fields, there is no prescription
		// for how to line up the loops and IData properly.
		// However, we do note that if there are two fields with 2 letters plus 2 numbers
		// of the same initial letters (eg., SB01, SB02, ..., Hde01, Hde02, ...)
		// it might be inferred that there are 2 loops here.
		// So, if there exists some assumed unmatching data that is guaranteed to have
		// a pair of fields with a different initial letter, we can use that to parse
		// a loop.
		//
		// Otherwise, we must do our best to put the loop in order with other loops
		// and thus the exception handling gets screwed up since we can't differentiate
		// b/w loops.
		//
		// However, in general, we've got to match the loops since we can't run the traversal
		// without the combination of immediately preceding loops and fields.

		if (key.startsWith("SB") && field instanceof NSRecord && sameChildren((NSRecord) field) )
		{
			// SB keys whose record fields share a two-character prefix are walked as unordered
			// blocks instead of by ordered matching.
			recurseArray( path+'/'+key, (IData[])node, 
                        (NSRecord) field, false);

			return;
		}

        if ( key.startsWith("CHOICE") && field instanceof NSRecord )
        {
            recurseArray( path+'/'+key, (IData[])node, 
                          (NSRecord) field, true);

            return;
        }

		// An IData[] for a non-list field is reported, and none of its elements is walked.
		if ( field.getDimensions() == 0 ) // not a dimension field
		{
			handler.handleInvalidRecordListError( path );
			return;
		}

		IData[] iNodeArray = (IData[])node;

		int iNodeLength = iNodeArray.length;

		// Each element is matched separately against the same record, with handleIDataEnd after
		// each one.
		for (int i=0; i<iNodeLength; i++)
		{
			NSRecord rec = null;
            if(handler.handleIData(path+'/'+key, key, iNodeArray[i]))
            {
              if (type == NSField.FIELD_RECORD)
              { 
                rec = (NSRecord)field;
              }
              else
              {
                if ( type != NSField.FIELD_RECORDREF )
                {
                  handler.handleInvalidRecordListError(path);
                  return;
                }
                NSRecordRef refRec = (NSRecordRef)field;
                refRec.getTargetName().getFullName();

                // A target that is not loaded leaves the reference itself to walk.
                rec = refRec.getNSRecord() == null ? (NSRecord) field : refRec.getNSRecord();
              }
	    
              recurse( path+'/'+key, iNodeArray[i], rec );
              handler.handleIDataEnd();
            }
        }
	}    
  }
}
