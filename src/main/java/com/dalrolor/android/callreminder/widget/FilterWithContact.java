/*
 * Forwards every broadcast it receives to CrnWidgetProvider, tagged with the FILTER extra set to
 * FILTER_CONTAC.
 */
package com.dalrolor.android.callreminder.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FilterWithContact extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // The received intent's action and extras are not copied.
        Intent updateIntent = new Intent(ctx, CrnWidgetProvider.class);
        updateIntent.putExtra(CrnWidgetProvider.FILTER, CrnWidgetProvider.FILTER_CONTAC);
        ctx.sendBroadcast(updateIntent);
    }
}
