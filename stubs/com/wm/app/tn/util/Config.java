// Stand-in for the B2B add-on's class: its settings.
package com.wm.app.tn.util;

public class Config
{
    /** Documents larger than this many bytes go to tspace (setting tn.tspace.threshold; -1: never). */
    public static int getLargeDocThreshold()
    {
        return Integer.parseInt(com.wm.util.Config.getProperty("1000000", "tn.tspace.threshold").trim());
    }

    /** The folder of the reservations (setting tn.tspace.location, default tspace in the server home). */
    public static String getTSpaceLocation()
    {
        return com.wm.util.Config.getProperty("tspace", "tn.tspace.location");
    }
}
