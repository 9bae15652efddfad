package com.wm.estd.common.trp;

/**
 * This class defines the Exception thrown when validation fails
 *
 */
public final class TRPValidationException
extends Exception {
    /**
     * Default Constructor
     */
    public TRPValidationException() {

    }

    /**
     * Constructs a TRPValidationException.
     * with the specified message.
     * @param msg string the associated Exception message.
     */
    public TRPValidationException( String msg ) {

        // The message becomes the Exception detail message that getMessage returns.
        super( msg );
    }
}
