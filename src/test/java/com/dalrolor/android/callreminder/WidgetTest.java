/*
 * Tests the home-screen widget through ShadowAppWidgetManager and CrnWidgetService's factory.
 * setUp clears the provider's static page and filter state and builds a new factory. Each test
 * saves reminders, adds a widget, then clicks its buttons and reads the rows the factory yields.
 * rows() stands in for the host's refresh by calling onDataSetChanged before reading. The last
 * test applies a row into the widget's list to check that a tap on a row opens Home.
 */
package com.dalrolor.android.callreminder;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.dalrolor.android.callreminder.activitys.homescreen.HomeActivity;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.pojo.Category;
import com.dalrolor.android.callreminder.pojo.CrnReminder;
import com.dalrolor.android.callreminder.widget.CrnWidgetProvider;
import com.dalrolor.android.callreminder.widget.CrnWidgetService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the home-screen widget, added through ShadowAppWidgetManager; its list rows come from CrnWidgetService's factory. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow adds widgets and returns the view the host would show for an id.
     */
    private ShadowAppWidgetManager widgets;
    private RemoteViewsService.RemoteViewsFactory factory;
    /**
     * The widget id used by click and title; it is set in each test.
     */
    private int id;

    @Before
    public void setUp() {
        // The provider's statics outlive a test within one JVM, so they are reset to page 0 and
        // the FILTER_ALL filter.
        ReflectionHelpers.setStaticField(CrnWidgetProvider.class, "categoryIndex", 0);
        ReflectionHelpers.setStaticField(CrnWidgetProvider.class, "cateogries", null);
        ReflectionHelpers.setStaticField(CrnWidgetProvider.class, "allIds", null);
        ReflectionHelpers.setStaticField(CrnWidgetProvider.class, "filter", CrnWidgetProvider.FILTER_ALL);
        CrnUtils.waitForUpgraderToFinish();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // setupService creates the service; the factory it returns is the only source of list rows
        // in these tests.
        factory = Robolectric.setupService(CrnWidgetService.class).onGetViewFactory(new Intent(app, CrnWidgetService.class));
    }

    @Test
    public void widgetListsTheCategoryPagesAndFilters() throws Exception {
        PersistenceController.addNewCategory(app, new Category("Work"));
        // Index 0 is the page shown as "General"; the newly added category is at index 1.
        int work = PersistenceController.getCategories(app).get(1).getId();
        // Only this reminder has an alarm, one hour ahead (3,600,000 ms). The inactive one must
        // never show, and the Work one only on its own page.
        save(CrnReminder.Type.WITH_CONTACT, "Ann", "Return the book", System.currentTimeMillis() + 3_600_000, -1, true);
        save(CrnReminder.Type.WITH_UNKNOWN_CONTACT, "5550100", "Ask about the invoice", 0, -1, true);
        save(CrnReminder.Type.NOTE, "", "Buy milk", 0, -1, true);
        save(CrnReminder.Type.WITH_UNKNOWN_CONTACT, "5550199", "Done already", 0, -1, false);
        save(CrnReminder.Type.WITH_CONTACT, "Bob", "Send the offer", 0, work, true);

        id = widgets.createWidget(CrnWidgetProvider.class, R.layout.widget_main_layout);
        factory.onCreate();
        assertEquals("Call Reminder - General", title());
        // The General page lists the three active reminders saved with category -1.
        assertEquals(Arrays.asList("Return the book", "Buy milk", "Ask about the invoice"), rows());

        click(R.id.next_category);
        assertEquals("Call Reminder - Work", title());
        assertEquals(Arrays.asList("Send the offer"), rows());
        click(R.id.previous_category);
        assertEquals("Call Reminder - General", title());

        click(R.id.btn_bottom_alarm);
        // The alarm filter keeps only the reminder with an alarm time.
        assertEquals(Arrays.asList("Return the book"), rows());
        click(R.id.btn_bottom_contact);
        // The contact filter keeps both contact types and drops the note.
        assertEquals(Arrays.asList("Ask about the invoice", "Return the book"), rows());
        click(R.id.btn_bottom_all);
        // Back to all: the three active General reminders again.
        assertEquals(3, rows().size());
    }

    @Test
    public void theChosenFilterStaysWhenPagingAndSaving() throws Exception {
        PersistenceController.addNewCategory(app, new Category("Work"));
        int work = PersistenceController.getCategories(app).get(1).getId();
        save(CrnReminder.Type.WITH_CONTACT, "Bob", "Send the offer", 0, work, true);
        save(CrnReminder.Type.WITH_CONTACT, "Ann", "Meet at noon", System.currentTimeMillis() + 3_600_000, work, true);
        id = widgets.createWidget(CrnWidgetProvider.class, R.layout.widget_main_layout);
        factory.onCreate();

        click(R.id.btn_bottom_alarm);
        click(R.id.next_category);
        assertEquals(Arrays.asList("Meet at noon"), rows());
        save(CrnReminder.Type.NOTE, "", "Buy milk", 0, work, true);
        // The note saved on the Work page has no alarm, so the alarm filter still hides it after
        // the redraw.
        assertEquals(Arrays.asList("Meet at noon"), rows());
    }

    @Test
    public void savingInTheAppRedrawsEveryWidgetAndARowOpensHome() throws Exception {
        // The first of two widgets: drawing the second one must leave the first one's taps working.
        id = widgets.createWidgets(CrnWidgetProvider.class, R.layout.widget_main_layout, 2)[0];
        factory.onCreate();
        assertEquals(0, rows().size());
        // The widgets outlive the app's process: a new process starts with the provider's statics unset.
        setUp();

        // A save made in the app must redraw the widget; the new row shows without the widget
        // being created again.
        save(CrnReminder.Type.WITH_UNKNOWN_CONTACT, "5550100", "Call the plumber", 0, -1, true);
        assertEquals(Arrays.asList("Call the plumber"), rows());
        // A tap on the widget's root must start Home.
        click(R.id.widget_root);
        assertHomeOpened();

        // The host shows the factory's rows in the widget's list; a tap sends the list's template.
        ListView list = widgets.getViewFor(id).findViewById(R.id.the_list);
        RemoteViews row = factory.getViewAt(0);
        // Sets RemoteViews' hidden collection-child flag by reflection, as the host does for list
        // rows, so the row is applied as a list item rather than as a standalone view.
        ReflectionHelpers.callInstanceMethod(row, "addFlags", ReflectionHelpers.ClassParameter.from(int.class,
                (int) ReflectionHelpers.getStaticField(RemoteViews.class, "FLAG_WIDGET_IS_COLLECTION_CHILD")));
        View rowView = row.apply(app, list);
        // A one-item adapter hands back the applied row, so the list's child 0 is that view.
        list.setAdapter(new ArrayAdapter<String>(app, 0, new String[] { "" }) {
            @Override
            public View getView(int position, View convert, ViewGroup parent) {
                return rowView;
            }
        });
        // Measure and layout at 480 by 800 make the list create child 0; performItemClick needs
        // that child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Runs the posted click work so the activity start is recorded before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertHomeOpened();
    }

    private void assertHomeOpened() {
        Intent started = shadowOf(app).getNextStartedActivity();
        // A missing start compares null with the class name, so it fails with a clear message
        // instead of a NullPointerException.
        assertEquals(HomeActivity.class.getName(), started == null ? null : started.getComponent().getClassName());
    }

    private void click(int button) {
        widgets.getViewFor(id).findViewById(button).performClick();
        // Idling runs the broadcast or update the click posted, so the widget view is redrawn
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title() {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.title)).getText().toString();
    }

    /** What the widget host shows: the factory's rows after the provider's notifyAppWidgetViewDataChanged. */
    private List<String> rows() {
        // Reloads the factory's data first, so rows reflect the latest saves and the current
        // filter.
        factory.onDataSetChanged();
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            // A null parent is enough here, because only the inflated message text is read.
            View row = factory.getViewAt(i).apply(app, null);
            messages.add(((TextView) row.findViewById(R.id.message)).getText().toString());
        }
        return messages;
    }

    private void save(CrnReminder.Type type, String name, String message, long alarm, int category, boolean active) throws Exception {
        // Contact id 7 is given only to WITH_CONTACT reminders; all others get -1. A category of
        // -1 puts the reminder on the General page, as the tests show.
        CrnReminder rem = new CrnReminder.Builder().setType(type).setNameOrPhone(name).setContactId(type == CrnReminder.Type.WITH_CONTACT ? 7 : -1)
                .setMessage(message).setAlarmTime(alarm).setCategory(category)
                .setStatus(active ? CrnReminder.Status.ACTIVE : CrnReminder.Status.INACTIVE).build();
        // addReminders takes a mutable list, so the single reminder is wrapped in an ArrayList.
        PersistenceController.addReminders(app, new ArrayList<>(Arrays.asList(rem)));
        // Idling runs the widget update posted by the save before the test reads any rows.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
