// Stand-in for the integration server's class.
package com.wm.net.email;

import javax.mail.Message;

/**
 * What the server's e-mail listener calls on the transaction class named in its settings: create
 * on a prototype (made with the no-argument constructor) for each message, then setReply,
 * setAuthorize and setListenerKey on the result, then processMessage.
 */
public interface EmailTransactionIf
{
    EmailTransactionIf create(Message msg, String gservice, String dservice, boolean replyOnErr, String email) throws Exception;

    void setReply(boolean reply);

    void setAuthorize(boolean authorize, String user);

    void setListenerKey(String listenerKey);

    void processMessage() throws Exception;
}
