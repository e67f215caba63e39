/*
 * Handles the widget's alarm button: it rebroadcasts to CrnWidgetProvider with FILTER set to
 * FILTER_ALARM, so only reminders with alarms show, sorted by time.
 */
package com.dalrolor.android.callreminder.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FilterWithAlarm extends BroadcastReceiver {
    public FilterWithAlarm() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent carries no DIRECTION extra, so the category stays.
        Intent widgetIntent = new Intent(context, CrnWidgetProvider.class);
        widgetIntent.putExtra(CrnWidgetProvider.FILTER, CrnWidgetProvider.FILTER_ALARM);
        context.sendBroadcast(widgetIntent);
    }
}
