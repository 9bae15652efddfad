// Stand-in for the B2B add-on's class: a document type.
package com.wm.app.tn.doc;

import com.wm.data.IData;
import java.util.Collections;
import java.util.Enumeration;
import com.wm.util.Values;
import com.wm.util.coder.IDataCodable;

/** The type's fields are entries of this document (TypeID, TypeName, TypeDescription). */
public class BizDocType extends Values implements IDataCodable
{
    public String getId()
    {
        return getString("TypeID");
    }

    public void setId(String id)
    {
        put("TypeID", id);
    }

    public String getName()
    {
        return getString("TypeName");
    }

    public void setName(String name)
    {
        put("TypeName", name);
    }

    public void setDescription(String description)
    {
        put("TypeDescription", description);
    }

    /** The ids of the attributes the type extracts (the entries of its Attributes document). */
    public Enumeration getAttributeIds()
    {
        IData attributes = (IData) get("Attributes");
        return attributes == null ? null : Collections.enumeration(java.util.Arrays.asList(Values.use(attributes).getValueKeys()));
    }

    public BizDocAttribute getAttribute(String id)
    {
        IData attributes = (IData) get("Attributes");
        Object attribute = attributes == null ? null : Values.use(attributes).get(id);
        if (attribute == null || attribute instanceof BizDocAttribute) {
            return (BizDocAttribute) attribute;
        }
        BizDocAttribute copy = new BizDocAttribute();
        copy.copyFrom((IData) attribute);
        return copy;
    }

    public IData getIData()
    {
        return this;
    }

    public void setIData(IData data)
    {
        copyFrom(data);
    }
}
