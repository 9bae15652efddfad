// Stand-in for the integration server's class: the packages the server has loaded.
package com.wm.app.b2b.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PackageManager
{
    static final Map<String, Package> PACKAGES = new ConcurrentHashMap<>();

    public static Package getPackage(String name)
    {
        return name == null ? null : PACKAGES.get(name);
    }
}
