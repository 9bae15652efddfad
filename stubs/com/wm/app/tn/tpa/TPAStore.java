// Stand-in for the B2B add-on's class: the store of agreements.
package com.wm.app.tn.tpa;

import com.wm.app.tn.db.Datastore;
import com.wm.data.IData;

/** Agreements lie in the store's tpas folder (see Datastore). */
public class TPAStore
{
    public static TPA[] getAllTPAs() throws Exception
    {
        IData[] items = Datastore.readAll("tpas");
        TPA[] tpas = new TPA[items.length];
        for (int i = 0; i < items.length; i++) {
            tpas[i] = new TPA();
            tpas[i].copyFrom(items[i]);
        }
        return tpas;
    }
}
