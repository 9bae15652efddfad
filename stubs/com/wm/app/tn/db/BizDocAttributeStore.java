// Stand-in for the B2B add-on's class: the store of document attributes.
package com.wm.app.tn.db;

import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.data.IData;
import java.io.IOException;

/** Attributes lie in the store's attributes folder, each under its name (see Datastore). */
public class BizDocAttributeStore
{
    public static BizDocAttribute getByName(String name, boolean fromDatabase) throws IOException
    {
        IData item = Datastore.read("attributes", name);
        if (item == null) {
            return null;
        }
        BizDocAttribute attribute = new BizDocAttribute();
        attribute.copyFrom(item);
        return attribute;
    }

    public static void insert(BizDocAttribute attribute) throws IOException
    {
        Datastore.write("attributes", attribute.getName(), attribute);
    }

    public static void update(BizDocAttribute attribute) throws IOException
    {
        Datastore.write("attributes", attribute.getName(), attribute);
    }

    /** The attributes are read from the store each time, so there is no cache to fill. */
    public static void fillCache(boolean force)
    {
    }
}
