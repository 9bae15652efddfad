// Stand-in for the integration server's class: a field of a record.
package com.wm.lang.ns;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.schema.ContentType;

public class NSField extends NSNode
{
    public static final int FIELD_STRING = 1;
    public static final int FIELD_RECORD = 2;
    public static final int FIELD_OBJECT = 3;
    public static final int FIELD_RECORDREF = 4;

    protected Namespace ns;
    protected String fieldName;
    protected int type;
    protected int dimensions;
    protected boolean optional;
    protected ContentType contentType;
    protected String[] stringOptions;
    protected NSRecord parent;

    public NSField(Namespace ns, String name, int type, int dimensions)
    {
        super(NSName.create(name));
        this.ns = ns;
        this.fieldName = name;
        this.type = type;
        this.dimensions = dimensions;
    }

    /** The outermost record that holds this field, or the field itself when it is a record at the top. */
    public NSRecord getRootRecord()
    {
        NSField top = this;
        while (top.parent != null) {
            top = top.parent;
        }
        return top instanceof NSRecord ? (NSRecord) top : null;
    }

    public String getName()
    {
        return fieldName;
    }

    /** FIELD_STRING, FIELD_RECORD, FIELD_OBJECT or FIELD_RECORDREF. */
    public int getType()
    {
        return type;
    }

    /** 0 for a single value, 1 for a list, 2 for a table. */
    public int getDimensions()
    {
        return dimensions;
    }

    public boolean isOptional()
    {
        return optional;
    }

    public void setOptional(boolean optional)
    {
        this.optional = optional;
    }

    public ContentType getContentType()
    {
        return contentType;
    }

    public void setContentType(ContentType contentType)
    {
        this.contentType = contentType;
    }

    public String[] getStringOptions()
    {
        return stringOptions;
    }

    public void setStringOptions(String[] options)
    {
        this.stringOptions = options;
    }
}
