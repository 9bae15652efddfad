package com.wm.estd.common.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Contains the methods for formatting messages from a Resource Bundle
 *
 */
public final class BundleUtil {

	/**
	 * Index of the message text within each bundle entry's string array.
	 */
	public static final short ACTION_MESSAGE_IDX = 0;

    /**
     * Returns the key and String value of the message to be retrieved and
     * the Messageformat parms
     */

    public static String[] getStrings( ResourceBundle bundle, String key, String[] parms ) {
        // With no bundle or no entry, the result is a three-element fallback: the key, an empty
        // string and "0".
        if( bundle==null ) return new String[] { key, "", "0" };

        String  msg[];

        try {
            // A copy, so that the bundle's own array keeps its unformatted text.
            msg = bundle.getStringArray( key ).clone();
            // Only element 0 is formatted and tagged with the key. The other elements are returned
            // as stored. For example, "Failed {0}" with parms {"x"} and key K gives "Failed x\t[K]
            // ".
            msg[ACTION_MESSAGE_IDX] = MessageFormat.format( msg[ACTION_MESSAGE_IDX], parms ) + "\t[" + key  + "] ";
            
            return msg;
        } catch( MissingResourceException mre ) {
            return new String[] { key, "", "0" };
        }
    }

    /**
     * Returns the message by passing the key and parms
     * if MissingResurceException is raised returns the key
     */

    public static String format( ResourceBundle bundle, String key, String[] parms ) {
		
        // With no bundle or no entry for the key, the bare key is returned unformatted.
        if( bundle==null ) return key;

        String msg[];
        try {
            msg = bundle.getStringArray( key );
            return( MessageFormat.format( msg [ACTION_MESSAGE_IDX], parms ) + "\t[" + key  + "] " );
        } catch( MissingResourceException mre ) {
            return key;
        }
    }

    /**
     * Returns the message by passing the key and parms
     * if MissingResurceException is raised returns the key
     * Same as format() without adding the key
     */
    public static String formatNoKey( ResourceBundle bundle, String key, String[] parms ) {
        if( bundle==null ) return key;

        String msg[];
        try {
            msg = bundle.getStringArray( key );
            return( MessageFormat.format( msg [ACTION_MESSAGE_IDX], parms ) );
        } catch( MissingResourceException mre ) {
            return key;
        }
    }

}
