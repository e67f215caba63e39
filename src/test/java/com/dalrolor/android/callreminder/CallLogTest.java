/*
 * Drives the call-log screen end to end. It seeds a fake contact and a fake call log, opens the
 * screen through Home's call-log button, and checks how rows are grouped and labelled. It then
 * taps rows to open the editor and save a reminder. openCallLog builds Home, follows the intent
 * its click started into a real CallLogActivity, and idles the looper so the list is filled;
 * saveFromRow then reads the next intent that activity started. Every test relies on setUp waiting
 * for the upgrader and accepting the EULA before any screen is built.
 */
package com.dalrolor.android.callreminder;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolor.android.callreminder.activitys.calllogscreen.CallLogActivity;
import com.dalrolor.android.callreminder.activitys.editorscreen.EditorActivity;
import com.dalrolor.android.callreminder.activitys.homescreen.HomeActivity;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the call-log screen, opened from Home, and the editor its rows open. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    private static final long MINUTE = 60 * 1000;

    private Application app;
    private FakeProvider log;

    @Before
    public void setUp() {
        CrnUtils.waitForUpgraderToFinish();
        app = RuntimeEnvironment.getApplication();
        PersistenceController.setEulaAsAccepted(app);
        // Contact id 1 owns +15550001, so calls from that number resolve to it; the test asserts
        // that id on the saved reminder.
        FakeProvider.contacts().contact(1, "Ann", "+15550001");
        log = FakeProvider.callLog();
    }

    @Test
    public void repeatedCallsCollapseAndRowsOpenTheEditorForContactOrNumber() {
        long now = System.currentTimeMillis();
        // Two calls from Ann, 5 and 20 minutes ago, and one unnamed call 3 hours ago. Ann's two
        // calls collapse into one row showing the newest age (5 min), so the adapter holds 2 rows,
        // not 3.
        log.call("+15550001", "Ann", now - 5 * MINUTE, 30)
                .call("+15550001", "Ann", now - 20 * MINUTE, 10)
                .call("5559999", null, now - 3 * 60 * MINUTE, 60);
        ListView list = openCallLog();

        assertEquals(2, list.getAdapter().getCount());
        assertRow(list, 0, "Ann", "+15550001", "5 " + app.getString(R.string.ago_min));
        // The unnamed call has a null name, so its name field is expected to be empty.
        assertRow(list, 1, "", "5559999", "3 " + app.getString(R.string.ago_hours));

        // The editor label differs by row: the contact name for a known contact, the raw number
        // for an unknown one.
        saveFromRow(list, 0, "Ann");
        saveFromRow(list, 1, "5559999");
        // The checks index by save order: row 0's reminder is expected first, row 1's second.
        List<CrnReminder> saved = PersistenceController.getAllReminders(app);
        assertEquals(CrnReminder.Type.WITH_CONTACT, saved.get(0).getType());
        assertEquals(1, saved.get(0).getContactId());
        assertEquals(CrnReminder.Type.WITH_UNKNOWN_CONTACT, saved.get(1).getType());
        assertEquals("5559999", saved.get(1).getNameOrPhone());
    }

    @Test
    public void namedCallWhoseNumberMatchesNoContactOpensTheEditorForItsNumber() {
        // The call carries a cached name, but its number matches no contact (only Ann exists), so
        // the editor shows and saves the number rather than that name.
        log.call("+3312345678", "Old Colleague", System.currentTimeMillis() - MINUTE, 30);
        saveFromRow(openCallLog(), 0, "+3312345678");
        CrnReminder saved = PersistenceController.getAllReminders(app).get(0);
        assertEquals(CrnReminder.Type.WITH_UNKNOWN_CONTACT, saved.getType());
        assertEquals("+3312345678", saved.getNameOrPhone());
    }

    @Test
    public void emptyLogShowsTheEmptyText() {
        ListView list = openCallLog();
        assertEquals(0, list.getAdapter().getCount());
        // With no rows, the list's empty view must be visible and carry the empty-log text.
        View empty = list.getEmptyView();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.call_log_is_empty), ((TextView) empty).getText().toString());
    }

    private ListView openCallLog() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.show_calllog).performClick();
        // getNextStartedActivity consumes the intent; passing it to buildActivity carries whatever
        // Home put on it into CallLogActivity.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(CallLogActivity.class.getName(), started.getComponent().getClassName());
        Activity callLog = Robolectric.buildActivity(CallLogActivity.class, started).setup().get();
        // Runs work posted to the main looper during setup before the list is read.
        idle();
        return callLog.findViewById(android.R.id.list);
    }

    private static void assertRow(ListView list, int position, String name, String number, String age) {
        // A null convertView makes the adapter build a fresh row, so rows can be checked without
        // any layout pass.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(number, ((TextView) row.findViewById(R.id.phone_number)).getText().toString());
        assertEquals(age, ((TextView) row.findViewById(R.id.time)).getText().toString());
    }

    /** Taps the row, checks the contact the editor shows and saves a message there. */
    private static void saveFromRow(ListView list, int position, String contactLabel) {
        // The row's position doubles as its id here.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The list's context is the CallLogActivity, whose started intent must carry the reminder
        // under "the_reminder" for the editor.
        Intent started = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertTrue(started.hasExtra("the_reminder"));
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, started).setup().get();
        assertEquals(contactLabel, ((TextView) editor.findViewById(R.id.attach_contact)).getText().toString());
        ((EditText) editor.findViewById(R.id.input_box)).setText("Call back");
        // Done saves the reminder; the callers check what was stored.
        editor.findViewById(R.id.done_btn).performClick();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
