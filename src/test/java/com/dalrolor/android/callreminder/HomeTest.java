/*
 * Covers the home screen: reminders grouped under category headers, alarm filter and search, the
 * row switch, swipe-to-delete and row actions, the 3-dots menu, the EULA gate and the exit prompt.
 * Tests write reminders and categories straight into persistence, build Home from the launcher
 * intent and read results back through the list adapter or the store. Every UI step ends by idling
 * the main looper, so posted list updates have run before anything is checked. The static helpers
 * at the end build rows, clicks and swipes shared by the tests.
 */
package com.dalrolor.android.callreminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolor.android.callreminder.activitys.FeedbackActivity;
import com.dalrolor.android.callreminder.activitys.SharingOptionsActivity;
import com.dalrolor.android.callreminder.activitys.about.AboutScreen;
import com.dalrolor.android.callreminder.activitys.editorscreen.EditorActivity;
import com.dalrolor.android.callreminder.activitys.homescreen.HomeActivity;
import com.dalrolor.android.callreminder.activitys.homescreen.dialogs.EulaDialog;
import com.dalrolor.android.callreminder.activitys.homescreen.dialogs.ExitDialog;
import com.dalrolor.android.callreminder.activitys.settings.SettingsActivity;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.pojo.Category;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home: the list by category, filters and search, row switch/delete/actions, 3-dots menu, EULA and exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs once the application is assigned; unlike EditorTest, the EULA is left unaccepted
        // here until a test accepts it.
        CrnUtils.waitForUpgraderToFinish();
    }

    @Test
    public void homeListsRemindersUnderCategoryHeadersAndFiltersAndSearchNarrowIt() throws Exception {
        PersistenceController.setEulaAsAccepted(app);
        int work = addCategory("Work");
        // Category -1 puts a reminder under General; the dentist reminder's alarm is one hour
        // ahead (3,600,000 ms).
        store(reminder("send report", work, CrnReminder.NO_ALARM), reminder("buy milk", -1, CrnReminder.NO_ALARM),
                reminder("dentist", -1, System.currentTimeMillis() + 3600000), unknownContact("ask about car", "555 1234"));
        HomeActivity home = home();
        // Within General the reminder with an alarm is expected first, and the rest keep their
        // stored order; the Work header follows.
        assertEquals(Arrays.asList("[General]", "dentist", "buy milk", "ask about car", "[Work]", "send report"), rows(home));

        click(home.findViewById(R.id.filter_alarm));
        // The alarm filter leaves only the reminder with an alarm under its header.
        assertEquals(Arrays.asList("[General]", "dentist"), rows(home));
        click(home.findViewById(R.id.filter_all));
        click(home.findViewById(R.id.btn_search));
        ((TextView) home.findViewById(R.id.search_input)).setText("555");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ask about car"), rows(home));
        ((TextView) home.findViewById(R.id.search_input)).setText("REPORT");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("send report"), rows(home));

        // a rotation keeps the one list, and the search still narrows it
        HomeActivity turned = Robolectric.buildActivity(HomeActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
        click(turned.findViewById(R.id.btn_search));
        ((TextView) turned.findViewById(R.id.search_input)).setText("milk");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("buy milk"), rows(turned));
    }

    @Test
    public void switchingOffStoresInactiveAndDeletingRemovesFromStore() throws Exception {
        PersistenceController.setEulaAsAccepted(app);
        CrnReminder milk = reminder("buy milk", -1, CrnReminder.NO_ALARM), report = reminder("send report", -1, CrnReminder.NO_ALARM);
        store(milk, report, reminder("call back", -1, CrnReminder.NO_ALARM));
        HomeActivity home = home();

        // The bubble toggles the reminder off, and the store holds INACTIVE right after the click.
        click(row(home, "buy milk").findViewById(R.id.bubble));
        assertEquals(CrnReminder.Status.INACTIVE, PersistenceController.getReminderById(app, milk.getId()).getStatus());

        View reportRow = row(home, "send report");
        // A right-to-left swipe from x 200 to 100 reveals the row's delete button.
        swipe(reportRow, 200, 100);
        click(reportRow.findViewById(R.id.delete));
        assertNull(PersistenceController.getReminderById(app, report.getId()));
        // The header stays while General still has reminders.
        assertEquals(Arrays.asList("[General]", "buy milk", "call back"), rows(home));

        // Removes only the switched-off reminder; the active one stays.
        click(home.findViewById(R.id.delete_all_inactive));
        assertNull(PersistenceController.getReminderById(app, milk.getId()));
        assertEquals(Arrays.asList("[General]", "call back"), rows(home));
    }

    @Test
    public void rowActionsAndMenuEntriesOpenTheirScreens() throws Exception {
        PersistenceController.setEulaAsAccepted(app);
        // Two rows with contact id 7 give that contact two numbers, so a long press must ask which
        // one to dial.
        FakeProvider.contacts().contact(7, "Ann", "555 0001").contact(7, "Ann", "555 0002");
        Map<String, String> settings = new HashMap<>();
        // Turns on the share button in the rows.
        settings.put("show_share_btn", "true");
        PersistenceController.saveSettingsValues(app, settings);
        CrnReminder unknown = unknownContact("ask about car", "555 1234");
        store(unknown, new CrnReminder.Builder().setMessage("birthday").setStatus(CrnReminder.Status.ACTIVE)
                .setType(CrnReminder.Type.WITH_CONTACT).setContactId(7).setNameOrPhone("Ann").build());
        HomeActivity home = home();

        View layer = row(home, "ask about car").findViewById(R.id.layer_name_and_message);
        click(layer);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        // A tap on the row's text opens the editor with the reminder as a parcelable under
        // "the_reminder".
        assertEquals(unknown.getId(), ((CrnReminder) edit.getParcelableExtra("the_reminder")).getId());

        // A long press on an unknown contact dials its stored number directly, with no chooser.
        layer.performLongClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555 1234", dial.getDataString());

        row(home, "birthday").findViewById(R.id.layer_name_and_message).performLongClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the contact's second number.
        shadowOf(chooser).clickOnItem(1);
        assertEquals("tel:555 0002", shadowOf(home).getNextStartedActivity().getDataString());

        View row = row(home, "ask about car");
        // Swiping the other way, left to right from x 100 to 200, reveals share instead of delete.
        swipe(row, 100, 200);
        click(row.findViewById(R.id.share));
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // Shared text is "Phone: <number>\nReminder: <message>\n\n".
        assertEquals("Phone: 555 1234\nReminder: ask about car\n\n", send.getStringExtra(Intent.EXTRA_TEXT));

        // Parallel arrays: entry i must start screens[i]; the menu button is clicked before each
        // entry.
        int[] entries = {R.id.settings, R.id.refer, R.id.feedback, R.id.about};
        Class<?>[] screens = {SettingsActivity.class, SharingOptionsActivity.class, FeedbackActivity.class, AboutScreen.class};
        Intent started = null;
        for (int i = 0; i < entries.length; i++) {
            click(home.findViewById(R.id.btn_3dots));
            click(home.findViewById(entries[i]));
            started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        // After the loop, started holds the About intent, which is built to check that its links
        // group shows.
        Activity about = Robolectric.buildActivity(AboutScreen.class, started).setup().get();
        assertEquals(View.VISIBLE, about.findViewById(R.id.links_group).getVisibility());
    }

    @Test
    public void eulaShowsUntilAcceptedAndBackAsksBeforeExit() {
        HomeActivity home = home();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        // With the EULA not accepted, Home opens it at once with the raw EULA text as its message.
        assertTrue(eula instanceof EulaDialog && eula.isShowing());
        assertEquals(CrnUtils.readRawTextFile(app, R.raw.eula), shadowOf(eula).getMessage().toString());
        // Declining closes Home and leaves the flag false.
        click(eula.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(home.isFinishing());
        assertFalse(PersistenceController.isEulaAccepted(app));

        home = home();
        eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula instanceof EulaDialog && eula.isShowing());
        // Accepting keeps Home open and stores the flag.
        click(eula.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(PersistenceController.isEulaAccepted(app));
        assertFalse(home.isFinishing());

        home = home();
        // The latest dialog is still the accepted one, so the third Home showed no new EULA.
        assertEquals(eula, ShadowAlertDialog.getLatestAlertDialog());

        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit instanceof ExitDialog && exit.isShowing());
        // The exit prompt's negative button only dismisses it; pressing back again and then
        // positive closes Home.
        click(exit.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(home.isFinishing());
    }

    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A horizontal swipe from x0 to x1 over the row, as the finger sends it. */
    static void swipe(View row, float x0, float x1) {
        // All four events share downTime t and are 10 ms apart at y 10; for 200 to 100 the x
        // values are 200, 150, 100, 100, with a final move at x1 before the finger lifts.
        long t = SystemClock.uptimeMillis();
        float[] xs = {x0, (x0 + x1) / 2, x1, x1};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            MotionEvent ev = MotionEvent.obtain(t, t + i * 10, actions[i], xs[i], 10, 0);
            row.dispatchTouchEvent(ev);
            // Returns each event to MotionEvent's pool once the row has handled it.
            ev.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(Activity home, String message) {
        ListView list = (ListView) home.findViewById(android.R.id.list);
        // Searches only the attached children, so the row must be on screen; it returns the live
        // view, so later clicks and swipes reach the real list.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.message)).getText().toString().equals(message)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + message + " in " + rows(home));
    }

    /** The list's rows as drawn: category headers in brackets, reminders by their message. */
    static List<String> rows(Activity home) {
        ListView list = (ListView) home.findViewById(android.R.id.list);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row whose category bar is visible is a header.
            if (row.findViewById(R.id.category_bar).getVisibility() == View.VISIBLE) {
                result.add("[" + ((TextView) row.findViewById(R.id.category_name)).getText() + "]");
            } else {
                result.add(((TextView) row.findViewById(R.id.message)).getText().toString());
            }
        }
        return result;
    }

    static HomeActivity home() {
        Application app = RuntimeEnvironment.getApplication();
        // Launched with the launcher intent from the package manager, as when the app icon is
        // tapped.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static int addCategory(String name) {
        Application app = RuntimeEnvironment.getApplication();
        PersistenceController.addNewCategory(app, new Category(name));
        for (Category c : PersistenceController.getCategories(app)) {
            // Matched by toString to learn the id the store assigned; fails the test when the name
            // is missing.
            if (c.toString().equals(name)) return c.getId();
        }
        throw new AssertionError(name);
    }

    static CrnReminder reminder(String msg, int category, long alarm) {
        // Always ACTIVE; pass CrnReminder.NO_ALARM for no alarm and -1 for the General category.
        return new CrnReminder.Builder().setMessage(msg).setStatus(CrnReminder.Status.ACTIVE)
                .setCategory(category).setAlarmTime(alarm).build();
    }

    private static CrnReminder unknownContact(String msg, String number) {
        // An unknown contact keeps its phone number in nameOrPhone.
        return new CrnReminder.Builder().setMessage(msg).setStatus(CrnReminder.Status.ACTIVE)
                .setType(CrnReminder.Type.WITH_UNKNOWN_CONTACT).setNameOrPhone(number).build();
    }

    static void store(CrnReminder... reminders) throws Exception {
        // Tests later read getId() from these same objects, relying on addReminders to set the ids
        // on them.
        PersistenceController.addReminders(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(reminders)));
    }
}
