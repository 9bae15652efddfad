// Stand-in for the integration server's services on packages (folder wm.server.packages).
package wm.server;

import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.util.Values;
import com.wm.util.coder.IDataXMLCoder;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Packages lie in packages/<name> of the server home, each with its manifest.v3 (see Server). */
public final class packages
{
    /** → packages: a document per loaded package, with name and enabled ("false" when its manifest says so). */
    public static void packageList(IData pipeline)
    {
        Package[] loaded = PackageManager.getPackages();
        IData[] list = new IData[loaded.length];
        for (int i = 0; i < loaded.length; i++) {
            list[i] = new Values(new Object[][] {{"name", loaded[i].getName()}, {"enabled", String.valueOf(enabled(loaded[i]))}});
        }
        ValuesEmulator.put(pipeline, "packages", list);
    }

    /** package → packages/<package> made with its ns, code and pub folders and a manifest.v3 (version 1.0, not enabled); not loaded yet. */
    public static void packageCreate(IData pipeline) throws Exception
    {
        File dir = new File("packages", name(pipeline));
        if (dir.exists()) {
            throw new ServiceException("Package " + dir.getName() + " exists");
        }
        for (String sub : new String[] {"ns", "code/classes", "code/source", "pub"}) {
            new File(dir, sub).mkdirs();
        }
        writeManifest(dir, new Values(new Object[][] {{"version", "1.0"}, {"enabled", "false"}}));
    }

    /** package → the package, made by packageCreate or copied into packages/, is loaded into the server. */
    public static void packageActivate(IData pipeline) throws Exception
    {
        String name = name(pipeline);
        if (PackageManager.getPackage(name) != null) {
            throw new ServiceException("Package " + name + " is active");
        }
        if (!new File(new File("packages", name), "manifest.v3").isFile()) {
            throw new ServiceException("Package " + name + " does not exist");
        }
        Server.activate(name);
    }

    /** package → the loaded package's manifest says enabled. */
    public static void packageEnable(IData pipeline) throws Exception
    {
        String name = name(pipeline);
        Package pkg = PackageManager.getPackage(name);
        if (pkg == null) {
            throw new ServiceException("Package " + name + " is not loaded");
        }
        pkg.getManifest().getValues().put("enabled", "true");
        writeManifest(pkg.getDir(), pkg.getManifest().getValues());
    }

    static boolean enabled(Package pkg)
    {
        return !"false".equals(pkg.getManifest().getValues().getString("enabled"));
    }

    private static String name(IData pipeline) throws ServiceException
    {
        String name = ValuesEmulator.getString(pipeline, "package");
        if (name == null || name.isEmpty() || name.contains("/") || name.contains(File.separator)) {
            throw new ServiceException("package must name a package");
        }
        return name;
    }

    private static void writeManifest(File dir, Values manifest) throws Exception
    {
        try (OutputStream out = new FileOutputStream(new File(dir, "manifest.v3"))) {
            new IDataXMLCoder().encode(out, manifest);
        }
    }
}
