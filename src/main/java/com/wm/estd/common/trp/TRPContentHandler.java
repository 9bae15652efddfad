/*
 * Abstract base for pluggable handlers: decode turns an incoming body into Values, and encode
 * writes Values out. TRP.registerContentHandler accepts instances of it, and ContentHandler_MP_REL
 * extends it.
 */
package com.wm.estd.common.trp;

import com.wm.app.b2b.server.InvokeState;
import com.wm.util.Values;
import com.wm.util.coder.InvalidDatatypeException;

import java.io.InputStream;
import java.io.OutputStream;

/*
 *  instances of ContentHandler can be registered with WmSB using the
 *  ContentHandlerFactory.
 *
 */

public abstract class TRPContentHandler {
    public abstract void encode(OutputStream out, Values dat, InvokeState state)
            throws java.io.IOException, InvalidDatatypeException;

    public abstract Values decode(InputStream in, InvokeState state)
            throws java.io.IOException, InvalidDatatypeException;
}
