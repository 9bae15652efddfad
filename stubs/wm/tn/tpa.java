// Stand-in for the B2B add-on's services on agreements (folder wm.tn.tpa).
package wm.tn;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.db.Datastore;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

/** Agreements lie in the store's tpas folder (see Datastore); the pipeline is the agreement's fields. */
public final class tpa
{
    /** senderID, receiverID, agreementID (and the agreement's other fields) → stored as a new agreement; fails when its agreementID is taken. */
    public static void createTPA(IData pipeline) throws Exception
    {
        String id = agreementId(pipeline);
        if (Datastore.read("tpas", id) != null) {
            throw new ServiceException("Agreement " + id + " exists");
        }
        Datastore.write("tpas", id, pipeline);
    }

    /** The same fields → replace the stored agreement of that agreementID between the same partners; fails when there is none. */
    public static void updateTPA(IData pipeline) throws Exception
    {
        String id = agreementId(pipeline);
        IData stored = Datastore.read("tpas", id);
        if (stored == null || !same(stored, pipeline, "senderID") || !same(stored, pipeline, "receiverID")) {
            throw new ServiceException("Agreement " + id + " between " + ValuesEmulator.getString(pipeline, "senderID")
                + " and " + ValuesEmulator.getString(pipeline, "receiverID") + " does not exist");
        }
        Datastore.write("tpas", id, pipeline);
    }

    private static boolean same(IData a, IData b, String key)
    {
        return String.valueOf(ValuesEmulator.getString(a, key)).equals(ValuesEmulator.getString(b, key));
    }

    private static String agreementId(IData pipeline) throws ServiceException
    {
        String id = ValuesEmulator.getString(pipeline, "agreementID");
        if (id == null || ValuesEmulator.getString(pipeline, "senderID") == null
                || ValuesEmulator.getString(pipeline, "receiverID") == null) {
            throw new ServiceException("An agreement needs senderID, receiverID and agreementID");
        }
        return id;
    }
}
