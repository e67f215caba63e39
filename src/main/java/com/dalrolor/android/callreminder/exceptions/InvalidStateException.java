/*
 * Checked CrnException that carries only a message.
 */
package com.dalrolor.android.callreminder.exceptions;

public class InvalidStateException extends CrnException {

    public InvalidStateException(String detailMessage) {
        super(detailMessage);
    }
}
