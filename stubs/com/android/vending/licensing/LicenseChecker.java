// STAND-IN for the LVL class com.android.vending.licensing.LicenseChecker. This is not the real
// library; it is a stand-in written only from how MainMenuActivity uses it. It stands in for a
// licence server that cannot be reached, so it ALWAYS refuses.
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Licence checker that always refuses. It holds no public key, contacts nothing and checks
 * nothing: {@link #checkAccess(LicenseCheckerCallback)} posts {@link
 * LicenseCheckerCallback#dontAllow()} to the main thread.
 */
public class LicenseChecker {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** The context, policy and key are not kept: nothing is ever verified. */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    /** Answers later, on the main thread, with {@code dontAllow()}. */
    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        // Posts dontAllow() whatever the policy holds, unlike LVL's LicenseChecker, which first
        // asks its Policy and may call allow() from cached data.
        mHandler.post(new Runnable() {
            public void run() {
                callback.dontAllow();
            }
        });
    }

    /** Drops any answer that has been posted but not yet delivered. */
    public synchronized void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
