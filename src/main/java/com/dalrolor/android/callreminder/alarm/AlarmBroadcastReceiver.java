/*
 * Turns an alarm broadcast into the alarm screen. It takes a wakelock, logs the call time, and if
 * the intent carries a reminder ID it starts AlarmActivity in a new task with that ID. Intents
 * without that extra are only logged and ignored.
 */
package com.dalrolor.android.callreminder.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrolor.android.callreminder.CrnApplication;
import com.dalrolor.android.callreminder.activitys.alarmscreen.AlarmActivity;
import com.dalrolor.android.callreminder.log.CrnLog;

/**
 * This Receiver is called when it's time to trigger an Alarm.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver
{
	private static final String TAG = "CrnApplication.AlarmBroadcastReceiver";

	/**
	 * The same key is used to read the reminder ID from the broadcast and to hand it to
	 * AlarmActivity.
	 */
	public static final String REMINDER_ID = "the_reminder";

	@Override
	public void onReceive(Context context, Intent intent) {

		// Hold a wakelock until we're done.
		CrnApplication.acquireWakeLock(context);

		CrnLog.info(TAG, ".onReceive(): Receiver was called at: " + System.currentTimeMillis());

		if ( intent.hasExtra(REMINDER_ID) ) {

			handleAlarmVersion5(context, intent);
		}
		else {
			CrnLog.trace(TAG, ".onReceive(): Event was ignored, possible an v4 alarm!");
		}
	}

	private void handleAlarmVersion5(Context context, Intent intent) {

		long idOfReminder = intent.getLongExtra(REMINDER_ID, Integer.MIN_VALUE);
		CrnLog.trace(TAG, ".handleAlarmVersion5(): ID of the reminder is " + idOfReminder);

		final Intent anIntent = new Intent(context, AlarmActivity.class);
		anIntent.putExtra(REMINDER_ID, idOfReminder);

		// NEW_TASK is required when starting an activity from a receiver's non-activity context.
		// MULTIPLE_TASK makes each alarm open in its own task instead of joining an existing one.
		anIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		anIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		context.startActivity(anIntent);
	}
}
