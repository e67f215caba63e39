/*
 * Drives the settings screen the way a user does and checks what each row stores and which code
 * follows the stored values. Settings is opened from Home's menu. Choosers are worked through
 * their dialog lists, and values are read back from PersistenceController only after back, or
 * after leaving without back. The stored values then feed a CrnToast, a ShowReminderTask's
 * duration, and the after-call window opened by phone-state broadcasts. A small content provider
 * stands in for the media store, so the sound chooser has entries to list.
 */
package com.dalrolor.android.callreminder;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrolor.android.callreminder.activitys.AfterCallActivity;
import com.dalrolor.android.callreminder.activitys.homescreen.HomeActivity;
import com.dalrolor.android.callreminder.activitys.settings.SettingsActivity;
import com.dalrolor.android.callreminder.displayengine.impl.DisplayEngine;
import com.dalrolor.android.callreminder.displayengine.impl.ShowReminderTask;
import com.dalrolor.android.callreminder.persistence.PersistenceController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: every settings row writes its key on back, and the code that reads the key follows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set fresh in setUp, so every test works on the application Robolectric created for it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Waits for the upgrade thread so the settings store exists before any test reads or
        // writes it.
        CrnUtils.waitForUpgraderToFinish();
    }

    @After
    public void tearDown() {
        // DisplayEngine keeps a static session; clearing it stops a session left by
        // ShowReminderTask or a call broadcast from leaking into the next test.
        ReflectionHelpers.setStaticField(DisplayEngine.class, "currentSession", null);
    }

    /** Opens Settings from Home's 3-dots menu, the way the user does. */
    private ActivityController<SettingsActivity> openSettings() {
        // Home is fully set up first, so its menu button exists and the started intent is the real
        // one.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.settings).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // Settings is built from the intent Home started, so it gets whatever extras Home puts on
        // it.
        return Robolectric.buildActivity(SettingsActivity.class, started).setup();
    }

    /** Clicks a row's button and picks the entry at index in the chooser it opens. */
    private static void choose(Activity settings, int buttonId, int index) {
        settings.findViewById(buttonId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_with_values);
        // populateItems lays out the dialog's list so getChildAt(index) returns a view; without it
        // the list has no children.
        shadowOf(list).populateItems();
        list.getChildAt(index).findViewById(R.id.title).performClick();
        // A pick must close the chooser; a dialog still showing would mean the click did not
        // register as a choice.
        assertFalse(dialog.isShowing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Map<String, String> stored() {
        // Reads the persisted values, not the screen, so only what was actually stored is checked.
        return PersistenceController.loadValuesOfSettings(app);
    }

    @Test
    public void rowsStoreOnBackAndToastAndDisplayTimeFollow() {
        SettingsActivity settings = openSettings().get();
        // Each chooser stores the index of the picked entry as a string, as the asserts below show
        // (text size 3 stores "3").
        choose(settings, R.id.text_size, 3);
        choose(settings, R.id.position, 2);
        choose(settings, R.id.display_time, 1);
        choose(settings, R.id.toast_color, 2);
        // The colour row's label comes from names_colors at the picked index.
        assertEquals(app.getResources().getStringArray(R.array.names_colors)[2], text(settings, R.id.toast_color));
        // One click on each switch; the asserts below show the stored result: auto delete and
        // share true, analytics false.
        settings.findViewById(R.id.auto_delete).performClick();
        settings.findViewById(R.id.show_share).performClick();
        settings.findViewById(R.id.allow_analytics).performClick();

        // Transparency: Cancel keeps the old percent, a drag to 40 and Ok stores 40.
        settings.findViewById(R.id.transparency).performClick();
        // Cancel must leave the row at its earlier "100%".
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals("100%", text(settings, R.id.transparency));
        settings.findViewById(R.id.transparency).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar seekBar = dialog.findViewById(R.id.transparency_seekbar);
        seekBar.setProgress(40);
        // setProgress does not end a drag, so the listener's onStopTrackingTouch is called by hand
        // to finish it at 40.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("40%", text(settings, R.id.transparency));
        // Back is the point where all rows are written; nothing reaches the store before it.
        settings.onBackPressed();

        Map<String, String> values = stored();
        assertEquals("3", values.get("text_size"));
        assertEquals("2", values.get("toast_position"));
        assertEquals("1", values.get("display_time"));
        assertEquals("2", values.get("color_for_toast"));
        // Transparency is stored as the percent itself, not as an index.
        assertEquals("40", values.get("color_transparency"));
        assertEquals("true", values.get("auto_delete_reminders"));
        assertEquals("true", values.get("show_share_btn"));
        assertEquals("false", values.get("allow_analytics"));

        // A new CrnToast reads the stored settings: position 2 gives Gravity.BOTTOM and text size
        // 3 gives 24 px.
        CrnToast toast = new CrnToast(app, "Ask about the invoice", "Work");
        assertEquals(Gravity.BOTTOM, toast.getGravity());
        assertEquals(24f, ((TextView) toast.getView().findViewById(R.id.message)).getTextSize(), 0.01f);
        GradientDrawable body = (GradientDrawable) toast.getView().findViewById(R.id.root_element).getBackground();
        // The colour at index 2 of values_colors is checked with its alpha byte forced to 0xff,
        // because transparency is applied as a separate drawable alpha.
        assertEquals(app.getResources().getIntArray(R.array.values_colors)[2] | 0xff000000, body.getColors()[0]);
        // 40 percent of 255 with integer division: 40 * 255 = 10200, divided by 100 = 102.
        assertEquals(40 * 255 / 100, body.getAlpha());

        FakeProvider.contacts();
        ShowReminderTask task = new ShowReminderTask(app, "5550100", DisplayEngine.CallType.OUTGOING, null);
        // run() is called directly on the test thread. With display time index 1 stored, the task
        // reports 10000 ms.
        task.run();
        assertEquals(10000, task.getUsersPreferredDuration());
    }

    @Test
    public void afterCallCloseTimeFollowsTheAfterCallRowAndACallEndOpensTheWindow() throws Exception {
        SettingsActivity settings = openSettings().get();
        Button close = settings.findViewById(R.id.close_after_call);
        int disabled = app.getResources().getColor(R.color.text_color_3);
        assertEquals(disabled, close.getCurrentTextColor());
        assertFalse(close.hasOnClickListeners());

        choose(settings, R.id.enable, 1);
        assertEquals(app.getResources().getColor(R.color.text_color_2), close.getCurrentTextColor());
        // Close time 2 is picked while the window is enabled. Switching to 0 disables the button
        // again, and switching to 2 must show the kept close time.
        choose(settings, R.id.close_after_call, 2);
        choose(settings, R.id.enable, 0);
        assertEquals(disabled, close.getCurrentTextColor());
        assertFalse(close.hasOnClickListeners());
        choose(settings, R.id.enable, 2);
        assertEquals(app.getResources().getStringArray(R.array.values_acw_close)[2], text(settings, R.id.close_after_call));
        settings.onBackPressed();
        assertEquals("2", stored().get("enable_after_call_window"));
        assertEquals("2", stored().get("close_after_call_window"));

        // A call rings and ends: the after-call window opens, as the stored row asks.
        FakeProvider.contacts();
        // A call-log entry for the ringing number is added before the broadcasts.
        FakeProvider.callLog().call("5550100", null, System.currentTimeMillis(), 60);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // Ringing leads to one notification posted off the main thread. Waiting for it keeps IDLE
        // from arriving before the ring has been handled.
        Background.await("background work", () -> shadowOf(notifications).size() == 1);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        Intent[] started = new Intent[1];
        // A one-element array holds the result, because the lambda can only capture effectively
        // final locals.
        Background.await("background work", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(AfterCallActivity.class.getName(), started[0].getComponent().getClassName());
        // The after-call window gets the caller's number in the extra active_phone_number.
        assertEquals("5550100", started[0].getStringExtra("active_phone_number"));
    }

    private void phoneState(String state) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // The state and incoming number are the extras a phone-state receiver reads; idling the
        // main looper delivers the broadcast to registered receivers.
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100");
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickingASoundStoresItsUriAndName() {
        // Registers Sounds under the authority "media", so queries for internal audio reach it.
        Robolectric.setupContentProvider(Sounds.class, "media");
        SettingsActivity settings = openSettings().get();
        settings.findViewById(R.id.sound).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_with_values);
        shadowOf(list).populateItems();
        // Sorted by title: "Alarm chime" (id 3), then "Beep" (id 7).
        ((RadioButton) list.getChildAt(1).findViewById(R.id.radio_button)).setChecked(true);
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Beep", text(settings, R.id.sound));
        settings.onBackPressed();
        // The stored URI is the internal audio media URI plus the chosen row's _id, 7.
        assertEquals("content://media/internal/audio/media/7", stored().get("sound_uri"));
        assertEquals("Beep", stored().get("sound_name"));
    }

    @Test
    public void leavingWithoutBackStoresNothing() {
        // The controller is kept so the activity can be taken down without calling onBackPressed.
        ActivityController<SettingsActivity> controller = openSettings();
        choose(controller.get(), R.id.text_size, 0);
        choose(controller.get(), R.id.enable, 2);
        // Pause, stop and destroy without back must store nothing; both keys keep their earlier
        // values, "1" and "0".
        controller.pause().stop().destroy();
        assertEquals("1", stored().get("text_size"));
        assertEquals("0", stored().get("enable_after_call_window"));
    }

    /** Robolectric has no media provider: this one lists two internal sounds for RingtoneManager. */
    public static class Sounds extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor uses whatever projection the caller asks for, so any set of columns is
            // answered.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only internal-audio paths get rows; any other query returns an empty cursor.
            if (uri.getPath().contains("internal")) {
                for (Object[] sound : new Object[][] {{7, "Beep"}, {3, "Alarm chime"}}) {
                    MatrixCursor.RowBuilder row = cursor.newRow();
                    for (String column : projection) {
                        // "_id" gets the number and every other column gets the title, so any
                        // title or data column reads as the name.
                        row.add(column.equals("_id") ? sound[0] : sound[1]);
                    }
                }
            }
            return cursor;
        }

        /**
         * Returning true marks the provider as loaded; the other overrides are no-op stubs that
         * write nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
