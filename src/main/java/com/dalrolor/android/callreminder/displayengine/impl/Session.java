/*
 * Tracks one call through its lifecycle. init stores the three tasks and ringing starts the
 * reminder display task on its own thread. callEnded hands the reminders collected by the display
 * task to the after-call and deactivation tasks and starts both in parallel. Whichever of
 * forceStop or callEnded runs first marks the session ended, after which callEnded does nothing
 * and canDisplayToast returns false. init must run before ringing and callEnded, since both use
 * the task fields. It also posts a notification whose actions open the reminder editor or the
 * contact screen for the number.
 */
package com.dalrolor.android.callreminder.displayengine.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.editorscreen.EditorActivity;
import com.dalrolor.android.callreminder.log.CrnLog;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.persistence.PhoneBookProxy;
import com.dalrolor.android.callreminder.pojo.CrnContact;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import java.util.List;

final class Session {

	private static final String TAG = "CrnApplication.Session";
	private static final String PHONE_NUMBER = "PHONE_NUMBER";

	/**
	 * isEnded is read and written only inside synchronized methods. isAnswered is volatile because
	 * answerCall and wasAnswered are not synchronized and may run on different threads.
	 */
	private boolean isEnded;
	private volatile boolean isAnswered;

	private ShowReminderTask displayTask;
	private DeactivateRemindersTask deactivateTask;
	private ShowACWTask showACWTask;

	synchronized void init(final ShowReminderTask reminderTask, final ShowACWTask acwTask,
			final DeactivateRemindersTask deactivateTask) {

		this.displayTask = reminderTask;
		showACWTask = acwTask;
		this.deactivateTask = deactivateTask;

		CrnLog.trace(TAG, ".init(): Session initiated!");
	}

	synchronized void forceStop() {
		isEnded = true;

		CrnLog.warn(TAG, ".forceStop(): Session was forced to stop!");
	}

	synchronized void ringing() {
		CrnLog.trace(TAG, ".ringing(): Ringing called! Starting the display-toast-task!");

		new Thread(displayTask).start();
	}

	/**
	 * Returns false once forceStop or callEnded has run.
	 */
	synchronized boolean canDisplayToast() {
		return !isEnded;
	}

	synchronized void callEnded() {
		// A later IDLE, such as after a ring that started no session, finds this session ended and
		// runs nothing again for its reminders.
		if (isEnded) {
			return;
		}
		CrnLog.trace(TAG, ".callEnded(): Call has ended! Starting AFC-Task & Deactivate-Task!");

		isEnded = true;
		// The reminders are read at call end, so both tasks get whatever the display task has
		// collected by that moment.
		showACWTask.setActiveReminders(displayTask.getActiveReminders());
		deactivateTask.setActiveReminders(displayTask.getActiveReminders());

		// The two tasks run on separate threads and neither waits for the other.
		new Thread(showACWTask).start();
		new Thread(deactivateTask).start();
	}

	public void answerCall() {
		isAnswered = true;

		CrnLog.trace(TAG, ".answerCall(): Call was answered!");
	}

	public boolean wasAnswered() {
		return isAnswered;
	}

	public void displayNotification(final Context ctx, final String phoneNumber) {

		// Only shown on API level 16 and above.
		if (Build.VERSION.SDK_INT > 15) {

			PendingIntent piAddRem = getPendingIntentForAddReminder(ctx, phoneNumber);
			PendingIntent piAddContact = getPendingIntentForContact(ctx, phoneNumber);

			Notification n = new Notification.Builder(ctx)
					.setContentTitle("Call Reminder Notes")
					.setContentText("Press here to add a new reminder for " + phoneNumber)
					.setSmallIcon(R.drawable._common_icon)
					.setContentIntent(piAddRem)
					.addAction(R.drawable._acw_add_rem, "", piAddRem)
					.addAction(R.drawable._acw_add_contact, "", piAddContact).getNotification();

			final NotificationManager notificationManager = (NotificationManager) ctx
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting under the same ID replaces the previous call's notification, and
			// DisplayEngine.stopNotification cancels it by this ID.
			notificationManager.notify(21011988, n);
		}
	}

	private PendingIntent getPendingIntentForAddReminder(final Context ctx, final String phoneNumber) {

		Intent editorIntent = new Intent(ctx, EditorActivity.class);
		editorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// This lookup and the one below run on the thread calling startNewSession, while the
		// DisplayEngine lock is held.
		List<CrnContact> contacts = PhoneBookProxy.getContactsForNumber(ctx, phoneNumber);

		List<CrnReminder> rem = PersistenceController.getActiveReminders(ctx, contacts, phoneNumber);

		// With no active reminder the editor receives only the number. Otherwise the first active
		// reminder's fields prefill it, so that reminder is edited instead of a new one being
		// made.
		if (rem.isEmpty()) {
			editorIntent.putExtra(PHONE_NUMBER, phoneNumber);
		} else {
			editorIntent.putExtra("REMINDER_PHONE_NAME", rem.get(0).getNameOrPhone());
			editorIntent.putExtra("REMINDER_ID", rem.get(0).getId());
			editorIntent.putExtra("REMINDER_MSG", rem.get(0).getMsgText());
			editorIntent.putExtra("REMINDER_TYPE", rem.get(0).getType().toString());
			editorIntent.putExtra("REMINDER_CID", rem.get(0).getContactId());
			editorIntent.putExtra("REMINDER_ALARM", rem.get(0).getAlarmTime());
			editorIntent.putExtra("REMINDER_CATEGORY", rem.get(0).getCategory());
			editorIntent.putExtra("REMINDER_AACTIV", rem.get(0).getStatus().toString());
		}

		// FLAG_UPDATE_CURRENT swaps in the new extras if a matching pending intent already exists,
		// so the action points at the latest caller. Request code 10 keeps this one apart from the
		// contact intent's code 11.
		return PendingIntent.getActivity(ctx, 10, editorIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent getPendingIntentForContact(final Context ctx, final String phoneNumber) {

		// The contacts SHOW_OR_CREATE_CONTACT action uses a tel: URI, and FORCE_CREATE asks it to
		// go straight to creating a contact.
		Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", Uri.parse("tel:" + phoneNumber));
		intent.putExtra("com.android.contacts.action.FORCE_CREATE", true);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		return PendingIntent.getActivity(ctx, 11, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
