package com.wm.estd.common.trp;

/**
 * Thrown by Transport.smtp when invoking the smtp service fails.
 */
public final class TRPSmtpException
extends Exception {
    /**
     * Default Constructor
     */
    public TRPSmtpException() {

    }

    /**
     * Constructs a TRPSmtpException
     * with the specified message.
     * @param msg string  the associated Exception message.
     */
    public TRPSmtpException( String msg ) {

        // The message becomes the Exception detail message that getMessage returns.
        super( msg );
    }
}
