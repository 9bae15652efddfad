// Stand-in for the B2B add-on's services on document types (folder wm.tn.doctype).
package wm.tn;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.doc.BizDocType;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.util.Values;

/** Document types lie in the store's doctypes folder (see Datastore). */
public final class doctype
{
    /** typeId, or typeName → type (a BizDocType); fails when there is no such type. */
    public static void view(IData pipeline) throws Exception
    {
        String id = ValuesEmulator.getString(pipeline, "typeId");
        String name = ValuesEmulator.getString(pipeline, "typeName");
        IData found = null;
        if (id != null) {
            found = Datastore.read("doctypes", id);
        } else {
            for (IData item : Datastore.readAll("doctypes")) {
                BizDocType type = (BizDocType) ValuesEmulator.get(item, "type");
                if (name != null && name.equals(type.getName())) {
                    found = item;
                }
            }
        }
        if (found == null) {
            throw new ServiceException("Document type " + (id != null ? id : name) + " does not exist");
        }
        ValuesEmulator.put(pipeline, "type", ValuesEmulator.get(found, "type"));
    }

    /** refresh (not used: the store is read each time) → types: TypeID, TypeName and TypeDescription of each stored type. */
    public static void list(IData pipeline) throws Exception
    {
        IData[] stored = Datastore.readAll("doctypes");
        IData[] types = new IData[stored.length];
        for (int i = 0; i < stored.length; i++) {
            BizDocType type = (BizDocType) ValuesEmulator.get(stored[i], "type");
            types[i] = new Values(new Object[][] {{"TypeID", type.getId()}, {"TypeName", type.getName()},
                {"TypeDescription", type.getString("TypeDescription")}});
        }
        ValuesEmulator.put(pipeline, "types", types);
    }

    /** type (a BizDocType) → stored as a new type, updateCount 1; fails when its id is taken. $ip is not used here. */
    public static void add(IData pipeline) throws Exception
    {
        BizDocType type = type(pipeline);
        if (Datastore.read("doctypes", type.getId()) != null) {
            throw new ServiceException("Document type " + type.getId() + " exists");
        }
        Datastore.write("doctypes", type.getId(), new Values(new Object[][] {{"type", type}}));
        ValuesEmulator.put(pipeline, "updateCount", "1");
    }

    /** type (a BizDocType) → replaces the stored type of its id, updateCount 1; fails when there is none. */
    public static void update(IData pipeline) throws Exception
    {
        BizDocType type = type(pipeline);
        if (Datastore.read("doctypes", type.getId()) == null) {
            throw new ServiceException("Document type " + type.getId() + " does not exist");
        }
        Datastore.write("doctypes", type.getId(), new Values(new Object[][] {{"type", type}}));
        ValuesEmulator.put(pipeline, "updateCount", "1");
    }

    private static BizDocType type(IData pipeline) throws ServiceException
    {
        Object type = ValuesEmulator.get(pipeline, "type");
        if (!(type instanceof BizDocType) || ((BizDocType) type).getId() == null) {
            throw new ServiceException("type must be a document type with an id");
        }
        return (BizDocType) type;
    }
}
