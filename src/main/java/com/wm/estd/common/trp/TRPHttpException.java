/*
 * Checked exception carrying an optional detail message.
 */
package com.wm.estd.common.trp;

public final class TRPHttpException extends Exception {
    public TRPHttpException() {
    }

    public TRPHttpException(String s) {
        super(s);
    }
}
