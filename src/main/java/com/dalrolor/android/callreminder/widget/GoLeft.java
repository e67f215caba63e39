/*
 * Relays every received broadcast to CrnWidgetProvider with the DIRECTION extra set to PREV.
 */
package com.dalrolor.android.callreminder.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GoLeft extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // An explicit class target sends the new intent to CrnWidgetProvider alone.
        Intent updateIntent = new Intent(ctx, CrnWidgetProvider.class);
        updateIntent.putExtra(CrnWidgetProvider.DIRECTION, CrnWidgetProvider.PREV);
        ctx.sendBroadcast(updateIntent);
        // Debug marker only.
        System.out.println("<=============================================== ");
    }
}
