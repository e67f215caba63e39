package com.dalrolor.android.callreminder.exceptions;

/**
 * Thrown if Reminder message was null or empty.
 */
public class ReminderMessageEmpty extends CrnException {

    /**
     * Chains the underlying failure as the cause of this exception.
     */
    public ReminderMessageEmpty(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ReminderMessageEmpty(String detailMessage) {
        super(detailMessage);
    }
}
