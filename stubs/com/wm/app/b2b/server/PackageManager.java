// Stand-in for the integration server's class: the packages the server has loaded.
package com.wm.app.b2b.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PackageManager
{
    static final Map<String, Package> PACKAGES = new ConcurrentHashMap<>();

    /** The loaded packages, by name. */
    public static Package[] getPackages()
    {
        return PACKAGES.values().stream().sorted((a, b) -> a.getName().compareTo(b.getName())).toArray(Package[]::new);
    }

    public static Package getPackage(String name)
    {
        return name == null ? null : PACKAGES.get(name);
    }
}
