// Stand-in for the integration server's start: loads the packages, runs their startup services,
// invokes the services named on the command line on one pipeline, prints it, then shuts down.
package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.net.email.EmailTransactionIf;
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
import java.util.Properties;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * Usage: Server [-p pipeline.xml] [key=value ...] [folder:service ...]
 *   [-mail file.eml transactionClass gservice dservice reply replyOnErr authorize]
 *   or: Server -http bodyFile contentType folder:service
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
        } catch (Exception | Error e) {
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
        List<String[]> mails = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            int eq = arg.indexOf('=');
            if (arg.equals("-mail")) {
                mails.add(Arrays.copyOfRange(args, i + 1, i + 8));
                i += 7;
            } else if (arg.equals("-p")) {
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
            for (String[] m : mails) {
                if (receiveMail(m[0], m[1], m[2], m[3], Boolean.parseBoolean(m[4]), Boolean.parseBoolean(m[5]), m[6]) == null) {
                    System.err.println(m[0] + ": not taken by " + m[1]);
                }
            }
            for (String service : services) {
                int colon = service.lastIndexOf(':');
                Service.doInvoke(service.substring(0, colon), service.substring(colon + 1), (IData) pipeline);
            }
            Service.joinThreadInvokes();
        } catch (Exception | Error e) {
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

    /**
     * The server's e-mail listener part: hands the message of an .eml file to a transaction of the
     * named class as a listener with these settings would (create, setReply, setAuthorize,
     * setListenerKey, processMessage on a thread of its own), and waits for the threads that the
     * transaction starts. An empty gservice or dservice is none; authorize is "true" (a sender
     * gives $user and $pass in the body) or the name of the user the services run as. Returns the
     * transaction, or null when the class does not take the message.
     */
    public static EmailTransactionIf receiveMail(String file, String transactionClass, String gservice, String dservice,
        boolean reply, boolean replyOnErr, String authorize) throws Exception
    {
        MimeMessage msg;
        try (InputStream in = new FileInputStream(file)) {
            msg = new MimeMessage(Session.getInstance(new Properties()), in);
        }
        Address[] to = msg.getRecipients(Message.RecipientType.TO);
        EmailTransactionIf tx = ((EmailTransactionIf) Class.forName(transactionClass).getConstructor().newInstance())
            .create(msg, gservice.isEmpty() ? null : gservice, dservice.isEmpty() ? null : dservice, replyOnErr,
                to == null ? null : to[0].toString());
        if (tx == null) {
            return null;
        }
        tx.setReply(reply);
        tx.setAuthorize("true".equals(authorize), authorize);
        tx.setListenerKey("email:" + new File(file).getName());
        ThreadGroup group = new ThreadGroup("email");
        Exception[] failure = new Exception[1];
        new Thread(group, () -> {
            try {
                tx.processMessage();
            } catch (Exception e) {
                failure[0] = e;
            }
        }).start();
        for (Thread[] threads; group.activeCount() > 0; ) {
            threads = new Thread[group.activeCount() + 1];
            for (int i = group.enumerate(threads) - 1; i >= 0; i--) {
                threads[i].join();
            }
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        return tx;
    }

    public static Resources getResources()
    {
        return new Resources(new File("packages"));
    }

    /** Loads the packages under ./packages and runs their startup services, each package after those it requires. */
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
            }
            classes.add(new File(dir, "code/classes").toURI().toURL());
        }
        for (Package pkg : PackageManager.getPackages()) {
            load(pkg);
        }
        Service.loader = new URLClassLoader(classes.toArray(new URL[0]), Server.class.getClassLoader());
        for (Package pkg : loaded) {
            Namespace.current().load(pkg);
        }
        ServerAPI.registerContentHandler("text/xml", new ContentHandlerFactory() {
            public ContentHandler create()
            {
                return new ContentHandler_XML();
            }
        });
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

    /** Adds the package to the loaded ones after the packages its manifest requires. */
    private static void load(Package pkg)
    {
        IData requires = (IData) pkg.getManifest().getValues().get("requires");
        for (String name : requires == null ? new String[0] : ValuesEmulator.getKeys(requires)) {
            Package required = PackageManager.getPackage(name);
            if (required != null) {
                load(required);
            }
        }
        if (!loaded.contains(pkg)) {
            loaded.add(pkg);
        }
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
