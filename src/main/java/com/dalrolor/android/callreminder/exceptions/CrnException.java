/*
 * Checked base exception of the app, carrying a message and an optional cause.
 */
package com.dalrolor.android.callreminder.exceptions;

/**
 * Base class for Crn project
 */
public class CrnException extends Exception {

    public CrnException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    public CrnException(String detailMessage) {
        super(detailMessage);
    }
}
