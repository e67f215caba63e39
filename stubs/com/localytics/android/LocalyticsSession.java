// STAND-IN for the Localytics analytics client com.localytics.android.LocalyticsSession. This is not
// the real library; it is a stand-in written only from how CallReminderApplication and
// MainMenuActivity use it. It sends nothing anywhere.
package com.localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Analytics session that sends nothing. It only logs, at debug level, what it would have done.
 */
public class LocalyticsSession {

    private static final String TAG = "LocalyticsStandIn";

    private boolean mOpen;

    /** The context and app key are not used: there is no service to talk to. */
    public LocalyticsSession(Context context, String appKey) {
    }

    public synchronized void open() {
        mOpen = true;
        Log.d(TAG, "open (nothing is sent)");
    }

    public synchronized void close() {
        mOpen = false;
        Log.d(TAG, "close (nothing is sent)");
    }

    public synchronized void upload() {
        // Only logs; the Localytics client sends its stored session data to its servers here.
        Log.d(TAG, "upload (nothing is sent)");
    }

    public synchronized void tagEvent(String event, Map<String, String> attributes) {
        Log.d(TAG, "would tag event '" + event + "' " + attributes
                + (mOpen ? "" : " (session not open)"));
    }
}
