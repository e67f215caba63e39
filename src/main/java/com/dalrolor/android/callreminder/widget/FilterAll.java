/*
 * Handles the widget's "all" button: it rebroadcasts to CrnWidgetProvider with FILTER set to
 * FILTER_ALL, which clears the filter and redraws the widget.
 */
package com.dalrolor.android.callreminder.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FilterAll extends BroadcastReceiver {
    public FilterAll() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent carries no DIRECTION extra, so the category stays.
        Intent widgetIntent = new Intent(context, CrnWidgetProvider.class);
        widgetIntent.putExtra(CrnWidgetProvider.FILTER, CrnWidgetProvider.FILTER_ALL);
        context.sendBroadcast(widgetIntent);
    }
}
