/*
 * Thrown by TRP.registerTransport when the transport type is null or empty.
 */
package com.wm.estd.common.trp;

public final class InvalidTransportTypeException extends Exception {
    public InvalidTransportTypeException() {
    }

    public InvalidTransportTypeException(String s) {
        super(s);
    }
}
