// Stand-in for the B2B add-on's class: the store of agreements.
package com.wm.app.tn.tpa;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TPAStore
{
    static final List<TPA> TPAS = new CopyOnWriteArrayList<>();

    public static TPA[] getAllTPAs()
    {
        return TPAS.toArray(new TPA[0]);
    }
}
