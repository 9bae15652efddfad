/*
 * Thrown by TRP methods when given a null or empty content type.
 */
package com.wm.estd.common.trp;

public final class InvalidContentTypeException extends Exception {
    public InvalidContentTypeException() {
    }

    public InvalidContentTypeException(String s) {
        super(s);
    }
}
