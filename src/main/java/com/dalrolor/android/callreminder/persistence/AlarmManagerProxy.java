package com.dalrolor.android.callreminder.persistence;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalrolor.android.callreminder.alarm.AlarmBroadcastReceiver;
import com.dalrolor.android.callreminder.log.CrnLog;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

/**
 * Proxy class responsible for communication with Android alarm subsystem
 *
 */
class AlarmManagerProxy {

    private static final String TAG = "CrnApplication.AlarmManagerProxy";

    static void createOrUpdate(Context ctx, CrnReminder re) {
        // Extras do not take part in PendingIntent matching, so the request code
        // (the reminder id hash) is what tells the alarms of different reminders apart.
        Intent alarmIntent = new Intent(ctx, AlarmBroadcastReceiver.class);
        CrnLog.trace(TAG, ".createOrUpdate(): Setting alarm for reminder " + re + " to " + re.getAlarmTime());

        // Only the reminder id travels with the alarm. FLAG_UPDATE_CURRENT replaces this extra on
        // an existing matching PendingIntent.
        alarmIntent.putExtra("the_reminder", re.getId());

        // Reminders whose getIdAsHash values are equal share one PendingIntent, and therefore one
        // alarm.
        PendingIntent sender = PendingIntent.getBroadcast(ctx, re.getIdAsHash(), alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager sysAlarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device. Setting an alarm for the
        // same PendingIntent replaces the earlier one.
        sysAlarmManager.set(AlarmManager.RTC_WAKEUP, re.getAlarmTime(), sender);
    }


    /**
     * Cancelling needs a PendingIntent that matches by receiver class and request code. Extras are
     * ignored in matching, so the id extra is not set here.
     */
    static void cancel(Context ctx, CrnReminder reminder) {
        Intent alarmIntent = new Intent(ctx, AlarmBroadcastReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(ctx, reminder.getIdAsHash(), alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager sysAlarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        sysAlarmManager.cancel(sender);
    }
}
