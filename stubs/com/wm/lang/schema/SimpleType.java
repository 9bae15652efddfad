// Stand-in for the integration server's class: a simple content type with its facets.
package com.wm.lang.schema;

import com.wm.data.IData;

public class SimpleType extends ContentType
{
    private final IData facets;

    public SimpleType(IData facets)
    {
        this.facets = facets;
    }

    public int getType()
    {
        return SIMPLE;
    }

    /** The facets, such as "enumeration" (a string list). */
    public IData getFacets()
    {
        return facets;
    }
}
