// Stand-in for the integration server's class: a package's manifest.v3.
package com.wm.app.b2b.server;

import com.wm.util.Values;

public class Manifest
{
    private final Values values;

    public Manifest(Values values)
    {
        this.values = values;
    }

    /** version, build, description, startup_services and shutdown_services (string arrays), requires (a document keyed by the names of the packages it needs). */
    public Values getValues()
    {
        return values;
    }
}
