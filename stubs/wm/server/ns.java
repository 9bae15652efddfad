// Stand-in for the integration server's services on namespace nodes (folder wm.server.ns).
package wm.server;

import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.Values;
import java.io.File;

/** A node lies in its package's ns/ folder as a node.ndf (see Namespace). */
public final class ns
{
    /**
     * The node's definition (node_nsName, node_type: interface, service or record, and for a
     * record rec_fields) and node_pkg, a loaded package → its node.ndf is written there and the
     * node is in the namespace; fails when a node of that name exists.
     */
    public static void makeNode(IData pipeline) throws Exception
    {
        String pkgName = ValuesEmulator.getString(pipeline, "node_pkg");
        Package pkg = PackageManager.getPackage(pkgName);
        if (pkg == null) {
            throw new ServiceException("Package " + pkgName + " is not loaded");
        }
        NSName name = NSName.create(required(pipeline, "node_nsName"));
        String type = required(pipeline, "node_type");
        if (!type.equals(NSNode.getNodeSType(NSNode.INTERFACE)) && !type.equals(NSNode.getNodeSType(NSNode.SERVICE))
                && !type.equals(NSNode.getNodeSType(NSNode.RECORD))) {
            throw new ServiceException("Cannot make a node of type " + type);
        }
        if (Namespace.current().nodeExists(name)) {
            throw new ServiceException("Node " + name + " exists");
        }
        Values def = new Values();
        IDataCursor cursor = pipeline.getCursor();
        while (cursor.next()) {
            if (!cursor.getKey().equals("node_pkg")) {
                def.add(cursor.getKey(), cursor.getValue());
            }
        }
        pkg.updateDF(name, def);
        Namespace.current().register(pkg, def);
    }

    /** node_nsName → the node (a folder with all it holds) leaves the namespace and its folder under ns/ of the package that holds it is removed; fails when there is no such node. */
    public static void deleteNode(IData pipeline) throws Exception
    {
        NSName name = NSName.create(required(pipeline, "node_nsName"));
        NSNode node = Namespace.current().getNode(name);
        if (node == null) {
            throw new ServiceException("Node " + name + " does not exist");
        }
        remove(node);
        delete(Server.getResources().getNSNodeDir(node.getPackage().getName(), name));
    }

    private static void remove(NSNode node)
    {
        if (node instanceof NSInterface) {
            for (NSNode child : ((NSInterface) node).getNodes()) {
                remove(child);
            }
        }
        Namespace.current().removeNode(node);
    }

    private static void delete(File file)
    {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }

    private static String required(IData pipeline, String key) throws ServiceException
    {
        String value = ValuesEmulator.getString(pipeline, key);
        if (value == null) {
            throw new ServiceException("Input " + key + " is missing");
        }
        return value;
    }
}
