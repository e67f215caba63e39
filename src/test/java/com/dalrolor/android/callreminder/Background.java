/*
 * Gives tests a polling wait for work the app does on other threads. Each pass runs pending
 * main-looper tasks so results posted back to the main thread land, then tests the condition,
 * sleeping 50 ms between passes.
 */
package com.dalrolor.android.callreminder;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waits for the app's background threads in tests. */
public final class Background {

    /** Polls, idling the main looper, until the background threads have done their part. */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after a failed condition, so a condition that is
            // already true still returns after ten seconds.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt during the sleep fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
