/*
 * Tests the feedback form against a local HTTP server and the refer-a-friend screen. Each screen
 * is reached as a user would: build Home, click a menu entry, catch the started intent and build
 * the screen from it. Sending feedback finishes in the background, so send waits for the
 * shown-toast count to grow before reading the latest toast. Each server is stopped in a finally
 * block, so the fixed port is free for the next test.
 */
package com.dalrolor.android.callreminder;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;

import com.dalrolor.android.callreminder.activitys.FeedbackActivity;
import com.dalrolor.android.callreminder.activitys.SharingOptionsActivity;
import com.dalrolor.android.callreminder.activitys.homescreen.HomeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import feedbackserver.FeedbackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 and 17: feedback over HTTP to the stand-in server; refer a friend by Facebook and SMS. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndReferTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Waits for the upgrader on every test before any screen is built.
        CrnUtils.waitForUpgraderToFinish();
    }

    /** Opens a screen from Home's 3-dots menu entry with the given id. */
    private <T extends Activity> T openFromHome(int entryId, Class<T> screen) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(entryId).performClick();
        // Read from the application's shadow rather than Home's.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Fills the form and presses Send; returns the text of the toast it shows. */
    private static String send(FeedbackActivity screen, String email, String message) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.message)).setText(message);
        // Taken before the click so an older toast is never mistaken for this send's result.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.send).performClick();
        // Blocks until at least one more toast has been shown than before the click.
        Background.await("background work", () -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void feedbackReachesTheServerOnlyWhenValid() throws Exception {
        // Listens on the port the app posts feedback to.
        FeedbackServer server = FeedbackServer.start(FeedbackServer.PORT);
        try {
            // received() may already hold forms from earlier runs, so this count is the offset of
            // the form this test sends.
            int before = FeedbackServer.received().size();
            FeedbackActivity screen = openFromHome(R.id.feedback, FeedbackActivity.class);
            // A malformed address is refused with its own toast before anything is sent.
            assertEquals(app.getString(R.string.invalid_email), send(screen, "ana@", "The widget is great"));
            // A whitespace-only message is refused the same way, and the screen stays open.
            assertEquals(app.getString(R.string.invalid_feedback_message), send(screen, "ana@example.com", "   "));
            assertFalse(screen.isFinishing());

            // The spaces around the address are trimmed before posting, as the stored form shows.
            assertEquals(app.getString(R.string.feedback_sent), send(screen, " ana@example.com ", "The widget is great"));
            assertTrue(screen.isFinishing());
            List<Map<String, String>> received = FeedbackServer.received();
            assertEquals(before + 1, received.size());
            Map<String, String> form = received.get(before);
            assertEquals("ana@example.com", form.get("email"));
            assertEquals("The widget is great", form.get("message"));
            // Besides the two typed fields the form carries the device name and a platform line,
            // e.g. "REL -- 28 CRN Version: " followed by the app version string.
            assertEquals(Build.DEVICE, form.get("device"));
            assertEquals(Build.VERSION.CODENAME + " -- " + Build.VERSION.SDK_INT + " CRN Version: "
                    + app.getString(R.string.app_version), form.get("platform"));
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void feedbackWithTheServerDownOrFailingShowsTheFailureAndStays() throws Exception {
        FeedbackActivity screen = openFromHome(R.id.feedback, FeedbackActivity.class);
        // Nothing listens on the port yet, so the send fails and the screen stays open.
        assertEquals(app.getString(R.string.feedback_not_sent), send(screen, "ana@example.com", "Hello"));
        assertFalse(screen.isFinishing());

        // Binds loopback on the same port and path, and answers every request with status 500 and
        // no body (length -1).
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), FeedbackServer.PORT), 0);
        failing.createContext(FeedbackServer.PATH, exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            assertEquals(app.getString(R.string.feedback_not_sent), send(screen, "ana@example.com", "Hello"));
            assertFalse(screen.isFinishing());
        } finally {
            // Delay 0 stops the server at once.
            failing.stop(0);
        }
    }

    @Test
    public void referBySmsAndByFacebook() {
        SharingOptionsActivity screen = openFromHome(R.id.refer, SharingOptionsActivity.class);
        // The SMS button starts ACTION_SENDTO on a bare "sms:" URI, with the message under the
        // "sms_body" extra.
        screen.findViewById(R.id.btn_social_sms).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("sms:"), sms.getData());
        assertEquals(app.getString(R.string.refer_a_friend_message), sms.getStringExtra("sms_body"));

        screen.findViewById(R.id.btn_social_facebook).performClick();
        // getPreferences is the activity's own preference file; after the social button it must
        // hold a token and an expiry later than now.
        SharedPreferences prefs = screen.getPreferences(Activity.MODE_PRIVATE);
        assertNotNull(prefs.getString("access_token", null));
        assertTrue(prefs.getLong("access_expires", 0) > System.currentTimeMillis());
        assertEquals(app.getString(R.string.facebook_message_post), ShadowToast.getTextOfLatestToast());
        // A successful post shows its toast and closes the screen.
        assertTrue(screen.isFinishing());
    }
}
