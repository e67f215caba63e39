// STAND-IN for com.facebook.android.DialogError from the old Facebook Android SDK. This is not the
// real library; it is a stand-in written only from how SharingOptionsActivity and
// PostToFacebookActivity use it (they only receive it and print it).
package com.facebook.android;

/** A dialog could not be shown or completed. */
public class DialogError extends Throwable {

    private static final long serialVersionUID = 1L;

    public DialogError(String message) {
        super(message);
    }
}
