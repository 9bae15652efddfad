package com.wm.estd.common.trp;

/**
 * This class defines the Exception thrown when receiving fails
 *
 */
public final class TRPReceiveException
extends Exception {
    /**
     * Default Constructor
     */
    public TRPReceiveException() {

    }

    /**
     * Constructs a TRPReceiveException.
     * with the specified message.
     * @param msg string the associated Exception message.
     */
    public TRPReceiveException( String msg ) {

        // The message becomes the Exception detail message that getMessage returns.
        super( msg );
    }
}
