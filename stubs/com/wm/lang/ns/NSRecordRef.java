// Stand-in for the integration server's class: a field that refers to a record by name.
package com.wm.lang.ns;

import com.wm.app.b2b.server.ns.Namespace;

public class NSRecordRef extends NSRecord
{
    private final NSName target;

    public NSRecordRef(Namespace ns, String name, NSRecord target, int dimensions)
    {
        this(ns, name, target.getNSName(), dimensions);
    }

    public NSRecordRef(Namespace ns, String name, NSName target, int dimensions)
    {
        super(ns, name, dimensions);
        this.type = FIELD_RECORDREF;
        this.target = target;
    }

    public NSName getTargetName()
    {
        return target;
    }

    /** The record referred to, looked up in the namespace. */
    public NSRecord getNSRecord()
    {
        NSNode node = (ns == null ? Namespace.current() : ns).getNode(target);
        return node instanceof NSRecord ? (NSRecord) node : null;
    }
}
