/*
 * Runs after a call ends and decides whether to open AfterCallActivity. It reads the settings and
 * the phone book matches for the number. When the window is enabled for this caller, it starts the
 * activity with the number and the IDs of the reminders shown during the call. Session supplies
 * those reminders through setActiveReminders before starting this task on its own thread.
 */
package com.dalrolor.android.callreminder.displayengine.impl;

import android.content.Context;
import android.content.Intent;

import com.dalrolor.android.callreminder.activitys.AfterCallActivity;
import com.dalrolor.android.callreminder.log.CrnLog;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.persistence.PhoneBookProxy;
import com.dalrolor.android.callreminder.pojo.CrnContact;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ShowACWTask implements Runnable {

	private static final String TAG = "CrnApplication.ShowACWTask";
	private final Context ctx;
	private final String phoneNo;
	private List<CrnReminder> reminders = new ArrayList<CrnReminder>();

	public ShowACWTask(final Context context, final String phoneNumber, final DisplayEngine.CallType type, final Session session) {
		super();
		this.ctx = context;
		phoneNo = phoneNumber;
	}

	@Override
	public void run() {
		long start = System.currentTimeMillis();
		CrnLog.trace(TAG, ".run() Started.... ID=" + this);

		Map<String, String> settings = PersistenceController.loadValuesOfSettings(ctx);
		List<CrnContact> contacts = PhoneBookProxy.getContactsForNumber(ctx, phoneNo);

		// A setting of 1 means unknown callers only and 2 means everyone; any other number shows
		// nothing. A missing or non-numeric value makes parseInt throw, which ends the task.
		// Example: with 1 and a number that matches one contact, no window opens.
		int enabled = Integer.parseInt(settings.get("enable_after_call_window"));

		// Show the after call window if it's enabled for unknown contacts or for everyone.
		if ((enabled == 1 && contacts.isEmpty()) || enabled == 2) {

			CrnLog.trace(TAG, ".run(): After call window is enabled for " + (enabled == 1 ? "only unknown contacts" : " everyone"));

			Intent theIntent = new Intent(ctx, AfterCallActivity.class);
			// NEW_TASK is needed because the activity is started from a non-activity context.
			theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			theIntent.putExtra("active_phone_number", phoneNo);
			// IDs are joined with a trailing semicolon each, so reminders 3 and 7 give "3;7;" and
			// no reminders give an empty string.
			theIntent.putExtra("active_reminders_ids", getReminderIds());
			ctx.startActivity(theIntent);
		}

		CrnLog.trace(TAG, ".run(): Stopping after " + (System.currentTimeMillis() - start) + " ms. ID=" + this);
	}

	private String getReminderIds() {

		final StringBuilder builder = new StringBuilder();

		if (reminders == null) {
			reminders = new ArrayList<CrnReminder>();
		}

		for (CrnReminder r : reminders) {

			builder.append(r.getId());
			builder.append(";");
		}

		return builder.toString();
	}

	public void setActiveReminders(List<CrnReminder> activeReminders) {
		// A null list is replaced by an empty one, so getReminderIds always has a list to iterate.
		this.reminders = activeReminders != null ? activeReminders : new ArrayList<CrnReminder>();
	}
}
