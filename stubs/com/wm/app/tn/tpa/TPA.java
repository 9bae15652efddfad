// Stand-in for the B2B add-on's class: a trading partner agreement.
package com.wm.app.tn.tpa;

import com.wm.util.Values;

/** The agreement's fields are entries of this document (senderID, receiverID, agreementID, ...). */
public class TPA extends Values
{
    public String getSenderID()
    {
        return getString("senderID");
    }

    public String getReceiverID()
    {
        return getString("receiverID");
    }

    public String getAgreementID()
    {
        return getString("agreementID");
    }
}
