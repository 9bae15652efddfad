// Stand-in for the integration server's class: makes IData documents.
package com.wm.data;

import com.wm.util.Values;

public class IDataFactory
{
    public static IData create()
    {
        return new Values();
    }

    public static IData create(int size)
    {
        return new Values();
    }

    public static IData create(Object[][] pairs)
    {
        return new Values(pairs);
    }
}
