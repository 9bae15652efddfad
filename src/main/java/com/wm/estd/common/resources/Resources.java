/*
 * Holds one static, shared map from lower-cased package names to ResourceBundles; init must run
 * before any register or lookup, because until then the map is null.
 */
package com.wm.estd.common.resources;

import com.wm.estd.common.trp.IPException;

import java.util.Hashtable;
import java.util.ResourceBundle;

import wm.estd.common.util;

public final class Resources
{
    public static void init()
    {
        // Later calls return here, so bundles already registered are kept.
        if (running)
        {
            return;
        }
        resourceList = new Hashtable();
        running = true;
    }

    public static void registerResourceBundle(String pkgName, ResourceBundle rBundle)
        throws IPException
    {
        if ((pkgName == null) || (pkgName.length() == 0)) {
	    throw IPException.fromResource(util.res, "ESIPRT.000000.000025", null, null);
	}
			
        if (rBundle == null) {
	    throw IPException.fromResource(util.res, "ESIPRT.000000.000026", null, null);
	}
		
        // Lower-casing on both put and get makes names case-insensitive, and registering a name
        // again replaces its bundle.
        resourceList.put(pkgName.toLowerCase(), rBundle);
    }

    public static ResourceBundle getResourceBundle(String pkgName)
    {
        ResourceBundle rBundle = null;
				
        // A null name or a call before init throws here; the trace is printed and null is
        // returned, as for an unregistered name.
        try {
            rBundle = (ResourceBundle)(resourceList.get(pkgName.toLowerCase()));
        }
        catch(Exception ie) {
            ie.printStackTrace();
        }
	
        return rBundle;
    }

    static boolean running = false;

    static Hashtable resourceList = null;
}
