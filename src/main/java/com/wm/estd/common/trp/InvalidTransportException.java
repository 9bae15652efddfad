/*
 * Thrown by TRP.registerTransport when the transport passed in is null.
 */
package com.wm.estd.common.trp;

public final class InvalidTransportException extends Exception {
    public InvalidTransportException() {
    }

    public InvalidTransportException(String s) {
        super(s);
    }
}
