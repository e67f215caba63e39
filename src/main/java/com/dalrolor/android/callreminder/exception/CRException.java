/*
 * Base checked exception holding only a message; CRInvalidArgumentEception extends it.
 */
package com.dalrolor.android.callreminder.exception;

public class CRException extends Exception
{
    public CRException(String message)
    {
        super(message);
    }

}
