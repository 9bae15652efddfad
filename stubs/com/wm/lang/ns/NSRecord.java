// Stand-in for the integration server's class: a record (document type) and its fields.
package com.wm.lang.ns;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.schema.SimpleType;
import com.wm.util.Values;
import java.util.ArrayList;
import java.util.List;

public class NSRecord extends NSField
{
    protected final List<NSField> fields = new ArrayList<>();

    public NSRecord(Namespace ns, String name, int dimensions)
    {
        super(ns, name, FIELD_RECORD, dimensions);
    }

    public int getNodeType()
    {
        return RECORD;
    }

    public NSField[] getFieldNodes()
    {
        return fields.toArray(new NSField[0]);
    }

    public NSField getField(int index)
    {
        return fields.get(index);
    }

    /** The field of that name, or null. */
    public NSField getFieldByName(String name)
    {
        for (NSField field : fields) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    public int getFieldCount()
    {
        return fields.size();
    }

    /** Adds a new field of the given type (a record for FIELD_RECORD) and returns it. */
    public NSField addField(String name, int type, int dimensions)
    {
        return addField(type == FIELD_RECORD ? new NSRecord(ns, name, dimensions) : new NSField(ns, name, type, dimensions));
    }

    public NSField addField(NSField field)
    {
        fields.add(field);
        field.parent = this;
        return field;
    }

    public void removeField(NSField field)
    {
        fields.remove(field);
    }

    public void insertFieldAt(NSField field, int index)
    {
        fields.add(index, field);
        field.parent = this;
    }

    /** The same record: the same object, or a record of the same name. */
    public boolean isIdenticalTo(NSRecord other)
    {
        return this == other || (other != null && getNSName().equals(other.getNSName()));
    }

    /** The record's definition in the form of node.ndf (see Namespace). */
    public Values getValues()
    {
        Values def = new Values(new Object[][] {{"node_nsName", getName()}, {"node_type", getNodeSType(RECORD)}});
        def.put("rec_fields", fieldValues(this));
        return def;
    }

    private static IData[] fieldValues(NSRecord record)
    {
        String[] types = {null, "string", "record", "object", "recref"};
        IData[] list = new IData[record.fields.size()];
        for (int i = 0; i < list.length; i++) {
            NSField f = record.fields.get(i);
            Values v = new Values(new Object[][] {{"field_name", f.getName()}, {"field_type", types[f.getType()]},
                {"field_dim", String.valueOf(f.getDimensions())}, {"field_opt", String.valueOf(f.isOptional())}});
            if (f instanceof NSRecordRef) {
                v.put("rec_ref", ((NSRecordRef) f).getTargetName().getFullName());
            } else if (f instanceof NSRecord) {
                v.put("rec_fields", fieldValues((NSRecord) f));
            } else {
                if (f.getStringOptions() != null) {
                    v.put("field_options", f.getStringOptions());
                }
                if (f.getContentType() instanceof SimpleType) {
                    v.put("field_facets", ((SimpleType) f.getContentType()).getFacets());
                }
            }
            list[i] = v;
        }
        return list;
    }
}
