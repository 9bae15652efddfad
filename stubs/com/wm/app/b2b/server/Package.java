// Stand-in for the integration server's class: a package loaded from packages/<name>.
package com.wm.app.b2b.server;

import com.wm.util.Values;
import com.wm.util.coder.IDataXMLCoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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

    /** packages/<name> in the server home. */
    public File getDir()
    {
        return dir;
    }

    /** The node's definition from its node.ndf, or null. */
    public Values getDF(com.wm.lang.ns.NSName name)
    {
        File ndf = new File(Server.getResources().getNSNodeDir(this.name, name), "node.ndf");
        try (InputStream in = new FileInputStream(ndf)) {
            return Values.use(new IDataXMLCoder().decode(in));
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the node's definition to its node.ndf, making its folders. */
    public void updateDF(com.wm.lang.ns.NSName name, Values def)
    {
        File dir = Server.getResources().getNSNodeDir(this.name, name);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, "node.ndf"))) {
            new IDataXMLCoder().encode(out, def);
        } catch (IOException e) {
            com.wm.util.JournalLogger.log(9999, 0, 1, e, "node.ndf of " + name + " not written");
        }
    }

    /** True when the node has a folder of its own under ns/. */
    public boolean existsDFDir(com.wm.lang.ns.NSName name)
    {
        return Server.getResources().getNSNodeDir(this.name, name).isDirectory();
    }

    /** packages/<name>/pub. */
    public File getPubDir()
    {
        return new File(dir, "pub");
    }

    /** packages/<name>/templates. */
    public File getTemplateDir()
    {
        return new File(dir, "templates");
    }

    public Manifest getManifest()
    {
        return manifest;
    }
}
