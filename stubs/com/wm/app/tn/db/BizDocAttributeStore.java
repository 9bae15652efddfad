// Stand-in for the B2B add-on's class: the store of document attributes.
package com.wm.app.tn.db;

import com.wm.app.tn.doc.BizDocAttribute;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BizDocAttributeStore
{
    static final Map<String, BizDocAttribute> ATTRIBUTES = new ConcurrentHashMap<>();

    public static BizDocAttribute getByName(String name, boolean fromDatabase)
    {
        return ATTRIBUTES.get(name);
    }

    public static void insert(BizDocAttribute attribute)
    {
        ATTRIBUTES.put(attribute.getName(), attribute);
    }

    public static void update(BizDocAttribute attribute)
    {
        ATTRIBUTES.put(attribute.getName(), attribute);
    }

    /** The attributes are held in memory, so there is no cache to fill. */
    public static void fillCache(boolean force)
    {
    }
}
