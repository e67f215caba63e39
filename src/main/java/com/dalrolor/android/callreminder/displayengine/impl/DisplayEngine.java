/*
 * Keeps the single current call Session and routes phone events to it. Every public entry point is
 * static synchronized, so events from the receiver threads apply one at a time. Starting a session
 * force-stops the previous one, builds its three tasks, starts the reminder display and posts the
 * notification. Stopping ends the session and cancels that notification.
 */
package com.dalrolor.android.callreminder.displayengine.impl;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class DisplayEngine {

	public enum CallType {
		OUTGOING, INCOMING
	};

	/**
	 * stopSession does not clear this field, so later events reach the already-ended session,
	 * whose callEnded then returns early.
	 */
	private static Session currentSession;

	synchronized public static void startNewSession(Context ctx, String phoneNumber, CallType type) {

		if ( currentSession != null ) {
			// forceStop marks the old session ended, so its callEnded returns early and the old
			// after-call and deactivation tasks never start.
			currentSession.forceStop();
			currentSession = null;
		}

		currentSession = new Session();

		final ShowReminderTask reminderTask = new ShowReminderTask(ctx, phoneNumber, type, currentSession);
		final ShowACWTask acwTask = new ShowACWTask(ctx, phoneNumber, type, currentSession);
		final DeactivateRemindersTask deactivateTask = new DeactivateRemindersTask(ctx, phoneNumber, type, currentSession);

		currentSession.init(reminderTask, acwTask, deactivateTask);
		currentSession.ringing();
		currentSession.displayNotification(ctx, phoneNumber);
	}

	synchronized public static void stopSession(Context ctx) {

		if ( currentSession != null ) {
			currentSession.callEnded();
		}

		stopNotification(ctx);
	}

	private static void stopNotification(Context ctx) {

		// This guard matches the API 16+ guard in Session.displayNotification, and the ID
		// cancelled here is the one that method posts under.
		if (Build.VERSION.SDK_INT > 15) {
			final NotificationManager notificationManager = (NotificationManager) ctx
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(21011988);
		}
	}

	synchronized public static void callWasAnswered() {

		if ( currentSession != null ) {
			currentSession.answerCall();
		}
	}
}
