/*
 * Translates phone state broadcasts into DisplayEngine calls on a background thread, after the
 * upgrader has finished. RINGING with a caller number starts an incoming session, OFFHOOK marks
 * the current session answered, and IDLE ends it and removes the notification. Intents without a
 * state extra are ignored.
 */
package com.dalrolor.android.callreminder.displayengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrolor.android.callreminder.CrnUtils;
import com.dalrolor.android.callreminder.displayengine.impl.DisplayEngine;

/**
 * This class will receive RINGING, OFFHOOK and IDLE events from the Phone Manager.
 */
public class PhoneStateChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {

		new Thread((new PhoneStateChangedRunner(ctx, intent)), "PhoneStateChangedRunner-Thread").start();
	}

	private static class PhoneStateChangedRunner implements Runnable {

		private static final String STATE_RINGING = "RINGING";
		private static final String STATE_IDLE = "IDLE";
		private static final String STATE_OFFHOOK = "OFFHOOK";
		private static final String EXTRA_INCOMING_PHONENUMBER = "incoming_number";
		private static final String STATE = "state";

		private final Context ctx;
		private final Intent intent;

		PhoneStateChangedRunner(Context context, Intent theIntent) {
			ctx = context;
			intent = theIntent;
		}

		@Override
		public void run() {

			CrnUtils.waitForUpgraderToFinish();

			if (intent.hasExtra(STATE)) {

				String currentState = intent.getStringExtra(STATE);

				// A RINGING intent without the number extra starts no session, so the OFFHOOK and
				// IDLE events that follow act on whatever session is still current.
				if (currentState.equals(STATE_RINGING) && intent.hasExtra(EXTRA_INCOMING_PHONENUMBER)) {
					DisplayEngine.startNewSession(ctx,
												intent.getStringExtra(EXTRA_INCOMING_PHONENUMBER),
												DisplayEngine.CallType.INCOMING);
				}

				// These are separate checks rather than else-if, but a state string matches at
				// most one of them. OFFHOOK also arrives for outgoing calls, so those sessions get
				// marked answered too.
				if (currentState.equals(STATE_OFFHOOK)) {
					DisplayEngine.callWasAnswered();
				}

				if (currentState.equals(STATE_IDLE)) {
					DisplayEngine.stopSession(ctx);
				}
			}
		}
	}
}
