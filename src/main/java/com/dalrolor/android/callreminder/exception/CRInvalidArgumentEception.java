/*
 * Checked CRException thrown when CRListAdapter or Helper gets null or empty arguments.
 */
package com.dalrolor.android.callreminder.exception;

public class CRInvalidArgumentEception extends CRException
{
    public CRInvalidArgumentEception(String aMessage)
    {
        super(aMessage);
    }
}
