// Stand-in for the B2B add-on's class: an attribute that document types extract.
package com.wm.app.tn.doc;

import com.wm.util.Values;

/** The attribute's fields are entries of this document (AttributeID, AttributeName, AttributeType). */
public class BizDocAttribute extends Values
{
    public String getId()
    {
        return getString("AttributeID");
    }

    public String getName()
    {
        return getString("AttributeName");
    }
}
