// STAND-IN for com.facebook.android.FacebookError from the old Facebook Android SDK. This is not the
// real library; it is a stand-in written only from how SharingOptionsActivity and
// PostToFacebookActivity use it (they only receive it and print it).
package com.facebook.android;

/** The (stand-in) service refused a request. */
public class FacebookError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookError(String message) {
        super(message);
    }
}
