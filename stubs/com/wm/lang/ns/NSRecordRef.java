// Stand-in for the integration server's class: a field that refers to a record by name.
package com.wm.lang.ns;

import com.wm.app.b2b.server.ns.Namespace;

/** Its fields are those of the record it refers to. */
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

    public NSField[] getFieldNodes()
    {
        NSRecord record = getNSRecord();
        return record == null ? new NSField[0] : record.getFieldNodes();
    }

    public NSField getField(int index)
    {
        return getNSRecord().getField(index);
    }

    public NSField getFieldByName(String name)
    {
        NSRecord record = getNSRecord();
        return record == null ? null : record.getFieldByName(name);
    }

    public int getFieldCount()
    {
        NSRecord record = getNSRecord();
        return record == null ? 0 : record.getFieldCount();
    }
}
