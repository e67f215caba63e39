// STAND-IN for com.facebook.android.Facebook from the old Facebook Android SDK. This is not the real
// library; it is a stand-in written only from how SharingOptionsActivity and PostToFacebookActivity
// use it. It talks to no server: sign-in completes at once with a locally made-up token, and a
// post "succeeds" with an id derived from the parameters it was given.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Session holder for sign-in and posting. */
public class Facebook {

    /** How long a made-up session lasts. */
    private static final long SESSION_LENGTH_MS = 60L * 60L * 1000L;

    private final String mAppId;
    private String mAccessToken = null;
    /** Expiry in epoch milliseconds; 0 means it never expires. */
    private long mAccessExpires = 0;

    public Facebook(String appId) {
        mAppId = appId;
    }

    /**
     * Signs in at once: makes up a token from the app id and the current time (clearly not a real
     * token), sets it with an expiry one hour from now, and calls {@code listener.onComplete} with
     * them under "access_token" and "expires_in" (seconds).
     */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        // Completes synchronously, unlike the SDK, which opens the Facebook app or a login web
        // dialog and reports back later through authorizeCallback or that dialog.
        long now = System.currentTimeMillis();
        setAccessToken("stand-in-token-" + mAppId + "-" + now);
        setAccessExpires(now + SESSION_LENGTH_MS);
        Bundle values = new Bundle();
        values.putString("access_token", mAccessToken);
        values.putString("expires_in", String.valueOf(SESSION_LENGTH_MS / 1000L));
        listener.onComplete(values);
    }

    /** Nothing to do: {@link #authorize} has already completed. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Answers a dialog request from its parameters, at once. No parameters: {@code onCancel()}.
     * No valid session: {@code onFacebookError}. Otherwise {@code onComplete} with a "post_id"
     * derived from the action and the parameters.
     */
    @SuppressWarnings("deprecation")
    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        // Answers at once with no UI, unlike the SDK, which shows a web dialog and calls the
        // listener only when the user finishes or cancels it.
        if (parameters == null || parameters.isEmpty()) {
            listener.onCancel();
            return;
        }
        if (!isSessionValid()) {
            listener.onFacebookError(new FacebookError("stand-in: no valid session for " + action));
            return;
        }
        List<String> keys = new ArrayList<String>(parameters.keySet());
        Collections.sort(keys);
        StringBuilder content = new StringBuilder(String.valueOf(action));
        for (String key : keys) {
            content.append('\n').append(key).append('=').append(parameters.get(key));
        }
        Bundle values = new Bundle();
        values.putString("post_id",
                "post_" + Integer.toHexString(content.toString().hashCode()));
        listener.onComplete(values);
    }

    /** True when a token is set and the expiry, if any, is still in the future. */
    public boolean isSessionValid() {
        return mAccessToken != null
                && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public long getAccessExpires() {
        return mAccessExpires;
    }

    public void setAccessExpires(long time) {
        mAccessExpires = time;
    }

    /** Receives the outcome of {@link Facebook#authorize} and {@link Facebook#dialog}. */
    public static interface DialogListener {

        public void onComplete(Bundle values);

        public void onFacebookError(FacebookError e);

        public void onError(DialogError e);

        public void onCancel();
    }
}
