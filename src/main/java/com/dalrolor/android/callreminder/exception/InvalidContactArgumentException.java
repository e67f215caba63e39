/*
 * Checked exception thrown by Contact.createNewContact for a null or empty name or an invalid id.
 */
package com.dalrolor.android.callreminder.exception;

public class InvalidContactArgumentException extends Exception
{
    public InvalidContactArgumentException(String aMessage)
    {
        super(aMessage);
    }
}
