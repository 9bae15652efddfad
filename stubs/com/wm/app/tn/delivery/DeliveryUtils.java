// Stand-in for the B2B add-on's class: delivery helpers.
package com.wm.app.tn.delivery;

import com.wm.data.IData;

public class DeliveryUtils
{
    public static boolean getCertificateInfo(IData pipeline, String partnerId) throws DeliveryException
    {
        throw new UnsupportedOperationException("partner certificates are not in this stand-in yet");
    }

    public static void setKeyAndChain(IData pipeline) throws DeliveryException
    {
        throw new UnsupportedOperationException("partner certificates are not in this stand-in yet");
    }
}
