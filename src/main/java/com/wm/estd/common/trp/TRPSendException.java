package com.wm.estd.common.trp;

/**
 * This class defines the Exception thrown when sending fails
 *
 */
public final class TRPSendException
extends Exception {
    /**
     * Default Constructor
     */
    public TRPSendException() {

    }

    /**
     * Constructs a TRPSendException.
     * with the specified message.
     * @param msg string the associated Exception message.
     */
    public TRPSendException( String msg ) {

        // The message becomes the Exception detail message that getMessage returns.
        super( msg );
    }
}
