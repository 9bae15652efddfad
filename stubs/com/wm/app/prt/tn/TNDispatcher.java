// Stand-in for the B2B add-on's class: matches documents against process models.
package com.wm.app.prt.tn;

import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;
import com.wm.util.coder.IDataCodable;
import java.util.Arrays;

/** Process models and running processes lie in the store's models and processes folders (see Datastore). */
public class TNDispatcher
{
    /** The process model a document matched, and the roles it gives the document's partners. */
    public static class MatchResult implements IDataCodable
    {
        public ModelInfo bdi;
        private String docId;

        public IData getIData()
        {
            return new Values(new Object[][] {{"ModelName", bdi.modelName}, {"SenderRole", bdi.senderRole},
                {"ReceiverRole", bdi.receiverRole}, {"DocID", docId}});
        }

        public void setIData(IData data)
        {
            Values v = Values.use(data);
            bdi = new ModelInfo(v.getString("ModelName"), v.getString("SenderRole"), v.getString("ReceiverRole"));
            docId = v.getString("DocID");
        }
    }

    /** The roles of a matched process model. */
    public static class ModelInfo
    {
        private final String modelName;
        private final String senderRole;
        private final String receiverRole;

        ModelInfo(String modelName, String senderRole, String receiverRole)
        {
            this.modelName = modelName;
            this.senderRole = senderRole;
            this.receiverRole = receiverRole;
        }

        public String getSenderRole()
        {
            return senderRole;
        }

        public String getReceiverRole()
        {
            return receiverRole;
        }
    }

    /**
     * The first process model (by name) whose Match fields the document carries, or null. model names
     * the one model to try (null: all); enabledOnly skips models whose Enabled is "false".
     */
    public static MatchResult matchBizDoc(BizDocEnvelope doc, String model, boolean enabledOnly) throws Exception
    {
        for (IData item : Datastore.readAll("models")) {
            Values m = Values.use(item);
            if ((model != null && !model.equals(m.getString("ModelName")))
                    || (enabledOnly && "false".equals(m.getString("Enabled")))) {
                continue;
            }
            boolean matches = true;
            IData match = (IData) m.get("Match");
            IDataCursor cursor = match == null ? null : match.getCursor();
            while (matches && cursor != null && cursor.next()) {
                matches = cursor.getValue() != null && cursor.getValue().equals(doc.get(cursor.getKey()));
            }
            if (matches) {
                MatchResult result = new MatchResult();
                result.bdi = new ModelInfo(m.getString("ModelName"), m.getString("SenderRole"), m.getString("ReceiverRole"));
                result.docId = doc.getInternalId();
                return result;
            }
        }
        return null;
    }

    /**
     * Starts a process of the matched model for the conversation, or adds the document to the
     * conversation's running process. Gives the process (ConversationID, ModelName, DocIDs). The
     * input is not used here.
     */
    public static IData startOrJoinProcess(MatchResult match, String conversationId, IData input) throws Exception
    {
        if (match == null || conversationId == null) {
            throw new IllegalArgumentException("A match result and a conversation id are required");
        }
        Values process = Values.use(Datastore.read("processes", conversationId));
        if (process == null) {
            process = new Values(new Object[][] {{"ConversationID", conversationId}, {"ModelName", match.bdi.modelName},
                {"DocIDs", new String[] {match.docId}}});
        } else {
            String[] ids = (String[]) process.get("DocIDs");
            ids = Arrays.copyOf(ids, ids.length + 1);
            ids[ids.length - 1] = match.docId;
            process.put("DocIDs", ids);
        }
        Datastore.write("processes", conversationId, process);
        return process;
    }
}
