/*
 * Server-side factory that returns a new content handler wrapper on each create call, built from
 * the prototype given to its constructor.
 */
package com.wm.estd.common.trp;

import com.wm.app.b2b.server.ContentHandler;
import com.wm.app.b2b.server.ContentHandlerFactory;

/*
 * Instances of subclasses of ContentHandlerFactory can be registered with the
 * ServerAPI.registerContentHandler() method.
 */

public final class TRPContentHandlerFactory extends ContentHandlerFactory {
    private ContentHandler ch = null;
    public static final int DEBUG_LEVEL = 6;

    public TRPContentHandlerFactory(ContentHandler ch) {
        this.ch = ch;
    }

    /**
     * Instantiates the prototype's class with its no-argument constructor and copies in the inner
     * handler and content type, so each wrapper is new but all share one user handler. The
     * prototype must be a TRPInternalContentHandler. Returns null if reflection fails.
     */
    public ContentHandler create() {        
        try {
            TRPInternalContentHandler iCh = (TRPInternalContentHandler) ch.getClass().newInstance();
            iCh.setContentHandler(((TRPInternalContentHandler)ch).getContentHandler());
            iCh.setContentType(ch.getContentType());
              return iCh;
        } catch (IllegalAccessException ie) {
            ie.printStackTrace();
        } catch (InstantiationException ine) {
            ine.printStackTrace();
        }

        return null;
    }
}
