/*
 * Exercises the app's call handling by broadcasting phone-state and outgoing-call intents into the
 * running application, then watching what comes out. It checks toasts, the notification under a
 * fixed id, reminder status changes in storage, alarms and the after-call window intent. Because
 * the app reacts on background threads, most checks go through Background.await. A few negative
 * checks sleep a fixed time instead, since nothing signals that no change will come. Reminders are
 * stored through the same persistence layer the app reads. The After hook clears the display
 * session so one test's toast loop does not run into the next.
 */
package com.dalrolor.android.callreminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrolor.android.callreminder.activitys.AfterCallActivity;
import com.dalrolor.android.callreminder.activitys.editorscreen.EditorActivity;
import com.dalrolor.android.callreminder.displayengine.impl.DisplayEngine;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.pojo.Category;
import com.dalrolor.android.callreminder.pojo.CrnReminder;
import com.dalrolor.android.callreminder.pojo.CrnReminder.Status;
import com.dalrolor.android.callreminder.pojo.CrnReminder.Type;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7-9: a call starts (toasts, notification), ends (deactivation, after-call window), and the window's buttons. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    /**
     * notification() looks up only this id, so every wait for a notification depends on the app
     * posting under it.
     */
    private static final int NOTIFICATION_ID = 21011988;
    /**
     * Ann's number in international form; the tests also ring with spaced and national spellings
     * to show those still match contact 7.
     */
    private static final String ANN = "+49 151 1234567";

    private Application app;
    private FakeProvider callLog;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CrnUtils.waitForUpgraderToFinish();
        // Bob (id 8) exists so that a reminder for another contact can be shown to stay out of
        // Ann's call.
        FakeProvider.contacts().contact(7, "Ann", ANN).contact(8, "Bob", "+49 30 9876543");
        callLog = FakeProvider.callLog();
    }

    @After
    public void endSession() throws Exception {
        // currentSession is static and so outlives a single test; it is read by reflection.
        Field f = DisplayEngine.class.getDeclaredField("currentSession");
        f.setAccessible(true);
        Object session = f.get(null);
        if (session != null) { // ends the toast loop of a session the test left running
            // forceStop is looked up on the session object's own class by name, since the field
            // value is only seen as Object here.
            Method forceStop = session.getClass().getDeclaredMethod("forceStop");
            forceStop.setAccessible(true);
            forceStop.invoke(session);
        }
        // Cleared even after forceStop, so the next test always starts with no session.
        f.set(null, null);
    }

    @Test
    public void ringingShowsTheContactsRemindersAndIdleDeactivatesAllButAlwaysActive() throws Exception {
        // stored first, so it is handled before the reminder the test waits for
        CrnReminder always = reminder(Type.WITH_CONTACT, 7, "", Status.ALWAYS_ACTIVE, "Ask about Tom", 0);
        CrnReminder active = reminder(Type.WITH_CONTACT, 7, "", Status.ACTIVE, "Bring the book", 0);
        CrnReminder bobs = reminder(Type.WITH_CONTACT, 8, "", Status.ACTIVE, "Bob's note", 0);
        // The log entry uses the national spelling while the ring below uses a spaced one; both
        // must match Ann.
        callLog.call("01511234567", "Ann", System.currentTimeMillis(), 30);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0151 1234567");
        Background.await("toast and notification", () -> ShadowToast.getLatestToast() != null && notification() != null);
        String shown = text(ShadowToast.getLatestToast(), R.id.message);
        // Both of Ann's reminders, active and always active, appear in one toast; Bob's does not.
        assertTrue(shown, shown.contains("Bring the book") && shown.contains("Ask about Tom"));
        assertFalse(shown, shown.contains("Bob's note"));
        assertEquals(2, notification().actions.length);

        // IDLE ends the call: Ann's ACTIVE reminder turns INACTIVE, the ALWAYS_ACTIVE one and
        // Bob's stay as they were.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        Background.await("deactivation and no notification", () -> stored(active).getStatus() == Status.INACTIVE && notification() == null);
        assertEquals(Status.ALWAYS_ACTIVE, stored(always).getStatus());
        assertEquals(Status.ACTIVE, stored(bobs).getStatus());

        // switched on again; a ring with a hidden number starts no session, and its IDLE leaves it on
        CrnReminder again = stored(active);
        again.setStatus(true);
        PersistenceController.updateReminder(app, again);
        // The incoming-number extra is left out here, standing for a hidden caller.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Nothing signals that no change will happen, so the test sleeps before checking the
        // status stayed ACTIVE.
        Thread.sleep(1000);
        assertEquals(Status.ACTIVE, stored(active).getStatus());
    }

    @Test
    public void outgoingCallShowsRemindersOfTheNumberOnlyAndAShortCallDeactivatesNothing() throws Exception {
        PersistenceController.addNewCategory(app, new Category("Work"));
        // Index 1 relies on the new category following the default one the list starts with.
        int work = PersistenceController.getCategories(app).get(1).getId();
        CrnReminder rem = store(new CrnReminder.Builder().setType(Type.WITH_UNKNOWN_CONTACT).setNameOrPhone("030 1112223")
                .setStatus(Status.ACTIVE).setMessage("Invoice 42").setCategory(work));

        // A number with no reminders: a notification appears, but no toast.
        outgoingCall("+49 40 5550000");
        Background.await("notification", () -> notification() != null);
        // Sleep and idle give a late toast its chance, so the null check cannot pass merely
        // because it ran too early.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no reminders, no toast", ShadowToast.getLatestToast());
        // With no reminder, the notification's editor intent carries the dialled number.
        assertEquals("+49 40 5550000", notifiedEditor().getStringExtra("PHONE_NUMBER"));

        // 0301112223 matches the stored "030 1112223" despite the spacing. Once a reminder
        // matches, the editor intent carries REMINDER_ID instead.
        outgoingCall("0301112223");
        Background.await("toast and notification", () -> ShadowToast.getLatestToast() != null && notifiedEditor().hasExtra("REMINDER_ID"));
        assertEquals("Invoice 42", text(ShadowToast.getLatestToast(), R.id.message));
        // The toast title shows the reminder's category name.
        assertEquals("Work", text(ShadowToast.getLatestToast(), R.id.title));
        assertEquals(rem.getId(), notifiedEditor().getLongExtra("REMINDER_ID", -1));

        callLog.call("0301112223", null, System.currentTimeMillis(), 1); // under the 2 s minimum
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        Thread.sleep(7000); // the task retries the call log for about 5 s
        // A call under the minimum length leaves the reminder ACTIVE.
        assertEquals(Status.ACTIVE, stored(rem).getStatus());
    }

    @Test
    public void afterCallWindowOpensWithNumberAndIdsAndItsSnoozeAndDeleteAct() {
        // Settings are written as strings through the same store the app reads.
        settings("enable_after_call_window", "2", "close_after_call_window", "2");
        long alarm = System.currentTimeMillis() + 3600 * 1000;
        CrnReminder active = reminder(Type.WITH_CONTACT, 7, "", Status.ACTIVE, "Bring the book", 0);
        CrnReminder always = reminder(Type.WITH_CONTACT, 7, "", Status.ALWAYS_ACTIVE, "Ask about Tom", alarm);
        callLog.call(ANN, "Ann", System.currentTimeMillis(), 10);

        Intent acw = callAndHangUp();
        assertEquals(ANN, acw.getStringExtra("active_phone_number"));
        // Ids are joined each with a trailing ';' in storage order, e.g. "3;4;".
        assertEquals(active.getId() + ";" + always.getId() + ";", acw.getStringExtra("active_reminders_ids"));
        Background.await("deactivation", () -> stored(active).getStatus() == Status.INACTIVE);

        Activity window = Robolectric.buildActivity(AfterCallActivity.class, acw).setup().get();
        View snooze = window.findViewById(R.id.snooze_button);
        assertEquals(View.VISIBLE, snooze.getVisibility());
        snooze.performClick();
        // Snooze moves only the reminder that has an alarm (the always-active one), by 10 minutes:
        // alarm + 600000 ms. The scheduled alarm moves with it.
        assertEquals(alarm + 10 * 60 * 1000, stored(always).getAlarmTime());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(alarm + 10 * 60 * 1000, alarms.getNextScheduledAlarm().triggerAtTime);
        assertTrue(window.isFinishing());

        // A second window is built from the same intent; its delete removes both listed reminders
        // and cancels the alarm.
        window = Robolectric.buildActivity(AfterCallActivity.class, acw).setup().get();
        window.findViewById(R.id.delete_reminder).performClick();
        assertTrue(PersistenceController.getAllReminders(app).isEmpty());
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(app.getString(R.string.reminder_deleted), text(ShadowToast.getLatestToast(), R.id.message));
    }

    @Test
    public void afterCallWindowWorksWhenAutoDeleteRemovedTheShownReminders() {
        // With auto-delete on, the hung-up call removes the reminder and cancels its alarm before
        // the window opens.
        settings("enable_after_call_window", "2", "close_after_call_window", "2", "auto_delete_reminders", "true");
        CrnReminder rem = reminder(Type.WITH_CONTACT, 7, "", Status.ACTIVE, "Bring the book",
                System.currentTimeMillis() + 3600 * 1000);
        callLog.call(ANN, "Ann", System.currentTimeMillis(), 10);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Storing a reminder with an alarm time schedules that alarm; the await below shows it
        // being cancelled.
        assertNotNull(alarms.getNextScheduledAlarm());

        Intent acw = callAndHangUp();
        Background.await("auto-delete with its alarm", () -> stored(rem) == null && alarms.getNextScheduledAlarm() == null);

        Activity window = Robolectric.buildActivity(AfterCallActivity.class, acw).setup().get();
        // The shown reminders are gone, so snooze is hidden, yet the calendar button still works.
        assertEquals(View.GONE, window.findViewById(R.id.snooze_button).getVisibility());
        window.findViewById(R.id.add_to_calendar).performClick();
        Intent calendar = shadowOf(window).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Call Reminder Notes for: Ann ", calendar.getStringExtra("title"));
        // No reminder remains, so the calendar entry's description is empty.
        assertEquals("", calendar.getStringExtra("description"));
    }

    @Test
    public void autoDeleteKeepsTheAlwaysActiveReminders() {
        settings("enable_after_call_window", "2", "close_after_call_window", "2", "auto_delete_reminders", "true");
        CrnReminder always = reminder(Type.WITH_CONTACT, 7, "", Status.ALWAYS_ACTIVE, "Ask about Tom", 0);
        CrnReminder active = reminder(Type.WITH_CONTACT, 7, "", Status.ACTIVE, "Bring the book", 0);
        // A 95 s call, well over the minimum, still leaves the ALWAYS_ACTIVE reminder in place
        // while the ACTIVE one is deleted.
        callLog.call(ANN, "Ann", System.currentTimeMillis(), 95);

        callAndHangUp();
        Background.await("auto-delete", () -> stored(active) == null);
        assertEquals(Status.ALWAYS_ACTIVE, stored(always).getStatus());
    }

    @Test
    public void openAfterCallWindowShowsTheNextCallWhenItEnds() {
        settings("enable_after_call_window", "2", "close_after_call_window", "2");
        CrnReminder rem = reminder(Type.WITH_CONTACT, 7, "", Status.ACTIVE, "Bring the book", 0);
        callLog.call(ANN, "Ann", System.currentTimeMillis(), 95);
        ActivityController<AfterCallActivity> window = Robolectric.buildActivity(AfterCallActivity.class, callAndHangUp()).setup();
        Background.await("deactivation", () -> stored(rem).getStatus() == Status.INACTIVE);

        String unknown = "+44 20 7946 0000";
        callLog.call(unknown, null, System.currentTimeMillis(), 40);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, unknown);
        // newIntent hands the next call's after-call intent to the window already open, so its
        // buttons must then act on the unknown number.
        window.newIntent(hangUp());
        window.get().findViewById(R.id.add_new_contact).performClick();
        assertEquals("tel:" + unknown, shadowOf(window.get()).getNextStartedActivity().getDataString());
        // The unknown number has no reminders, so delete removes nothing, and Ann's reminder from
        // the earlier call survives.
        window.get().findViewById(R.id.delete_reminder).performClick();
        assertNotNull(stored(rem));
        assertEquals(app.getString(R.string.no_reminders_to_delete), text(ShadowToast.getLatestToast(), R.id.message));
    }

    @Test
    public void editorFromTheNotificationKeepsTheReminderUntilItsSaveIsAccepted() {
        long alarm = System.currentTimeMillis() + 3600 * 1000;
        CrnReminder rem = reminder(Type.WITH_CONTACT, 7, "Ann", Status.ACTIVE, "Bring the book", alarm);
        outgoingCall(ANN);
        Background.await("notification", () -> notification() != null);
        Activity editor = Robolectric.buildActivity(EditorActivity.class, notifiedEditor()).setup().get();
        EditText message = editor.findViewById(R.id.input_box);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // An empty message is rejected. The stored text and the scheduled alarm time must stay
        // untouched.
        message.setText("");
        editor.findViewById(R.id.done_btn).performClick();
        assertEquals(app.getString(R.string.erro_editor_message_empty), text(ShadowToast.getLatestToast(), R.id.message));
        assertEquals("Bring the book", stored(rem).getMsgText());
        assertEquals(alarm, alarms.getNextScheduledAlarm().triggerAtTime);

        message.setText("Bring two books");
        editor.findViewById(R.id.done_btn).performClick();
        // The accepted save finishes the editor and keeps the original alarm time.
        assertTrue(editor.isFinishing());
        assertEquals("Bring two books", stored(rem).getMsgText());
        assertEquals(alarm, alarms.getNextScheduledAlarm().triggerAtTime);
    }

    /** Rings for Ann, waits for the toast, hangs up and returns the intent that opened the after-call window. */
    private Intent callAndHangUp() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ANN);
        // Waiting for the toast ensures the ringing session has started before the call is
        // answered.
        Background.await("toast", () -> ShadowToast.getLatestToast() != null);
        return hangUp();
    }

    /** Answers and ends the ringing call; returns the intent that opened the after-call window. */
    private Intent hangUp() {
        // OFFHOOK then IDLE models an answered call that ends, as opposed to a missed ring.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // A one-element array lets the lambda hand the started intent back out.
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes each intent, so the poll keeps pulling until the app
        // starts something.
        Background.await("after-call window", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(AfterCallActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private CrnReminder reminder(Type type, long contactId, String number, Status status, String msg, long alarm) {
        return store(new CrnReminder.Builder().setType(type).setContactId(contactId).setNameOrPhone(number)
                .setStatus(status).setMessage(msg).setAlarmTime(alarm));
    }

    private CrnReminder store(CrnReminder.Builder builder) {
        CrnReminder r = builder.build();
        try {
            // Callers later look reminders up by r.getId(), which relies on the id being set on r
            // itself when it is added.
            PersistenceController.addReminders(app, Arrays.asList(r));
        } catch (Exception e) {
            // Turns the checked failure into a test failure.
            throw new AssertionError(e);
        }
        return r;
    }

    private CrnReminder stored(CrnReminder r) {
        // Tests compare this with null to detect deletion.
        return PersistenceController.getReminderById(app, r.getId());
    }

    private void settings(String... keysAndValues) {
        Map<String, String> values = new HashMap<>();
        // Arguments alternate key, value; an odd count throws on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        assertTrue(PersistenceController.saveSettingsValues(app, values));
    }

    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        // Idling runs the broadcast's receiver before the helper returns; work it hands to other
        // threads still needs Background.await.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void outgoingCall(String number) {
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NOTIFICATION_ID);
    }

    /** The editor intent the notification opens. */
    private Intent notifiedEditor() {
        // Reads the intent wrapped in the notification's PendingIntent; this fails with a
        // NullPointerException when no notification is posted.
        return shadowOf(notification().contentIntent).getSavedIntent();
    }

    private static String text(Toast toast, int id) {
        // The toast uses a custom view; message and title are read from its own ids.
        return ((TextView) toast.getView().findViewById(id)).getText().toString();
    }
}
