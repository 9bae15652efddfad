// Stand-in for the integration server's class: a content type that refers to a named type.
package com.wm.lang.schema.datatype;

import com.wm.lang.ns.NSName;
import com.wm.lang.schema.ContentType;

public class DatatypeRef extends ContentType
{
    private final NSName owner;

    public DatatypeRef(NSName owner)
    {
        this.owner = owner;
    }

    /** The schema that holds the type referred to. */
    public NSName getTargetOwnerNSName()
    {
        return owner;
    }
}
