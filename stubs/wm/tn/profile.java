// Stand-in for the B2B add-on's services on partner profiles (folder wm.tn.profile).
package wm.tn;

import com.wm.app.tn.db.Datastore;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;
import com.wm.util.Values;

/** Partner profiles lie in the store's profiles folder (see Datastore). */
public final class profile
{
    /** partnerID → profile: the profile's fields (PartnerID, CorporationName, ...) without its Security; nothing when the partner has no profile. */
    public static void getProfileSummary(IData pipeline) throws Exception
    {
        IData stored = Datastore.read("profiles", ValuesEmulator.getString(pipeline, "partnerID"));
        if (stored == null) {
            return;
        }
        Values summary = new Values();
        IDataCursor cursor = stored.getCursor();
        while (cursor.next()) {
            if (!cursor.getKey().equals("Security")) {
                summary.add(cursor.getKey(), cursor.getValue());
            }
        }
        ValuesEmulator.put(pipeline, "profile", summary);
    }
}
