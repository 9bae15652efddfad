/*
 * Thrown by TRP.registerContentHandler when the handler passed in is null.
 */
package com.wm.estd.common.trp;

public final class InvalidContentHandlerException extends Exception {
    public InvalidContentHandlerException() {
    }

    public InvalidContentHandlerException(String s) {
        super(s);
    }
}
