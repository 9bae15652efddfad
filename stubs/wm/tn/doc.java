// Stand-in for the B2B add-on's services on documents (folder wm.tn.doc).
package wm.tn;

import com.wm.app.tn.db.BizDocStore;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

public final class doc
{
    /** internalId, getContent ("true": with content parts) → bizdoc, or nothing when there is no such document. */
    public static void view(IData pipeline) throws Exception
    {
        String id = ValuesEmulator.getString(pipeline, "internalId");
        BizDocEnvelope bizdoc = BizDocStore.getDocument(id, "true".equals(ValuesEmulator.getString(pipeline, "getContent")), null, null);
        if (bizdoc != null) {
            ValuesEmulator.put(pipeline, "bizdoc", bizdoc);
        }
    }
}
