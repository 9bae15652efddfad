/*
 * Static registry for content handlers and transports. Each content handler is wrapped in a
 * TRPInternalContentHandler and a TRPContentHandlerFactory and registered with the server through
 * ServerAPI; lookUp unwraps it again. Transports are kept in a local table keyed by lowercased
 * type name. init must run before any transport call because it creates that table. getTransport
 * hands out a fresh instance of the registered class on each call.
 */
package com.wm.estd.common.trp;

import com.wm.app.b2b.server.ServerAPI;
import com.wm.estd.common.util.BundleUtil;

import java.util.Hashtable;

import wm.estd.common.util;

public final class TRP {
    /**
     * Set by init, so a repeated init call keeps the existing table instead of replacing it and
     * losing registrations.
     */
    static boolean                  running;
    /**
     * Null until init runs; maps each lowercased transport type to a prototype instance.
     */
    static Hashtable                trpList;
    public static final int DEBUG_LEVEL = 6;

    public static void registerContentHandler(String contentType, TRPContentHandler ch)
            throws InvalidContentTypeException, InvalidContentHandlerException {
        if (contentType == null || contentType.length() == 0) {
            throw new InvalidContentTypeException(BundleUtil.format(util.res,
                    "ESIPRT.000020.000001", null));
        }
        if (ch == null) {
            throw new InvalidContentHandlerException(BundleUtil.format(util.res,
                    "ESIPRT.000020.000002", null));
        }
        // The wrapper carries both the type and the user's handler; the factory makes a copy of it
        // for each create call.
        TRPInternalContentHandler ipCH = new TRPInternalContentHandler(contentType, ch);
        // register with WmSB
        ServerAPI.registerContentHandler(contentType, new TRPContentHandlerFactory(ipCH));
    }

    public static void removeContentHandler(String contentType) throws InvalidContentTypeException {
        if (contentType == null || contentType.length() == 0) {
            throw new InvalidContentTypeException(BundleUtil.format(util.res,
                    "ESIPRT.000020.000001", null));
        }
        ServerAPI.removeContentHandler(contentType);
    }

    public static TRPContentHandler lookUp(String contentType) throws InvalidContentTypeException {
        if (contentType == null || contentType.length() == 0) {
            throw new InvalidContentTypeException(BundleUtil.format(util.res,
                    "ESIPRT.000020.000001", null));
        }
        // Expects the server to hold the wrapper that registerContentHandler created for this
        // type. Returns the user's handler inside it, or null when nothing is registered.
        TRPInternalContentHandler ch = (TRPInternalContentHandler) ServerAPI
                .getContentHandler(contentType);
        if (ch != null) {
            return ch.getContentHandler();
        }
        return null;
    }

    public static void registerTransport(String trpType, Transport trp)
            throws InvalidTransportTypeException, InvalidTransportException {
        if (trpType == null || trpType.length() == 0) {
            throw new InvalidTransportTypeException(BundleUtil.format(util.res,
                    "ESIPRT.000020.000003", null));
        }
        if (trp == null) {
            throw new InvalidTransportException(BundleUtil.format(util.res,
                    "ESIPRT.000020.000004", null));
        }
        // Lowercasing makes type names case-insensitive: "HTTP" and "http" share one slot, and a
        // new registration replaces the old one.
        trpList.put(trpType.toLowerCase(), trp);
    }

    public static void removeTransport(String trpType) {
        trpList.remove(trpType.toLowerCase());
    }

    public static void init() {
        if (running)
            return;

        // initialize variables
        trpList = new Hashtable();
        running = true;
    }

    /**
     * Returns a new object of the registered transport's class, built with its no-argument
     * constructor, so callers do not share state. If reflection fails, it returns the registered
     * instance itself; an unknown type gives null.
     */
    public static Transport getTransport(String trpType) {
        Transport trp = null;

        try {
            trp = (Transport) trpList.get(trpType.toLowerCase());
            if (trp == null)
                return trp;

            // instantiate
            return trp.getClass().newInstance();
        } catch (IllegalAccessException ie) {
            ie.printStackTrace();
        } catch (InstantiationException ine) {
            ine.printStackTrace();
        }

        return trp;
    }
}
