/*
 * Checks the one-time import of reminders from the version-4 store when the app starts. The test
 * waits out the upgrade begun by the first start, then writes a CRDatabase in the old schema. It
 * deletes the settings store so the next onCreate behaves like a first start, and lets the upgrade
 * thread finish. It then reads Home's rows, the scheduled alarm and its intent. A second onCreate
 * must leave the same rows, so a restart does not import the old store twice.
 */
package com.dalrolor.android.callreminder;

import android.app.AlarmManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolor.android.callreminder.activitys.homescreen.HomeActivity;
import com.dalrolor.android.callreminder.alarm.AlarmBroadcastReceiver;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 13: the version-4 store (CRDatabase) is imported once at start-up.
 * <p>
 * Robolectric creates the Application before a test can write files, so that first start found no
 * CRDatabase and marked the import as done. The test therefore puts the phone back into the state
 * of a version-4 install about to start version 5 for the first time (a CRDatabase in the version-4
 * schema, no version-5 settings store yet) and starts the app again through
 * {@link CrnApplication#onCreate()}, the start-up path itself: its upgrade thread runs
 * PersistenceController.upgradeDbToVersion5, and HomeActivity, built right after, has to wait for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    /**
     * Cast to CrnApplication so the test can call onCreate itself and run the start-up path again.
     */
    private final CrnApplication app = (CrnApplication) RuntimeEnvironment.getApplication();

    @Test
    public void versionFourRemindersAreImportedAtStartUpOnce() {
        // One day ahead (86,400,000 ms). This is the only alarm time written to the old store and
        // the one time the single scheduled alarm must match.
        long alarm = System.currentTimeMillis() + 86_400_000;
        // Lets the upgrade started by Robolectric's first start finish before the old store is
        // written, so that run cannot race with the new file.
        CrnUtils.waitForUpgraderToFinish();
        writeVersionFourStore(alarm);
        // Without the settings store, the next start treats itself as a first start; otherwise the
        // import already marked done by the first start would be skipped.
        app.deleteDatabase("crn_settings.sqlite");

        app.onCreate();
        // A reader right behind the start must find the import done (it may not pass before the lock is taken).
        CrnUtils.waitForUpgraderToFinish();
        // Two rows come from the old reminders table and one from quickreminders, so there are
        // three in all.
        assertEquals(3, PersistenceController.getAllReminders(app).size());
        // Kept in sorted order because homeRows sorts its result. Contact rows carry the
        // contactsid from persons. The switch is true where the old state column is 1 and false
        // where it is 0.
        List<String> expected = Arrays.asList(
                "WITH_CONTACT 7 | Ann Smith | Return the book | true",
                "WITH_CONTACT 8 | Bob Jones | Old note | false",
                "WITH_UNKNOWN_CONTACT | 5550100 | Ask about the invoice | true");
        // Collects the imported reminders so the alarm checks below can look up the new id and
        // alarm time.
        List<CrnReminder> shown = new ArrayList<>();
        assertEquals(expected, homeRows(shown));

        // Exactly one alarm must exist, set at the time written for message 1.
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(alarm, alarms.get(0).triggerAtTime);
        CrnReminder ann = shown.stream().filter(r -> r.getNameOrPhone().equals("Ann Smith")).findFirst().get();
        assertEquals(alarm, ann.getAlarmTime());
        // The alarm's PendingIntent must carry the imported reminder's new id under REMINDER_ID;
        // the default -1 makes a missing extra fail the comparison.
        assertEquals(ann.getId(), shadowOf(alarms.get(0).operation).getSavedIntent().getLongExtra(AlarmBroadcastReceiver.REMINDER_ID, -1));

        // A second start must find the import done: the same three rows, with no duplicates.
        app.onCreate();
        assertEquals(expected, homeRows(new ArrayList<>()));
    }

    private void writeVersionFourStore(long alarm) {
        // getDatabasePath puts the file where the app's own database lookup finds "CRDatabase".
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("CRDatabase"), null);
        db.execSQL("CREATE TABLE messages (msgid INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, msgtxt TEXT NOT NULL)");
        db.execSQL("CREATE TABLE persons (contactsid INTEGER NOT NULL UNIQUE, contactsname TEXT NOT NULL)");
        db.execSQL("CREATE TABLE reminders (contactsid INTEGER NOT NULL, msgid INTEGER NOT NULL, state INTEGER NOT NULL, "
                + "t0 INTEGER NOT NULL, t1 INTEGER NOT NULL, datetime INTEGER NOT NULL, UNIQUE (contactsid, msgid))");
        db.execSQL("CREATE TABLE quickreminders (msgid INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, phonenumber TEXT NOT NULL, "
                + "msgtxt TEXT NOT NULL, state INTEGER NOT NULL, datetime INTEGER NOT NULL)");
        db.execSQL("INSERT INTO persons VALUES (7, 'Ann Smith'), (8, 'Bob Jones')");
        db.execSQL("INSERT INTO messages VALUES (1, 'Return the book'), (2, 'Old note')");
        // The future alarm time is bound as a parameter; the second reminder row has state 0.
        db.execSQL("INSERT INTO reminders VALUES (7, 1, 1, 1, 0, ?), (8, 2, 0, 1, 0, -1900)", new Object[] { alarm });
        db.execSQL("INSERT INTO quickreminders VALUES (1, '5550100', 'Ask about the invoice', 1, -1900)");
        // Writes SQLite's user_version header before closing, so the file does not keep the
        // default 0.
        db.setVersion(2);
        db.close();
    }

    /** Opens Home and reads its reminder rows: type (and contact id), name or number, message, switch. */
    private List<String> homeRows(List<CrnReminder> shown) {
        // setup() takes Home through create, start and resume. Idling the main looper then runs
        // posted work so the adapter holds the loaded list.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = home.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // A null convertView makes the adapter build a fresh row for each position, so views are
        // never reused between items.
        for (int i = 0; i < adapter.getCount(); i++) {
            CrnReminder r = (CrnReminder) adapter.getItem(i);
            View row = adapter.getView(i, null, list);
            // Entries of type DUMMY_CATEGORY are skipped, so only real reminders are collected and
            // compared.
            if (r.getType() != CrnReminder.Type.DUMMY_CATEGORY) {
                shown.add(r);
                // Row format is "TYPE [contactId] | name | message | checked". The contact id is
                // added only for WITH_CONTACT, which sets the contact rows apart from the quick
                // reminder.
                rows.add(r.getType() + (r.getType() == CrnReminder.Type.WITH_CONTACT ? " " + r.getContactId() : "")
                        + " | " + ((TextView) row.findViewById(R.id.name)).getText()
                        + " | " + ((TextView) row.findViewById(R.id.message)).getText()
                        + " | " + ((CompoundButton) row.findViewById(R.id.bubble)).isChecked());
            }
        }
        // Sorting makes the comparison independent of the order in which Home lists its rows.
        Collections.sort(rows);
        return rows;
    }
}
