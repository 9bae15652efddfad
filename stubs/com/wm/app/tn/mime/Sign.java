// Stand-in for the B2B add-on's class: signatures and digests.
package com.wm.app.tn.mime;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Sign
{
    /**
     * Puts digest, the message digest (bytes) of data (bytes, or a string taken as UTF-8), made with
     * algorithm (default SHA-1), into the pipeline.
     */
    public static void createMessageDigest(IData pipeline) throws Exception
    {
        Object data = ValuesEmulator.get(pipeline, "data");
        if (data == null) {
            throw new IllegalArgumentException("data is null");
        }
        String algorithm = ValuesEmulator.getString(pipeline, "algorithm");
        MessageDigest digest = MessageDigest.getInstance(algorithm == null ? "SHA-1" : algorithm);
        byte[] bytes = data instanceof byte[] ? (byte[]) data : data.toString().getBytes(StandardCharsets.UTF_8);
        ValuesEmulator.put(pipeline, "digest", digest.digest(bytes));
    }
}
