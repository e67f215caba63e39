/*
 * Drives the reminder editor end to end under Robolectric. Each test starts Home, clicks through
 * to the editor, fills it through its real widgets and dialogs, and presses Done. It then checks
 * what the persistence layer stored, which toast appeared and which alarms the alarm manager
 * holds. setUp marks the EULA accepted and registers two phone contacts, so every test can pick
 * them in the contact chooser. The helpers all follow one pattern: click a view, take the newest
 * dialog from ShadowDialog, act on it, then idle the main looper so posted work has run before
 * anything is asserted.
 */
package com.dalrolor.android.callreminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalrolor.android.callreminder.activitys.editorscreen.EditorActivity;
import com.dalrolor.android.callreminder.activitys.homescreen.HomeActivity;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.pojo.Category;
import com.dalrolor.android.callreminder.pojo.CrnContact;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 6: the editor, opened from Home, with its contact, alarm and category dialogs. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Reassigned in setUp for every test; used for strings, persistence calls and the alarm
     * service.
     */
    private Application app;

    @Before
    public void setUp() {
        // Runs before the EULA flag and contacts are written, so the test's own setup comes after
        // whatever the upgrader does to storage.
        CrnUtils.waitForUpgraderToFinish();
        app = RuntimeEnvironment.getApplication();
        // Without the accepted flag Home opens its EULA dialog, which would become the latest
        // dialog and get in the way of the dialog lookups below.
        PersistenceController.setEulaAsAccepted(app);
        // Contact ids 1 and 2 are the values later compared with getContactId() on the saved
        // reminders.
        FakeProvider.contacts().contact(1, "Ann", "+15550001").contact(2, "Bob", "+15550002");
    }

    @Test
    public void messageForTwoContactsIsSavedAsTwoRemindersWithCategoryAndAlwaysActive() {
        PersistenceController.addNewCategory(app, new Category("Work"));
        EditorActivity editor = openFromHome(R.id.add_reminder);
        type(editor, "Ask about the invoice");
        chooseContacts(editor, "Ann", "Bob");
        // With two contacts chosen the button shows a fixed summary string rather than a name.
        assertEquals(app.getString(R.string.more_than_one_contact), text(editor, R.id.attach_contact));
        ((CheckBox) editor.findViewById(R.id.always_active)).setChecked(true);
        editor.findViewById(R.id.category).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The click goes to the row's title child, and this chooser closes on that one click, with
        // no OK press as in the contact chooser.
        clickRow(chooser, "Work", R.id.title);
        assertFalse(chooser.isShowing());
        assertEquals("Work", text(editor, R.id.category));

        editor.findViewById(R.id.done_btn).performClick();

        // A successful save closes the editor, which is why a later save needs openFromHome again.
        assertTrue(editor.isFinishing());
        assertToast(R.string.success_editor_save);
        List<CrnReminder> saved = PersistenceController.getAllReminders(app);
        // One reminder per chosen contact, each with the same message, status and category.
        assertEquals(2, saved.size());
        int work = PersistenceController.getCategories(app).get(1).getId();
        for (CrnReminder r : saved) {
            assertEquals("Ask about the invoice", r.getMsgText());
            assertEquals(CrnReminder.Type.WITH_CONTACT, r.getType());
            assertEquals(CrnReminder.Status.ALWAYS_ACTIVE, r.getStatus());
            assertEquals(work, r.getCategory());
        }
        // The stored order follows the order the contacts were ticked.
        assertEquals("Ann", saved.get(0).getNameOrPhone());
        assertEquals(1, saved.get(0).getContactId());
        assertEquals("Bob", saved.get(1).getNameOrPhone());
        assertEquals(2, saved.get(1).getContactId());
    }

    @Test
    public void reminderWithAlarmSchedulesTheAlarmForItsNewId() {
        EditorActivity editor = openFromHome(R.id.add_reminder);
        type(editor, "Call back");
        chooseContacts(editor, "Ann");
        assertEquals("Ann", text(editor, R.id.attach_contact));
        // setAlarm returns the epoch millis of tomorrow 09:30:00.000, the value the editor should
        // both show and store.
        long when = setAlarm(editor);
        assertEquals(CrnUtils.prettyPrintTimeAndDateShort(editor, when), text(editor, R.id.set_alarm));

        editor.findViewById(R.id.done_btn).performClick();

        List<CrnReminder> saved = PersistenceController.getAllReminders(app);
        assertEquals(1, saved.size());
        assertEquals(when, saved.get(0).getAlarmTime());
        // Exactly one alarm must be registered with the system AlarmManager, at the stored time.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(when, alarms.get(0).getTriggerAtMs());
        // The PendingIntent's saved intent carries the new reminder's id under "the_reminder"; the
        // -1 default makes a missing extra fail the comparison.
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(saved.get(0).getId(), fired.getLongExtra("the_reminder", -1));

        // A second reminder may not take the same alarm slot.
        editor = openFromHome(R.id.add_reminder);
        // Same alarm time as the first reminder (setAlarm always picks tomorrow 09:30), so the
        // save has to be refused.
        type(editor, "Other");
        chooseContacts(editor, "Bob");
        setAlarm(editor);
        editor.findViewById(R.id.done_btn).performClick();
        assertToast(R.string.erro_editor_alarm_slot_taken);
        // The refused save left the store at one reminder.
        assertEquals(1, PersistenceController.getAllReminders(app).size());
    }

    @Test
    public void emptyMessageAndAlarmForSeveralContactsAreRefused() {
        EditorActivity editor = openFromHome(R.id.add_reminder);
        // Done on a fresh editor with an empty message is refused with a toast and the editor
        // stays open.
        editor.findViewById(R.id.done_btn).performClick();
        assertToast(R.string.erro_editor_message_empty);
        assertFalse(editor.isFinishing());

        type(editor, "Meeting");
        chooseContacts(editor, "Ann", "Bob");
        // Two contacts plus one alarm would give two reminders the same alarm time, so the
        // slot-taken toast is expected here too.
        setAlarm(editor);
        editor.findViewById(R.id.done_btn).performClick();
        assertToast(R.string.erro_editor_alarm_slot_taken);
        assertFalse(editor.isFinishing());
        // Neither attempt stored anything.
        assertTrue(PersistenceController.getAllReminders(app).isEmpty());
    }

    @Test
    public void typedNumberBecomesAnUnknownContactAndNoContactANote() {
        EditorActivity editor = openFromHome(R.id.add_reminder);
        type(editor, "Pizza place");
        editor.findViewById(R.id.attach_contact).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView search = dialog.findViewById(R.id.search_box);
        ListView list = dialog.findViewById(R.id.list_with_values);
        // A single letter narrows the chooser list to one contact.
        search.setText("b");
        assertEquals(1, list.getAdapter().getCount());
        // Digits that match no contact leave the list empty; pressing OK then keeps the typed text
        // as the contact.
        search.setText("5551234");
        assertEquals(0, list.getAdapter().getCount());
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("5551234", text(editor, R.id.attach_contact));
        // This save finishes the editor; a new Home and editor are built for the second reminder.
        editor.findViewById(R.id.done_btn).performClick();

        editor = openFromHome(R.id.add_reminder);
        type(editor, "Buy milk");
        // With no contact attached the reminder is saved as a note.
        editor.findViewById(R.id.done_btn).performClick();

        List<CrnReminder> saved = PersistenceController.getAllReminders(app);
        assertEquals(2, saved.size());
        // Reminders come back in the order they were saved: the typed number first, the note
        // second.
        assertEquals(CrnReminder.Type.WITH_UNKNOWN_CONTACT, saved.get(0).getType());
        assertEquals("5551234", saved.get(0).getNameOrPhone());
        assertEquals(CrnReminder.Type.NOTE, saved.get(1).getType());
        assertEquals("Buy milk", saved.get(1).getMsgText());
    }

    @Test
    public void storedReminderOpenedFromItsHomeRowIsUpdatedInPlaceAndLosesItsAlarm() throws Exception {
        // One day ahead (24 × 3600 × 1000 = 86,400,000 ms), so the alarm is always in the future.
        long alarm = System.currentTimeMillis() + 24 * 3600 * 1000;
        CrnReminder.Builder b = new CrnReminder.Builder().setMessage("Old text")
                .setStatus(CrnReminder.Status.ACTIVE).setAlarmTime(alarm);
        // Builds one reminder per listed contact from the builder; here that is a single reminder
        // for contact 1.
        List<CrnReminder> stored = CrnReminder.assignRemindersToContacts(b,
                Collections.singletonList(CrnContact.createKnownContact(1, "Ann")));
        PersistenceController.addReminders(app, stored);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Passing a row id instead of add_reminder makes openFromHome click the first real
        // reminder row.
        EditorActivity editor = openFromHome(R.id.layer_name_and_message);
        assertEquals("Old text", ((EditText) editor.findViewById(R.id.input_box)).getText().toString());
        assertEquals("Ann", text(editor, R.id.attach_contact));
        assertEquals(CrnUtils.prettyPrintTimeAndDateShort(editor, alarm), text(editor, R.id.set_alarm));
        type(editor, "New text");
        editor.findViewById(R.id.set_alarm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idles so the editor's update to the button label runs before it is read.
        idle();
        assertEquals(app.getString(R.string.add), text(editor, R.id.set_alarm));
        editor.findViewById(R.id.done_btn).performClick();

        List<CrnReminder> saved = PersistenceController.getAllReminders(app);
        assertEquals(1, saved.size());
        // Same id as before means the save updated the existing reminder rather than adding a new
        // one.
        assertEquals(stored.get(0).getId(), saved.get(0).getId());
        assertEquals("New text", saved.get(0).getMsgText());
        assertEquals(1, saved.get(0).getContactId());
        assertFalse(saved.get(0).hasAlarm());
        // Clearing the alarm in the editor also removed it from the AlarmManager.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** Starts Home, clicks the add button or the first reminder row, and builds the editor it starts. */
    private EditorActivity openFromHome(int clickId) {
        // A new Home per call; setup() takes it through create, start and resume.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets posted work fill the list before anything is clicked.
        idle();
        if (clickId == R.id.add_reminder) {
            home.findViewById(clickId).performClick();
        } else {
            // For any other id, the first reminder row's child with that id is clicked.
            ListView list = home.findViewById(android.R.id.list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                CrnReminder r = (CrnReminder) list.getAdapter().getItem(i);
                // Category header rows are DUMMY_CATEGORY items with no reminder behind them, so
                // they are skipped.
                if (r.getType() != CrnReminder.Type.DUMMY_CATEGORY) {
                    // getView with a null convertView builds a fresh row bound to position i; the
                    // assertion after the click checks that it started the editor.
                    list.getAdapter().getView(i, null, list).findViewById(clickId).performClick();
                    break;
                }
            }
        }
        // getNextStartedActivity consumes the intent, so each call sees only what its own click
        // started.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
        // The editor is built from the intent Home actually sent, so it receives the same extras,
        // such as the reminder being edited.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, started).setup().get();
        idle();
        return editor;
    }

    /** Ticks the named contacts in the contact chooser and presses OK. */
    private void chooseContacts(Activity editor, String... names) {
        editor.findViewById(R.id.attach_contact).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (String name : names) {
            // childId 0 means the whole row is the TextView that gets clicked.
            clickRow(dialog, name, 0);
        }
        dialog.findViewById(R.id.ok).performClick();
        // OK must close the chooser before the caller goes on.
        assertFalse(dialog.isShowing());
    }

    /** Clicks the row (or its child view with the given id) whose text is the given one. */
    private static void clickRow(Dialog dialog, String label, int childId) {
        ListView list = dialog.findViewById(R.id.list_with_values);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh view per position, so rows scrolled out of sight are searched too.
            View row = adapter.getView(i, null, list);
            // With childId 0 the row view itself must be a TextView for the cast to work.
            TextView tv = (TextView) (childId == 0 ? row : row.findViewById(childId));
            if (label.equals(tv.getText().toString())) {
                tv.performClick();
                return;
            }
        }
        // Fails the test when no row carries the label.
        throw new AssertionError("no row " + label);
    }

    /** Sets tomorrow 09:30 in the alarm dialog and presses OK; returns that time. */
    private long setAlarm(Activity editor) {
        // Taken before the dialog opens; the dialog should start on this calendar's hour and day,
        // with minute 0.
        Calendar expected = CrnUtils.getCalendarForEditor();
        editor.findViewById(R.id.set_alarm).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker date = find(dialog.getWindow().getDecorView(), DatePicker.class);
        TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class);
        assertEquals(expected.get(Calendar.HOUR_OF_DAY), (int) time.getHour());
        assertEquals(0, (int) time.getMinute());
        assertEquals(expected.get(Calendar.DAY_OF_MONTH), date.getDayOfMonth());

        // Now plus one day at 09:30:00.000; called at 14:05 on the 3rd, it yields 09:30 on the
        // 4th. Seconds and millis are zeroed because the pickers only set minutes.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 30);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Calendar and DatePicker both count months from 0, so the month passes through unchanged.
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        time.setHour(9);
        time.setMinute(30);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the editor has applied the chosen time before the caller reads the button.
        idle();
        return c.getTimeInMillis();
    }

    /**
     * Depth-first search of the view tree; returns the first view of the class, or null when there
     * is none.
     */
    private static <V> V find(View v, Class<V> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void type(Activity editor, String message) {
        ((EditText) editor.findViewById(R.id.input_box)).setText(message);
    }

    private static String text(Activity a, int id) {
        // The cast means this only works for ids that are Buttons, such as attach_contact,
        // set_alarm and category.
        return ((Button) a.findViewById(id)).getText().toString();
    }

    private void assertToast(int messageId) {
        // The toasts checked here carry a custom view, so the text is read from its R.id.message
        // child rather than from ShadowToast's text.
        View view = ShadowToast.getLatestToast().getView();
        assertEquals(app.getString(messageId), ((TextView) view.findViewById(R.id.message)).getText().toString());
    }

    private static void idle() {
        // Runs every task queued on the main looper up to now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
