/*
 * Supplies the rows of the widget's list on newer platforms. The factory loads all active
 * reminders, narrows them with CrnWidgetProvider's static category and filter helpers, then sorts
 * them. It does this on creation and again each time the provider calls
 * notifyAppWidgetViewDataChanged. Each row shows the name or phone, the message, and the formatted
 * alarm time when there is one.
 */
package com.dalrolor.android.callreminder.widget;

import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.dalrolor.android.callreminder.CrnUtils;
import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import java.util.List;

public class CrnWidgetService extends RemoteViewsService {

    public CrnWidgetService() {
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each bind gets a new factory holding its own list.
        return new CrnWidgetServiceFactory();
    }

    class CrnWidgetServiceFactory implements RemoteViewsFactory {
        /**
         * getCount and getViewAt both read this list, so it must be loaded before either is
         * called.
         */
        private List<CrnReminder> allActive;

        CrnWidgetServiceFactory() {
        }

        @Override
        public void onCreate() {
            allActive = PersistenceController.getAllActiveReminders(getApplicationContext());

            CrnWidgetProvider.removeWithDifCateg(allActive);
            CrnWidgetProvider.removeWithDifFilter(allActive);
            CrnWidgetProvider.sortReminders(allActive);

        }

        @Override
        public void onDataSetChanged() {
            // Repeats onCreate's steps so the rows follow the category and filter in effect when
            // the provider asked for the refresh.
            allActive = PersistenceController.getAllActiveReminders(getApplicationContext());

            CrnWidgetProvider.removeWithDifCateg(allActive);
            CrnWidgetProvider.removeWithDifFilter(allActive);
            CrnWidgetProvider.sortReminders(allActive);
        }

        @Override
        public void onDestroy() {

        }

        @Override
        public int getCount() {
            return allActive.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews rv = null;

            // A position outside the list returns null.
            if (position >= 0 && position < allActive.size()) {
                CrnReminder rem = allActive.get(position);

                rv = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_li);

                rv.setTextViewText(R.id.name, rem.getNameOrPhone());
                rv.setTextViewText(R.id.message, rem.getMsgText());
                rv.setTextViewText(R.id.alarm,
                        rem.hasAlarm() ?
                                CrnUtils.prettyPrintTimeAndDate(getApplicationContext(), rem.getAlarmTime()) :
                                "");

                // The empty fill-in intent is merged with the provider's template, so tapping a
                // row opens HomeActivity.
                Intent fillInIntent = new Intent();
                rv.setOnClickFillInIntent(R.id.reminder_bar, fillInIntent);


            }
            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the platform use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; hasStableIds returns false, since refiltering shifts
            // rows.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
