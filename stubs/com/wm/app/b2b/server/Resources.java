// Stand-in for the integration server's class: where the files of a package's nodes lie.
package com.wm.app.b2b.server;

import com.wm.lang.ns.NSName;
import java.io.File;

public class Resources
{
    private final File packagesDir;

    public Resources(File packagesDir)
    {
        this.packagesDir = packagesDir;
    }

    /** packages/<pkg>/ns/<folder path>/<node>: the node's node.ndf (and a Java service's java.frag). */
    public File getNSNodeDir(String pkg, NSName name)
    {
        return new File(new File(packagesDir, pkg), "ns/" + name.getFullName().replace('.', '/').replace(':', '/'));
    }

    /** packages/<pkg>/code/classes/<folder path of the node's folder's parent>. */
    public File getNSNodeClassDir(String pkg, NSName name)
    {
        return codeDir(pkg, "classes", name);
    }

    /** packages/<pkg>/code/source/<folder path of the node's folder's parent>. */
    public File getNSNodeSourceDir(String pkg, NSName name)
    {
        return codeDir(pkg, "source", name);
    }

    private File codeDir(String pkg, String kind, NSName name)
    {
        NSName folder = NSName.create(name.getInterfaceName());
        return new File(new File(packagesDir, pkg), "code/" + kind + "/" + folder.getInterfaceName().replace('.', '/'));
    }
}
