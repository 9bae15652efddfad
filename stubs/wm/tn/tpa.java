// Stand-in for the B2B add-on's services on agreements (folder wm.tn.tpa).
package wm.tn;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.db.Datastore;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

/** Agreements lie in the store's tpas folder (see Datastore); the pipeline is the agreement's fields. */
public final class tpa
{
    /** senderID, receiverID, agreementID (and the agreement's other fields) → stored as a new agreement; fails when these partners have one of that agreementID. */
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
        if (Datastore.read("tpas", id) == null) {
            throw new ServiceException("Agreement " + id + " does not exist");
        }
        Datastore.write("tpas", id, pipeline);
    }

    /** senderID:receiverID:agreementID, the agreement's id in the store. */
    private static String agreementId(IData pipeline) throws ServiceException
    {
        String id = ValuesEmulator.getString(pipeline, "agreementID");
        if (id == null || ValuesEmulator.getString(pipeline, "senderID") == null
                || ValuesEmulator.getString(pipeline, "receiverID") == null) {
            throw new ServiceException("An agreement needs senderID, receiverID and agreementID");
        }
        return ValuesEmulator.getString(pipeline, "senderID") + ":" + ValuesEmulator.getString(pipeline, "receiverID") + ":" + id;
    }
}
