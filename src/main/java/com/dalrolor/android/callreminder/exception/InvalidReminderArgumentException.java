/*
 * Checked exception that the Reminder factories throw for an unknown type, an invalid contact or a
 * null message.
 */
package com.dalrolor.android.callreminder.exception;

public class InvalidReminderArgumentException extends Exception
{
    public InvalidReminderArgumentException(String aMessage)
    {
        super(aMessage);
    }
}
