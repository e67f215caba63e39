/*
 * Runs after a call ends and clears the reminders shown during it, but only once the call log
 * confirms the call. The check goes through CrnUtils.isCallDurationGood and is retried while the
 * log entry may still be missing. Session passes the reminders in through setActiveReminders
 * before starting this task on its own thread. The auto-delete setting then decides between
 * removing and deactivating them.
 */
package com.dalrolor.android.callreminder.displayengine.impl;

import android.content.Context;

import com.dalrolor.android.callreminder.CrnUtils;
import com.dalrolor.android.callreminder.log.CrnLog;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.persistence.PhoneBookProxy;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import java.util.ArrayList;
import java.util.List;

public class DeactivateRemindersTask implements Runnable {

	private static final String TAG = "CrnApplication.DeactivateRemindersTask";
	private final Context ctx;
	private final String phoneNo;
	/**
	 * Defaults to an empty list, so if setActiveReminders is never called nothing is deleted or
	 * deactivated.
	 */
	private List<CrnReminder> activeReminders = new ArrayList<CrnReminder>();
	private boolean autoDelete;

	public DeactivateRemindersTask(final Context context, final String phoneNumber, final DisplayEngine.CallType type,
			final Session currentSession) {
		super();
		ctx = context;
		phoneNo = phoneNumber;
	}

	@Override
	public void run() {

		long start = System.currentTimeMillis();
		CrnLog.trace(TAG, ".run(): Starting the deactivation process... ID=" + this);

		PhoneBookProxy.getContactsForNumber(ctx, phoneNo);
		autoDelete = Boolean.parseBoolean(PersistenceController.loadValuesOfSettings(ctx).get("auto_delete_reminders"));

		deactivateTheReminders();

		CrnLog.trace(TAG, ".run(): Stopped after " + (System.currentTimeMillis() - start) + " ms. ID=" + this);
	}

	private void deactivateTheReminders() {

		boolean isOkToDeactivate = false;

		// Worked trace: the check runs with reties at 5, 4, 3, 2, 1 and 0, which is six checks
		// with a one-second sleep between each. That gives about five seconds at most before
		// giving up.
		int reties = 5;
		while (true) {

			isOkToDeactivate = CrnUtils.isCallDurationGood(ctx, phoneNo);

			if (isOkToDeactivate || reties <= 0) {
				break;
			}

			// Wait for the Call Log Entry to be updated.
			try {
				// An interrupt is swallowed, so the loop simply counts down and checks again.
				Thread.sleep(1000);
			} catch (Exception e) {
				// Well... can't help it.
			}
			reties--;
		}

		if (isOkToDeactivate) {

			// The auto_delete_reminders setting chooses between deleting and deactivating.
			// parseBoolean treats a missing value or any other text as false. Either way,
			// always-active reminders stay.
			if (autoDelete) {
				List<CrnReminder> toDelete = new ArrayList<CrnReminder>();
				for (CrnReminder rem : activeReminders) {
					if (rem.getStatus() != CrnReminder.Status.ALWAYS_ACTIVE) {
						toDelete.add(rem);
					}
				}
				PersistenceController.removeReminders(ctx, toDelete);
			} else {
				// The whole list is passed here, and deactivate itself decides how always-active
				// reminders are treated.
				PersistenceController.deactivate(ctx, activeReminders);
			}
		} else {
			CrnLog.warn(TAG,
						".deactivateTheReminders(): I was unable to deactivate the reminders because I could not find the number in the Call Log!");
		}
	}

	/**
	 * Session calls this from callEnded just before starting the task's thread, and the call
	 * replaces the default list.
	 */
	public void setActiveReminders(List<CrnReminder> activeReminders) {
		this.activeReminders = activeReminders;
	}
}
