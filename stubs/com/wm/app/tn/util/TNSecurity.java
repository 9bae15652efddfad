// Stand-in for the B2B add-on's class: its edition checks.
package com.wm.app.tn.util;

public class TNSecurity
{
    /** True when the add-on runs as another product's embedded edition (setting tn.oem). */
    public static boolean isOEM()
    {
        return Boolean.parseBoolean(com.wm.util.Config.getProperty("false", "tn.oem"));
    }
}
