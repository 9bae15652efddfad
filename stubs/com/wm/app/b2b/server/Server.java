// Stand-in for the integration server's start: loads the packages, runs their startup services,
// invokes the services named on the command line on one pipeline, prints it, then shuts down.
package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.util.Values;
import com.wm.util.coder.IDataXMLCoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Usage: Server [-p pipeline.xml] [key=value ...] [folder:service ...]
 * The working directory is the server home; its packages/ folder holds the packages, each with a
 * manifest.v3 in the XML coder's format and its classes in code/classes.
 */
public class Server
{
    private static final List<Package> loaded = new ArrayList<>();

    /**
     * -http bodyFile contentType folder:service: the HTTP listener's part. The body, posted with
     * that Content-Type, goes through the content handler of its type to the service; the response
     * (a status line, then what the handler writes of the pipeline) goes to standard output.
     * Returns the exit status.
     */
    public static int http(String bodyFile, String contentType, String service)
    {
        InvokeState state = new InvokeState();
        InvokeState.setCurrentState(state);
        int status = 0;
        try (InputStream body = new FileInputStream(bodyFile)) {
            ContentHandler handler = ServerAPI.getContentHandler(contentType);
            if (handler == null) {
                throw new ServiceException("No content handler for " + contentType);
            }
            com.wm.net.HttpHeader header = new com.wm.net.HttpHeader();
            header.addField("Content-Type", contentType);
            header.addField("Content-Length", String.valueOf(new File(bodyFile).length()));
            Values properties = new Values(new Object[][] {
                {"Req_Header", header}, {"transport", new Values(new Object[][] {{"protocol", "HTTP"}})}});
            state.setContentInfo(new ContentInfo(contentType));
            state.setProtocolInfoIf(properties::get);
            Values pipeline = handler.getInputValues(body, state);
            int colon = service.lastIndexOf(':');
            Service.doInvoke(service.substring(0, colon), service.substring(colon + 1), (IData) pipeline);
            System.out.println("HTTP " + state.getResponseHeader().getStatus() + " " + state.getResponseHeader().getReason());
            handler.putOutputValues(System.out, pipeline, state);
            System.out.println();
        } catch (Exception e) {
            e.printStackTrace();
            status = 1;
        }
        InvokeState.setCurrentState(null);
        return status;
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length == 4 && args[0].equals("-http")) {
            startup();
            int status = http(args[1], args[2], args[3]);
            shutdown();
            System.exit(status);
        }
        Values pipeline = new Values();
        List<String> services = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            int eq = arg.indexOf('=');
            if (arg.equals("-p")) {
                try (InputStream in = new FileInputStream(args[++i])) {
                    pipeline.copyFrom(new IDataXMLCoder().decode(in));
                }
            } else if (eq > 0 && arg.lastIndexOf(':', eq) < 0) {
                pipeline.put(arg.substring(0, eq), arg.substring(eq + 1));
            } else {
                services.add(arg);
            }
        }
        int status = 0;
        startup();
        InvokeState state = new InvokeState();
        InvokeState.setCurrentState(state);
        try {
            for (String service : services) {
                int colon = service.lastIndexOf(':');
                Service.doInvoke(service.substring(0, colon), service.substring(colon + 1), (IData) pipeline);
            }
            Service.joinThreadInvokes();
        } catch (Exception e) {
            e.printStackTrace();
            status = 1;
        }
        new IDataXMLCoder().encode(System.out, pipeline);
        if (state.getResponse() != null || state.responseHeader != null) {
            System.out.println("HTTP " + state.getResponseHeader().getStatus() + " " + state.getResponseHeader().getReason());
            if (state.getResponse() != null) {
                System.out.write(state.getResponse());
                System.out.println();
            }
        }
        InvokeState.setCurrentState(null);
        shutdown();
        System.exit(status);
    }

    public static Resources getResources()
    {
        return new Resources(new File("packages"));
    }

    /** Loads the packages under ./packages and runs their startup services. */
    public static synchronized void startup() throws Exception
    {
        java.security.Security.addProvider(new X509Provider()); // the server's own provider, named IAIK
        File[] dirs = new File("packages").listFiles(File::isDirectory);
        if (dirs == null) {
            return;
        }
        Arrays.sort(dirs);
        List<URL> classes = new ArrayList<>();
        for (File dir : dirs) {
            File manifest = new File(dir, "manifest.v3");
            if (!manifest.isFile()) {
                continue;
            }
            try (InputStream in = new FileInputStream(manifest)) {
                Values values = Values.use(new IDataXMLCoder().decode(in));
                Package pkg = new Package(dir.getName(), dir, new Manifest(values));
                PackageManager.PACKAGES.put(pkg.getName(), pkg);
                loaded.add(pkg);
            }
            classes.add(new File(dir, "code/classes").toURI().toURL());
        }
        Service.loader = new URLClassLoader(classes.toArray(new URL[0]), Server.class.getClassLoader());
        for (Package pkg : loaded) {
            Namespace.current().load(pkg);
        }
        for (Package pkg : loaded) {
            runAll(pkg, "startup_services");
        }
    }

    /** Loads a package put into packages/ after the start (its manifest, classes and nodes) and runs its startup services. */
    public static synchronized Package activate(String name) throws Exception
    {
        File dir = new File("packages", name);
        Package pkg;
        try (InputStream in = new FileInputStream(new File(dir, "manifest.v3"))) {
            pkg = new Package(name, dir, new Manifest(Values.use(new IDataXMLCoder().decode(in))));
        }
        PackageManager.PACKAGES.put(name, pkg);
        loaded.add(pkg);
        Service.loader = new URLClassLoader(new URL[] {new File(dir, "code/classes").toURI().toURL()}, Service.loader);
        Namespace.current().load(pkg);
        runAll(pkg, "startup_services");
        return pkg;
    }

    /** Runs the shutdown services of the loaded packages, last loaded first. */
    public static synchronized void shutdown()
    {
        for (int i = loaded.size() - 1; i >= 0; i--) {
            runAll(loaded.get(i), "shutdown_services");
            Namespace.current().unload(loaded.get(i));
        }
        loaded.clear();
        PackageManager.PACKAGES.clear();
    }

    private static void runAll(Package pkg, String key)
    {
        String[] services = ValuesEmulator.getStringArray(pkg.getManifest().getValues(), key);
        for (String service : services == null ? new String[0] : services) {
            int colon = service.lastIndexOf(':');
            try {
                Service.doInvoke(service.substring(0, colon), service.substring(colon + 1), (IData) new Values());
            } catch (Exception e) {
                System.err.println(pkg.getName() + ": " + service + " failed: " + e);
            }
        }
    }
}
