/*
 * Reacts to an outgoing-call broadcast on a background thread. After the upgrader finishes, if the
 * intent holds the dialed number, it starts a new DisplayEngine session for that number as an
 * outgoing call. Without the number it does nothing.
 */
package com.dalrolor.android.callreminder.displayengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrolor.android.callreminder.CrnUtils;
import com.dalrolor.android.callreminder.displayengine.impl.DisplayEngine;

/**
 * Used to detect outgoing calls and trigger a ShowReminder-Task.
 */
public class OutgoingCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				// Wait for the upgraders to finish their magic.
				CrnUtils.waitForUpgraderToFinish();

				if (intent.hasExtra(Intent.EXTRA_PHONE_NUMBER)) {
					String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
					// The application context is passed because the session and its tasks outlive
					// this receiver's callback.
					DisplayEngine.startNewSession(context.getApplicationContext(), phoneNumber,
							DisplayEngine.CallType.OUTGOING);
				}
			}
		}, "OutgoingCallReceiver-Thread").start();

	}
}
