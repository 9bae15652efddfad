/*
 * Checked exception carrying an optional detail message.
 */
package com.wm.estd.common.trp;

public final class TRPInfoException extends Exception {
    public TRPInfoException() {}
    public TRPInfoException(String s) {
        super(s);
    }
}
