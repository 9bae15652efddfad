package wm.estd.common;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.prt.tn.TNDispatcher;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.trp.ContentHandler_MP_REL;
import com.wm.estd.common.trp.IPException;
import com.wm.estd.common.trp.TRP;

public final class cm
{
	static final cm _instance = new cm();

	static cm _newInstance()
	{
		return new cm();
	}

	static cm _cast(Object obj)
	{
		return (cm) obj;
	}

	/**
	 * Called by util:init on package startup: registers the package's multipart/related content
	 * handler.
	 */
	public static final void init(IData in)
	throws ServiceException {
		try {
			TRP.registerContentHandler("multipart/related", new ContentHandler_MP_REL());
		} catch (Throwable e) {
			throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[]{"wm.estd.common.cm:init"}, e);
		}
	}

	/**
	 * Called by util:shutdown on package shutdown: removes the multipart/related content handler.
	 */
	public static final void shutdown(IData in)
	throws ServiceException {
		try {
			TRP.removeContentHandler("multipart/related");
		} catch (Throwable e) {
			throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[]{"wm.estd.common.cm:shutdown"}, e);
		}
	}
	
	/**
     * Matches the BizDoc and builds a conversation ID for it.
     *
     * @param bizdoc     BizDocEnvelope The current BizDoc.
     * @param direction  String      The direction to assume ("INBOUND" or "OUTBOUND").
     * @param finID      String      The ID appended to the conversation ID.
     * @out   matchResult TNDispatcher.MatchResult The result of matching the BizDoc.
     * @out   convID     String      The conversation ID.
     */
        public static final void getConversationScript(IData in)
        throws ServiceException {
               try {
                       // Get the current doc's IDF
                       BizDocEnvelope env = (BizDocEnvelope) ValuesEmulator.get(in, "bizdoc");
                       if (env == null) {
                               throw IPException.fromResource(util.res, "ESIPRT.000000.000003", new String[] { "bizdoc" }, null);
                       }
                       
                       //Get direction (INBOUND or OUTBOUND)
                       String direction = (String) ValuesEmulator.get(in, "direction");
                       if (direction == null) {
                               throw IPException.fromResource(util.res, "ESIPRT.000000.000034", null, null);
                       }
                       
                       //Get the uid
                       String uid = ValuesEmulator.getString(in, "finID");
                       
                       //Match the BizDoc
                       TNDispatcher.MatchResult match = TNDispatcher.matchBizDoc(env, (String) null, true);
                       // When no match is found, the service returns without setting matchResult
                       // or convID.
                       if (match == null) {
                               return;
                       }
                       ValuesEmulator.put(in, "matchResult", match);
                                              
					    String sid = env.getOriginalSenderId();
						String rid = env.getOriginalReceiverId();
						String sRole = match.bdi.getSenderRole();
						String rRole = match.bdi.getReceiverRole();
						
						//If direction is OUTBOUND the original sender is used,
						//otherwise the original receiver
						String convID = "";
						// Any value other than exactly "OUTBOUND", including "outbound", uses the
						// original receiver. For example, sender "S1" with finID "42" gives
						// "S1-42".
						if (direction.equals("OUTBOUND")) {
				           //Build the conversation ID
						   convID = sid + "-" + uid;
						} else {
						   convID = rid + "-" + uid;
						}						
						//Set the output						
						ValuesEmulator.put(in, "convID", convID);
						
               } catch (Throwable e) {
                       // Every failure, including the input checks above, is rewrapped with the
                       // service name.
                       throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[]{"wm.ip.cm:getConversationScript"}, e);
               }
       }

        public static final void startConversation(IData in)
        throws ServiceException {
               try {
                       // This expects the matchResult put into the pipeline by
                       // getConversationScript.
                       TNDispatcher.MatchResult match = (TNDispatcher.MatchResult) ValuesEmulator.get(in, "matchResult");
                       String cid = ValuesEmulator.getString(in, "cid");
                       TNDispatcher.startOrJoinProcess(match, cid, null);
               } catch (Throwable e) {
                       throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[]{"wm.ip.cm:startConversation"}, e);
               }
       }

        public static final void getConversationID(IData in)
        throws ServiceException {
               try {
                       BizDocEnvelope env = (BizDocEnvelope) ValuesEmulator.get(in, "bizdoc");
                       if (env == null) {
                               throw IPException.fromResource(util.res, "ESIPRT.000000.000003", new String[] { "bizdoc" }, null);
                       }

                       String cid = ValuesEmulator.getString(in, "cid");
                       if (cid == null) {
                               throw IPException.fromResource(util.res, "ESIPRT.000000.000003", new String[] { "cid" }, null);
                       }

                       //Build the conversation ID from the original receiver
                       String rid = env.getOriginalReceiverId();
                       // Unlike getConversationScript, this always uses the original receiver. For
                       // example, receiver "R9" with cid "C1" gives "R9-C1".
                       String convID = rid + "-" + cid;
                       ValuesEmulator.put(in, "convID", convID);
               } catch (Throwable e) {
                       throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[]{"wm.ip.cm:getConversationID"}, e);
               }
       }
	       
}
