package com.wm.estd.common.trp;

/**
 * Raised while executing in the event of an error in the Acknowledgement
 */
public final class TRPRnifException
extends Exception {
    /**
     * Default Constructor
     */
    public TRPRnifException() {

    }

    /**
     * Constructs a TRPRnifException
     * with the specified message.
     * @param msg string  the associated Exception message.
     */
    public TRPRnifException( String msg ) {

        // The message becomes the Exception detail message that getMessage returns.
        super( msg );
    }
}
