// Stand-in for the B2B add-on's class: a document type recognised by its XML root.
package com.wm.app.tn.doc;

import com.wm.data.IData;

public class XMLDocType extends BizDocType
{
    /** The root element (or doctype) that documents of this type carry. */
    public void setDocType(String docType)
    {
        put("DocType", docType);
    }

    /** Pipeline values a document of this type must carry to match it. */
    public void setPipelineMatchIData(IData match)
    {
        put("PipelineMatch", match);
    }
}
