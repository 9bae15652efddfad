// Stand-in for the integration server's class: the namespace of the loaded packages.
package com.wm.app.b2b.server.ns;

import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.schema.SimpleType;
import com.wm.util.Values;
import com.wm.util.coder.IDataXMLCoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Nodes come from the node.ndf files under each package's ns/ folder, each the Values of the
 * node's definition in the XML coder's format: node_nsName, node_type (interface, service or
 * record) and, for a record, rec_fields. Each field: field_name, field_type (string, record,
 * recref or object), field_dim, field_opt, rec_fields (record), rec_ref (recref), field_options
 * and field_facets (string); a record's node.ndf may hold that definition under record. A folder
 * whose name is a class also holds that class's Java services (its static methods taking an IData
 * or Values).
 */
public class Namespace
{
    private static final Namespace CURRENT = new Namespace();

    protected final Map<String, NSNode> nodes = new ConcurrentHashMap<>();

    public static Namespace current()
    {
        return CURRENT;
    }

    public static BaseService getService(NSName name)
    {
        NSNode node = CURRENT.getNode(name);
        return node instanceof BaseService ? (BaseService) node : null;
    }

    public NSNode getNode(String name)
    {
        return name == null ? null : getNode(NSName.create(name));
    }

    public NSNode getNode(NSName name)
    {
        return name == null ? null : nodes.get(name.getFullName());
    }

    public boolean nodeExists(NSName name)
    {
        return getNode(name) != null;
    }

    public Package getPackage(String name)
    {
        return PackageManager.getPackage(name);
    }

    /** Reads the nodes of a package. */
    public void load(Package pkg) throws IOException
    {
        load(pkg, new File(pkg.getDir(), "ns"));
    }

    /** Forgets the nodes of a package. */
    public void unload(Package pkg)
    {
        nodes.values().removeIf(node -> node.getPackage() == pkg);
    }

    private void load(Package pkg, File dir) throws IOException
    {
        File ndf = new File(dir, "node.ndf");
        if (ndf.isFile()) {
            try (InputStream in = new FileInputStream(ndf)) {
                Values def = Values.use(new IDataXMLCoder().decode(in));
                register(pkg, def.get("record") instanceof IData ? Values.use((IData) def.get("record")) : def);
            }
        }
        File[] children = dir.listFiles(File::isDirectory);
        if (children != null) {
            java.util.Arrays.sort(children);
            for (File child : children) {
                load(pkg, child);
            }
        }
    }

    /** Makes the node that a node.ndf defines and adds it to the namespace. */
    public NSNode register(Package pkg, Values def)
    {
        NSName name = NSName.create(def.getString("node_nsName"));
        String type = def.getString("node_type");
        NSNode node;
        if (NSNode.getNodeSType(NSNode.RECORD).equals(type)) {
            node = readRecord(name.getFullName(), def, 0);
        } else if (NSNode.getNodeSType(NSNode.SERVICE).equals(type)) {
            node = new BaseService(name);
        } else {
            node = new Interface(name);
        }
        add(pkg, node);
        if (node instanceof Interface) {
            addJavaServices(pkg, (Interface) node);
        }
        return node;
    }

    /** Adds a node made by a caller, as a node of the package. */
    public void putNode(NSNode node, Package pkg)
    {
        add(pkg, node);
    }

    /** Takes the node out of the namespace and out of its folder. */
    public void removeNode(NSNode node)
    {
        nodes.remove(node.getNSName().getFullName(), node);
        NSNode parent = nodes.get(node.getNSName().getInterfaceName());
        if (parent instanceof NSInterface) {
            ((NSInterface) parent).removeNode(node);
        }
    }

    private void add(Package pkg, NSNode node)
    {
        node.setPackage(pkg);
        NSNode old = nodes.put(node.getNSName().getFullName(), node);
        NSName name = node.getNSName();
        NSNode parent = nodes.get(name.getInterfaceName());
        if (parent instanceof NSInterface) {
            ((NSInterface) parent).removeNode(old); // a node.ndf of a Java service replaces the node its class gave
            ((NSInterface) parent).addNode(node);
        }
    }

    private void addJavaServices(Package pkg, Interface folder)
    {
        try {
            Class<?> cls = Class.forName(folder.getNSName().getFullName().replace(':', '.'), false, Service.loader);
            for (Method m : cls.getDeclaredMethods()) {
                Class<?>[] params = m.getParameterTypes();
                if (Modifier.isStatic(m.getModifiers()) && Modifier.isPublic(m.getModifiers())
                        && params.length == 1 && params[0].isAssignableFrom(Values.class)) {
                    NSName svc = NSName.create(folder.getNSName().getFullName().replace(':', '.'), m.getName());
                    if (!nodes.containsKey(svc.getFullName())) {
                        add(pkg, new BaseService(svc));
                    }
                }
            }
        } catch (ClassNotFoundException | LinkageError e) {
            // a folder without a class of its name holds no Java services
        }
    }

    private NSRecord readRecord(String name, Values def, int dim)
    {
        NSRecord record = new NSRecord(this, name, dim);
        IData[] fields = (IData[]) def.get("rec_fields");
        for (IData f : fields == null ? new IData[0] : fields) {
            Values field = Values.use(f);
            String fname = field.getString("field_name");
            String ftype = field.getString("field_type");
            int fdim = ValuesEmulator.getInt(field, "field_dim");
            NSField made;
            if ("record".equals(ftype)) {
                made = record.addField(readRecord(fname, field, fdim));
            } else if ("recref".equals(ftype)) {
                made = record.addField(new NSRecordRef(this, fname, NSName.create(field.getString("rec_ref")), fdim));
            } else {
                made = record.addField(fname, "object".equals(ftype) ? NSField.FIELD_OBJECT : NSField.FIELD_STRING, fdim);
                made.setStringOptions((String[]) field.get("field_options"));
                if (field.get("field_facets") instanceof IData) {
                    made.setContentType(new SimpleType((IData) field.get("field_facets")));
                }
            }
            made.setOptional("true".equals(field.getString("field_opt")));
        }
        return record;
    }
}
