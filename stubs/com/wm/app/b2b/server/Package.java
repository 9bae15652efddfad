// Stand-in for the integration server's class: a package loaded from packages/<name>.
package com.wm.app.b2b.server;

import java.io.File;

public class Package
{
    private final String name;
    private final File dir;
    private final Manifest manifest;

    public Package(String name, File dir, Manifest manifest)
    {
        this.name = name;
        this.dir = dir;
        this.manifest = manifest;
    }

    public String getName()
    {
        return name;
    }

    public Manifest getManifest()
    {
        return manifest;
    }
}
