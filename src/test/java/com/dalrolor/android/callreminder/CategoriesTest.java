/*
 * Tests the category chooser dialog that Home's categories button opens: adding names, choosing
 * one to filter Home's list, and deleting by swiping a row to reveal its delete control. It
 * borrows Home-building, clicking, swiping, reminder-storing and row-reading helpers from
 * HomeTest. Dialog rows are read as laid-out children of its list, after the main looper is idled
 * so pending updates are drawn. Storage is checked separately through getCategories, using each
 * Category's toString.
 */
package com.dalrolor.android.callreminder;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolor.android.callreminder.activitys.homescreen.HomeActivity;
import com.dalrolor.android.callreminder.activitys.homescreen.dialogs.CategoryChooserDialog;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.pojo.Category;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dalrolor.android.callreminder.HomeTest.click;
import static com.dalrolor.android.callreminder.HomeTest.home;
import static com.dalrolor.android.callreminder.HomeTest.reminder;
import static com.dalrolor.android.callreminder.HomeTest.rows;
import static com.dalrolor.android.callreminder.HomeTest.store;
import static com.dalrolor.android.callreminder.HomeTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Categories from Home's categories button: add, choose, delete. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CrnUtils.waitForUpgraderToFinish();
        PersistenceController.setEulaAsAccepted(app);
    }

    @Test
    public void addingStoresAndListsANewNameOnly() {
        HomeActivity home = home();
        // Only "Work" is new. The empty name is rejected, "WORK" repeats Work in another case, and
        // "general" repeats the default General, so none of them is stored.
        add(home, "Work");
        add(home, "");
        add(home, "WORK");
        add(home, "general");
        // The dialog lists "All" first, although storage holds only General and Work.
        assertEquals(Arrays.asList("All", "General", "Work"), names(open(home)));
        assertEquals(Arrays.asList("General", "Work"), stored());
    }

    @Test
    public void choosingACategoryNarrowsHomesList() throws Exception {
        int work = HomeTest.addCategory("Work");
        // A category of -1 puts "buy milk" under General, as the All view below shows.
        store(reminder("buy milk", -1, CrnReminder.NO_ALARM), reminder("send report", work, CrnReminder.NO_ALARM),
                reminder("book room", work, System.currentTimeMillis() + 3600000));
        HomeActivity home = home();
        choose(home, "Work");
        assertEquals(Arrays.asList("send report", "book room"), rows(home));
        // The alarm filter keeps only "book room", the one reminder with an alarm time.
        click(home.findViewById(R.id.filter_alarm));
        assertEquals(Arrays.asList("book room"), rows(home));
        click(home.findViewById(R.id.filter_all));
        choose(home, "All");
        // Under All, rows are grouped under bracketed category headers, and within Work "book
        // room" now comes before "send report".
        assertEquals(Arrays.asList("[General]", "buy milk", "[Work]", "book room", "send report"), rows(home));
    }

    /** Deleting a category, the chosen one too: Home then shows all and a filter change still works. */
    @Test
    public void deletingAsksFirstWhenTheCategoryHoldsReminders() throws Exception {
        int work = HomeTest.addCategory("Work");
        HomeTest.addCategory("Empty");
        CrnReminder report = reminder("send report", work, CrnReminder.NO_ALARM);
        store(reminder("buy milk", -1, CrnReminder.NO_ALARM), report);
        HomeActivity home = home();
        choose(home, "Empty");

        Dialog dialog = open(home);
        // The default category's delete control stays hidden after a swipe, so General cannot be
        // removed.
        swipe(row(dialog, "General"), 200, 100);
        assertEquals(View.GONE, row(dialog, "General").findViewById(R.id.delete).getVisibility());
        // "Empty" holds no reminders, so it is deleted at once with no confirmation, although it
        // is the chosen category.
        delete(dialog, "Empty");
        assertEquals(Arrays.asList("All", "General", "Work"), names(dialog));
        assertEquals(Arrays.asList("General", "Work"), stored());
        click(dialog.findViewById(R.id.ok));
        click(home.findViewById(R.id.filter_call));
        // After the chosen category is gone, changing the filter still works and yields no rows,
        // as no call reminder exists.
        assertEquals(Arrays.asList(), rows(home));
        click(home.findViewById(R.id.filter_all));

        choose(home, "Work");
        dialog = open(home);
        delete(dialog, "Work");
        // Cancelling the confirmation keeps Work.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(Arrays.asList("General", "Work"), stored());
        delete(dialog, "Work");
        // Confirming deletes Work together with its reminder, and Home falls back to showing all.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("General"), stored());
        assertNull(PersistenceController.getReminderById(app, report.getId()));
        assertEquals(Arrays.asList("All", "General"), names(dialog));
        assertEquals(Arrays.asList("[General]", "buy milk"), rows(home));
        click(dialog.findViewById(R.id.ok));
        click(home.findViewById(R.id.filter_call));
        assertEquals(Arrays.asList(), rows(home));
    }

    private static void choose(HomeActivity home, String name) {
        // Clicking a row's title chooses that category.
        click(row(open(home), name).findViewById(R.id.title));
    }

    private static void delete(Dialog dialog, String name) {
        View row = row(dialog, name);
        // The swipe reveals the row's delete control, which the click then presses.
        swipe(row, 200, 100);
        click(row.findViewById(R.id.delete));
    }

    private static void add(HomeActivity home, String name) {
        Dialog dialog = open(home);
        ((TextView) dialog.findViewById(R.id.input_box)).setText(name);
        click(dialog.findViewById(R.id.ok));
        // The dialog closes whether or not the name was accepted.
        assertFalse(dialog.isShowing());
    }

    private static Dialog open(HomeActivity home) {
        click(home.findViewById(R.id.show_categories));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CategoryChooserDialog && dialog.isShowing());
        return dialog;
    }

    private static View row(Dialog dialog, String name) {
        ListView list = (ListView) dialog.findViewById(R.id.list_with_values);
        // Only rows currently laid out are seen, which covers these short lists.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no category " + name + " in " + names(dialog));
    }

    private static List<String> names(Dialog dialog) {
        // Idles first so changes made by the last click have reached the list.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) dialog.findViewById(R.id.list_with_values);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    private List<String> stored() {
        List<String> names = new ArrayList<>();
        for (Category c : PersistenceController.getCategories(app)) {
            names.add(c.toString());
        }
        return names;
    }
}
