// Stand-in for the B2B add-on's class: signatures and digests.
package com.wm.app.tn.mime;

import com.wm.data.IData;

public class Sign
{
    public static void createMessageDigest(IData pipeline) throws Exception
    {
        throw new UnsupportedOperationException("digests are not in this stand-in yet");
    }
}
