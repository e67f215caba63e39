/*
 * Mirrors GoLeft but sets the DIRECTION extra to NEXT, relaying each received broadcast to
 * CrnWidgetProvider.
 */
package com.dalrolor.android.callreminder.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GoRight extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        // Nothing from the incoming intent is carried over.
        Intent updateIntent = new Intent(ctx, CrnWidgetProvider.class);
        updateIntent.putExtra(CrnWidgetProvider.DIRECTION, CrnWidgetProvider.NEXT);
        ctx.sendBroadcast(updateIntent);
        // Debug marker only.
        System.out.println("===============================================>");
    }
}
