/*
 * Restores reminder alarms after boot on a background thread, once the upgrader has finished.
 * Reminders with alarms are loaded and split in two. Reminders whose alarm time has already passed
 * get new times, starting now and 30 seconds apart, and are saved through updateReminder. The
 * remaining future alarms are registered through createOrUpdateAlarm. The split happens in place,
 * so each reminder takes only one of the two paths.
 */
package com.dalrolor.android.callreminder.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrolor.android.callreminder.CrnUtils;
import com.dalrolor.android.callreminder.log.CrnLog;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Will setup outstanding alarms for reminders after boot.
 */
public class OnBootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// The work runs on its own thread so that onReceive returns at once, while the upgrader
		// wait and the database access happen off the main thread.
		new Thread(new AlarmRegister(context), "AlarmRegister-Thread").start();
	}

	private static class AlarmRegister implements Runnable {

		private static final String TAG = "CrnApplication.OnBootBroadcastReceiver.AlarmRegister";
		private final Context context;

		AlarmRegister(final Context context) {
			this.context = context;
		}

		@Override
		public void run() {

			// Wait until we're ready.
			CrnUtils.waitForUpgraderToFinish();

			// Load all reminders that needs alarms.
			List<CrnReminder> remWithAlarm = PersistenceController.getRemindersWithAlarm(context);
			remWithAlarm = Collections.synchronizedList(remWithAlarm);

			// Remove the ones whose time has passed.
			long now = Calendar.getInstance().getTimeInMillis();
			// This call removes the expired reminders from remWithAlarm and returns them, so the
			// loop over remWithAlarm below sees only future alarms.
			List<CrnReminder> expiredRem = removeRemindersWithExpiredAlarm(now, remWithAlarm);

			// Move the expired alarms to now, 30 seconds apart from each other.
			for ( CrnReminder re : expiredRem ) {
				re.setAlarmTime(now);
				PersistenceController.updateReminder(context, re);

				// Example: three expired reminders found at boot time T get alarm times T, T+30000
				// and T+60000 ms.
				now += 30 * 1000;
			}

			// Create alarms for all remaining.
			for ( CrnReminder re : remWithAlarm ) {
				CrnLog.trace(TAG, ".run(): Created alarm for " + re);
				PersistenceController.createOrUpdateAlarm(context, re);
			}
		}

		private List<CrnReminder> removeRemindersWithExpiredAlarm(final long now, final List<CrnReminder> remWithAlarm) {

			List<CrnReminder> results = new ArrayList<CrnReminder>();

			Iterator<CrnReminder> iterator = remWithAlarm.iterator();
			while ( iterator.hasNext() ) {
				CrnReminder rem = iterator.next();
				// An alarm time exactly equal to now counts as expired, and reminders for which
				// hasAlarm is false are never moved.
				if ( rem.hasAlarm() && rem.getAlarmTime() <= now ) {
					CrnLog.trace(TAG, ".removeRemindersWithExpiredAlarm(): Reminder is " + rem + " Now is: " + now);
					results.add(rem);
					// Removing through the iterator avoids the ConcurrentModificationException
					// that calling remove on the list during iteration would throw.
					iterator.remove();
				}
			}

			return results;
		}
	}
}
