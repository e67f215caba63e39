/*
 * Checked CrnException thrown when a reminder's alarm slot is not free.
 */
package com.dalrolor.android.callreminder.exceptions;

/**
 * Thrown if alarm slot is taken
 */
public class AlarmSlotTaken extends CrnException {

    public AlarmSlotTaken(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AlarmSlotTaken(String detailMessage) {
        super(detailMessage);
    }
}
