package com.dalrolor.android.callreminder.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalrolor.android.callreminder.model.Reminder;
import com.dalrolor.android.callreminder.utils.CRLog;

/**
 * Helper class to create or update alarms for the reminders
 *
 * @see AlarmBroadcastReceiver
 */
public class AlarmReminderManager {

    /**
     * log tag
     */
    private static final String TAG = "AlarmReminderManager";

    /**
     * Create or update the destination alarm
     *
     * @param timeStamp time the alarm goes off
     * @param ctId contact id
     * @param msgId message id, also used as the request code
     * @param context context
     */
    public static void createOrUpdate(long timeStamp, long ctId, long msgId, Context context) {
        CRLog.i(TAG, "createOrUpdate()# timeStamp:" + timeStamp + " ctId:" + ctId + " msgId:" + msgId + " context: " + context);

        // PendingIntents are matched on component and request code, not extras. A second call with
        // the same msgId replaces the pending alarm, and FLAG_UPDATE_CURRENT refreshes its extras.
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.putExtra("timeStamp", timeStamp);
        intent.putExtra("alarm_contact_id", ctId);
        intent.putExtra("alarm_message_id", msgId);
        // A msgId above Integer.MAX_VALUE cannot serve as a request code, so no alarm is set and
        // nothing is logged. RTC_WAKEUP treats timeStamp as wall-clock milliseconds and wakes the
        // device.
        if (msgId <= Integer.MAX_VALUE) {
            PendingIntent sender = PendingIntent.getBroadcast(context, (int) msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, timeStamp, sender);
        }
    }

    /**
     * Cancel the alarm
     *
     * @param contactId contact id
     * @param messageId message id, also used as the request code
     */
    public static void cancel(Context context, long contactId, long messageId) {
        CRLog.i(TAG, "cancel() ctId:" + contactId + " msgId:" + messageId);

        // Extras are left out because matching ignores them. The same component and request code
        // find the alarm set by createOrUpdate. contactId is only logged.
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        if (messageId <= Integer.MAX_VALUE) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) messageId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        } else {
            CRLog.i(TAG, " could not cancel() ctId:" + contactId + " msgId:" + messageId);
        }
    }

    /**
     * Snooze the reminder
     *
     * @param reminder reminder to snooze
     * @param snoozeTimeStamp time the alarm goes off again
     */
    public static void snooze(Reminder reminder, long snoozeTimeStamp, Context context) {
        if (reminder == null) {
            CRLog.e(TAG, " #snooze() the reminder has become null");
        } else {
            // Snoozing goes through createOrUpdate, so it replaces the pending alarm for this
            // message id instead of adding a second one.
            createOrUpdate(snoozeTimeStamp, reminder.getContactId(), reminder.getMessageId(), context);
        }
    }
}
