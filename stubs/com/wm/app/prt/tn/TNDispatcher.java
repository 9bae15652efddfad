// Stand-in for the B2B add-on's class: matches documents against process models.
package com.wm.app.prt.tn;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;

public class TNDispatcher
{
    /** The process model a document matched, and the roles it gives the document's partners. */
    public static class MatchResult
    {
        public ModelInfo bdi;
    }

    /** The roles of a matched process model. */
    public static class ModelInfo
    {
        private String senderRole;
        private String receiverRole;

        public String getSenderRole()
        {
            return senderRole;
        }

        public String getReceiverRole()
        {
            return receiverRole;
        }
    }

    public static MatchResult matchBizDoc(BizDocEnvelope doc, String model, boolean running)
    {
        throw new UnsupportedOperationException("process models are not in this stand-in yet");
    }

    public static void startOrJoinProcess(MatchResult match, String conversationId, IData input)
    {
        throw new UnsupportedOperationException("process models are not in this stand-in yet");
    }
}
