/*
 * Drives the home-screen widget. Every broadcast reloads the categories, moves the category index
 * by the DIRECTION extra, takes the FILTER extra and redraws each widget instance. The category
 * index, filter, category list and widget ids are static fields, so they persist across broadcasts
 * within the process. They are also read by CrnWidgetService through the public static filter and
 * sort helpers. From ICE_CREAM_SANDWICH on, the list rows come from CrnWidgetService; on older
 * releases the provider filters, sorts and writes up to three reminders into fixed slots itself.
 * Button presses reach small receivers such as FilterAll and FilterWithAlarm, which rebroadcast
 * here with the matching extra.
 */
package com.dalrolor.android.callreminder.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.dalrolor.android.callreminder.CrnUtils;
import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.homescreen.HomeActivity;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.pojo.Category;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Basic system:
 * <p/>
 * The widget has a header containing 2 arrows, determining
 * the category, and a title.
 * - The widget lists the active reminders of the category.
 *
 * - Underneath that there s a button bar:
 * - One button with a contact icon, to filter only those with contacts
 * - One button to filter only those with alarms
 * - One button to show all of them
 */
public class CrnWidgetProvider extends AppWidgetProvider {
    /**
     * Extra whose int value, PREV or NEXT, is added to categoryIndex.
     */
    public static final String DIRECTION = "direction";
    /**
     * Starts at 0 and is clamped into the category list's range by updateTheCategory.
     */
    private static int categoryIndex = 0;
    /**
     * Reloaded from PersistenceController on every update before it is read.
     */
    private static List<Category> cateogries;
    /**
     * The widgets the system holds, taken again on every broadcast.
     */
    private static int[] allIds;
    public static final int PREV = -1;
    public static final int NEXT = 1;

    public static final String FILTER = "filter";
    /**
     * Values of the FILTER extra.
     */
    public static final int FILTER_CONTAC = 1;
    public static final int FILTER_ALARM = 2;
    public static final int FILTER_ALL = 3;
    /**
     * Starts as FILTER_ALL and keeps the last chosen filter while the process keeps its static
     * state.
     */
    private static int filter = FILTER_ALL;

    public CrnWidgetProvider() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget actions, such as update to onUpdate,
        // before the custom handling below.
        super.onReceive(context, intent);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Ids are fetched again because the rebroadcasts from the button receivers carry no widget
        // ids.
        allIds = manager.getAppWidgetIds(new ComponentName(context, CrnWidgetProvider.class));

        // A missing DIRECTION extra reads as 0, which leaves the index unchanged.
        updateTheCategory(context, intent.getIntExtra(DIRECTION, 0));
        // A broadcast without FILTER keeps the filter, as one without DIRECTION keeps the index.
        filter = intent.getIntExtra(FILTER, filter);
        updateTheWidget(context, manager);
    }

    /**
     * Clamps after stepping. Example: index 0 with PREV gives -1, then 0. With 3 categories, index
     * 2 with NEXT gives 3, then 2. With an empty list the index ends at -1, which is why readers
     * check the list before indexing.
     */
    private void updateTheCategory(Context context, int direction) {
        cateogries = PersistenceController.getCategories(context);
        categoryIndex += direction;
        if (categoryIndex < 0) {
            categoryIndex = 0;
        } else if (categoryIndex >= cateogries.size()) {
            categoryIndex = cateogries.size() - 1;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateTheCategory(context, 0);
        // The system passes the ids here, so no lookup is needed.
        allIds = appWidgetIds;
        updateTheWidget(context, appWidgetManager);
    }


    private void updateTheWidget(Context context, AppWidgetManager appWidgetManager) {
        // With no ids known yet, nothing is drawn.
        if (allIds != null) {
            final int N = allIds.length;

            // Perform this loop procedure for each App Widget that belongs to this provider
            for (int i = 0; i < N; i++) {
                int appWidgetId = allIds[i];

                // Each widget gets its own freshly built RemoteViews with the button intents
                // attached.
                RemoteViews views = getRemoteViews(context);
                fillViewsWithData(context, appWidgetManager, appWidgetId, views);
            }
        }
    }

    private RemoteViews getRemoteViews(Context context) {

        // GO LEFT PRESSED
        Intent goPrev = new Intent(context, GoLeft.class);

        // Every button uses request code 0, but each intent targets a different receiver class, so
        // each gets its own PendingIntent.
        PendingIntent pendGoPrev = PendingIntent.getBroadcast(
                context,
                0,
                goPrev,
                0);

        // GO RIGHT PRESSED
        Intent goNext = new Intent(context, GoRight.class);
        PendingIntent pendGoNext = PendingIntent.getBroadcast(
                context,
                0,
                goNext,
                0);

        // FILTER CONTACT PRESSED
        Intent filterWithContact = new Intent(context, FilterWithContact.class);
        PendingIntent pendFilterContact = PendingIntent.getBroadcast(
                context,
                0,
                filterWithContact,
                0);

        // FILTER WITH ALARM PRESSED
        Intent filterWithAlarm = new Intent(context, FilterWithAlarm.class);
        PendingIntent pendFilterAlarm = PendingIntent.getBroadcast(
                context,
                0,
                filterWithAlarm,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // FILTER WITH ALL PRESSED
        Intent filterAll = new Intent(context, FilterAll.class);
        PendingIntent pendFilterAll = PendingIntent.getBroadcast(
                context,
                0,
                filterAll,
                0);

        // Button intents are attached to a new view tree from the main widget layout.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main_layout);

        //CLICK LISTENERS
        views.setOnClickPendingIntent(R.id.previous_category, pendGoPrev);
        views.setOnClickPendingIntent(R.id.next_category, pendGoNext);
        views.setOnClickPendingIntent(R.id.btn_bottom_contact, pendFilterContact);
        views.setOnClickPendingIntent(R.id.btn_bottom_alarm, pendFilterAlarm);
        views.setOnClickPendingIntent(R.id.btn_bottom_all, pendFilterAll);

        return views;
    }

    /**
     * Fills the widget with a list on newer platforms, with the 3 fixed slots otherwise.
     *
     * @param ctx
     * @param rv
     */
    private void fillViewsWithData(Context ctx, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews rv) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            Intent templateIntent = new Intent(ctx, HomeActivity.class);
            // List rows carry only an empty fill-in intent, which is merged with this template, so
            // tapping a row opens HomeActivity.
            PendingIntent templatePendingIntent = PendingIntent.getActivity(ctx, 0, templateIntent, 0);
            rv.setPendingIntentTemplate(R.id.the_list, templatePendingIntent);

            fillViewsWithDataV4(ctx, rv);
            // This makes the service factory run onDataSetChanged, which reloads the rows with the
            // current static category and filter.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.the_list);
            appWidgetManager.updateAppWidget(appWidgetId, rv);


        } else {
            // The old path narrows the list in place: first by category, then by filter, then
            // sorts it.
            List<CrnReminder> allActive = PersistenceController.getAllActiveReminders(ctx);
            removeWithDifCateg(allActive);
            removeWithDifFilter(allActive);
            sortReminders(allActive);

            fillViewsWithDataV2(ctx, rv, allActive);
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }

    }

    /**
     * Under the alarm filter, reminders sort by ascending alarm time. Under the contact filter,
     * they sort by name or phone. Otherwise CrnUtils supplies the default order. The list is
     * sorted in place.
     */
    public static void sortReminders(List<CrnReminder> allActive) {
        if(filter == FILTER_ALARM) {
            Collections.sort(allActive, new Comparator<CrnReminder>() {
                @Override
                public int compare(CrnReminder lhs, CrnReminder rhs) {

                    // Reminders without an alarm go before those with one, though
                    // removeWithDifFilter leaves none of them under this filter.
                    if(lhs.hasAlarm() && !rhs.hasAlarm() ) {
                        return 1;
                    }
                    if(!lhs.hasAlarm() && rhs.hasAlarm() ) {
                        return -1;
                    }

                    // Example: alarm times 500 and 200 put the 200 reminder first.
                    if(lhs.getAlarmTime() < rhs.getAlarmTime()) {
                        return -1;
                    }
                    return lhs.getAlarmTime() == rhs.getAlarmTime() ? 0 : 1;
                }
            });
        } else if (filter == FILTER_CONTAC) {
            Collections.sort(allActive, new Comparator<CrnReminder>() {
                @Override
                public int compare(CrnReminder lhs, CrnReminder rhs) {
                    // String.compareTo is case-sensitive, so for example uppercase "Zed" sorts
                    // before lowercase "amy".
                    return lhs.getNameOrPhone().compareTo(rhs.getNameOrPhone());
                }
            });
        } else {
            CrnUtils.sortRemindersByDefaultOrder(allActive);
        }
    }

    /**
     * Removes every reminder whose category differs from the id of the selected category. If the
     * category list is null or empty in this process, nothing is removed.
     */
    public static void removeWithDifCateg(List<CrnReminder> allActive) {
        if(cateogries != null && !cateogries.isEmpty()) {
            Category cat = cateogries.get(categoryIndex);

            Iterator<CrnReminder> it = allActive.iterator();
            while(it.hasNext()) {
                CrnReminder r = it.next();
                if(r.getCategory() != cat.getId()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * FILTER_CONTAC keeps both contact types and drops only notes. FILTER_ALARM drops reminders
     * without an alarm. The list must support Iterator.remove.
     */
    public static void removeWithDifFilter(List<CrnReminder> allActive) {
        if(filter != FILTER_ALL) {
            Iterator<CrnReminder> it = allActive.iterator();

            while(it.hasNext()) {
                CrnReminder r = it.next();

                if(filter == FILTER_CONTAC && r.getType() == CrnReminder.Type.NOTE) {
                    it.remove();
                } else if (filter == FILTER_ALARM && !r.hasAlarm()) {
                    it.remove();
                }
            }

        }
    }

    /**
     * Create a ListView, and fill it with items in the category.
     *
     * @param ctx
     * @param rv
     */
    private void fillViewsWithDataV4(Context ctx, RemoteViews rv) {
        Intent svcIntent = new Intent(ctx, CrnWidgetService.class);
        // Binds the list to CrnWidgetService, whose factory supplies the rows.
        rv.setRemoteAdapter(R.id.the_list, svcIntent);

        // group_4 appears in place of the list when the adapter reports zero rows.
        rv.setEmptyView(R.id.the_list, R.id.group_4);

        // This counts all active reminders, not the filtered ones. So the root click is set
        // whenever any active reminder exists, even if the shown list is empty.
        int noOfRem = PersistenceController.getAllActiveReminders(ctx).size();
        if (noOfRem != 0) {
            // Set the intent which leads to the home screen
            Intent blueBarIntent = new Intent(ctx, HomeActivity.class);
            // Request code 21 keeps this PendingIntent apart from the row template, which targets
            // the same activity with code 0.
            PendingIntent pendBlueBar = PendingIntent.getActivity(ctx, 21, blueBarIntent, 0);
            rv.setOnClickPendingIntent(R.id.widget_root, pendBlueBar);
        }

        // Set the title in the header
        if (!cateogries.isEmpty()) {
            if (cateogries.size() > categoryIndex) {
                String appName = ctx.getString(R.string.app_name);
                Category cat = cateogries.get(categoryIndex);
                // The title reads as the app name, a dash and the category's text.
                rv.setTextViewText(R.id.title, appName + " - " + cat.toString());
            }
        }
    }

    /**
     * Essentially we get a list of all active reminders belonging to that category
     * and populate them into the 3 available positions.
     *
     * @param context
     * @param views
     * @param reminders
     */
    private void fillViewsWithDataV2(Context context, RemoteViews views, List<CrnReminder> reminders) {

        if (!cateogries.isEmpty()) {
            if (cateogries.size() > categoryIndex) {
                // The old layout uses the short app name and appends the top-3 label, since at
                // most three reminders are shown.
                String appName = context.getString(R.string.app_name_short);
                Category cat = cateogries.get(categoryIndex);
                appName += " - " + cat.toString() + " - " + context.getString(R.string.top_3);
                views.setTextViewText(R.id.title, appName);
            }
        }


        // Set the intent for the blue bar
        Intent blueBarIntent = new Intent(context, HomeActivity.class);
        PendingIntent pendBlueBar = PendingIntent.getActivity(context, 0, blueBarIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.blue_bar, pendBlueBar);

        // With nothing to show, all three slots are hidden and only the message group is visible.
        // Every click then opens HomeActivity.
        if (reminders.isEmpty()) {
            // SHOW THE DECLARATIVE MESSAGE
            views.setViewVisibility(R.id.group_1, View.GONE);
            views.setViewVisibility(R.id.group_2, View.GONE);
            views.setViewVisibility(R.id.group_3, View.GONE);
            views.setViewVisibility(R.id.group_4, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.group_4, pendBlueBar);
            views.setOnClickPendingIntent(R.id.widget_root, pendBlueBar);
        } else { //fills each slot with data

            views.setViewVisibility(R.id.group_4, View.GONE); // hide the message
            // Hides and clears all three slots first, so nothing from an earlier draw stays on
            // screen. Example: 2 reminders make group_1 and group_2 visible, and group_3 stays
            // hidden.
            resetItems(views);

            // Only indexes 0 to 2 fill a slot; any later reminders are skipped.
            for (int j = 0; j < reminders.size(); j++) {
                CrnReminder rem = reminders.get(j);
                if (j == 0) {
                    views.setViewVisibility(R.id.group_1, View.VISIBLE);
                    views.setTextViewText(R.id.name_1, rem.getNameOrPhone());
                    views.setTextViewText(R.id.message_1, rem.getMsgText());
                    views.setOnClickPendingIntent(R.id.group_1, pendBlueBar);
                }
                if (j == 1) {
                    views.setViewVisibility(R.id.group_2, View.VISIBLE);
                    views.setTextViewText(R.id.name_2, rem.getNameOrPhone());
                    views.setTextViewText(R.id.message_2, rem.getMsgText());
                    views.setOnClickPendingIntent(R.id.group_2, pendBlueBar);
                }

                if (j == 2) {
                    views.setViewVisibility(R.id.group_3, View.VISIBLE);
                    views.setTextViewText(R.id.name_3, rem.getNameOrPhone());
                    views.setTextViewText(R.id.message_3, rem.getMsgText());
                    views.setOnClickPendingIntent(R.id.group_3, pendBlueBar);
                }
            }

        }
    }

    /**
     * Hides each slot and blanks its texts. The caller then reveals only the slots it fills.
     */
    private void resetItems(RemoteViews views) {
        // show vividly empty fields
        views.setViewVisibility(R.id.group_1, View.GONE);
        views.setTextViewText(R.id.name_1, "");
        views.setTextViewText(R.id.message_1, "");

        views.setViewVisibility(R.id.group_2, View.GONE);
        views.setTextViewText(R.id.name_2, "");
        views.setTextViewText(R.id.message_2, "");

        views.setViewVisibility(R.id.group_3, View.GONE);
        views.setTextViewText(R.id.name_3, "");
        views.setTextViewText(R.id.message_3, "");
    }

}
