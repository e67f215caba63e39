package com.dalrolor.android.callreminder.activitys;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.alarm.AlarmNotifier;
import com.dalrolor.android.callreminder.alarm.AlarmReminderManager;
import com.dalrolor.android.callreminder.model.Contact;
import com.dalrolor.android.callreminder.model.Reminder;
import com.dalrolor.android.callreminder.persistence.db.ContactsDBManager;
import com.dalrolor.android.callreminder.persistence.db.RemindersDBManager;
import com.dalrolor.android.callreminder.utils.CRConstants;
import com.dalrolor.android.callreminder.utils.CRLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This is the view that will be automatically shown when an alarm for reminder is triggered!
 * It has 3 buttons : - for canceling the alarm (and the reminder)
 *                    - for start the call to the contact
 *                    - for snooze (reexecution of the alarm after 10 minutes).
 * Pressing BACK is handled like snooze.
 * The notification itself (light, vibration and music) are controled by {@link AlarmNotifier} class!
 * @see CallReminderGradientActivity
 * @see AlarmNotifier
 * @see RemindersDBManager
 *
 */
public class AlarmScreenActivity extends CallReminderGradientActivity implements
		View.OnClickListener {
	private static final String TAG = "AlarmScreenActivity";
	/**
	 * Notification length in milliseconds: 10000 ms = 10 s. After that MyTask silences it, but the
	 * screen stays open.
	 */
	private static final long MUSIC_TIME = 10000;
	private RemindersDBManager remindersDBManager;
	private ContactsDBManager contactsDBManager;
	private Reminder currentReminder;
	private Button btn_call;
	private Button btn_snooze;
	private Button btn_dismiss;
	private TextView reminder_msg;
	private TextView reminder_header;
	private long contactId, messageId, timeStamp;
	private boolean allreadySnoozed;

	private Timer theTimer = new Timer();

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Render the window in 32 bits per pixel.
		window.setFormat(PixelFormat.RGBA_8888);

		// Sets the preferred dither mode for this window.
		window.getDecorView().getBackground().setDither(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CRLog.i(TAG, ".onCreate() # was called for : " + this.toString());
		// Create the DB managers
		remindersDBManager = new RemindersDBManager(this);
		contactsDBManager = new ContactsDBManager(this);
		// Reads the information for this alarm
		Intent starterIntent = getIntent();
		// All three extras must be present. If any one is missing, the activity closes without
		// showing anything.
		if ((starterIntent != null) && starterIntent.hasExtra("alarm_contact_id") && 
				starterIntent.hasExtra("alarm_message_id") && starterIntent.hasExtra("timeStamp")) {
			// getLongExtra also gives the -1 default when an extra is stored under another type,
			// so the -1 check below catches that case too.
			contactId = getIntent().getLongExtra("alarm_contact_id", -1);
			messageId = getIntent().getLongExtra("alarm_message_id", -1);
			timeStamp = getIntent().getLongExtra("timeStamp", -1);
			CRLog.d(TAG,".onCreate() #  Activity started with this infos : messageId="+ messageId + " contactId=" + contactId + " timeStamp" + timeStamp);
			// Ensure all intent extras are available before continue with normal flow
			if (messageId != -1 && contactId != -1 && timeStamp != -1) {
				// Set the view from the XML layout
				setContentView(R.layout.alarm_screen);
				// Loads the gradient background
				loadGradientBackground(findViewById(R.id.screen));
				// Initializes the buttons and the info for the view
				btn_call = (Button) findViewById(R.id.btn_call);
				btn_snooze = (Button) findViewById(R.id.btn_snooze);
				btn_dismiss = (Button) findViewById(R.id.btn_dismiss);
				reminder_msg = (TextView) findViewById(R.id.text_reminder);
				reminder_header = (TextView) findViewById(R.id.reminder_header_text);
				
				// Reads reminder info from the DB
				currentReminder = remindersDBManager.getReminderForAlarm(contactId, messageId, timeStamp);

				if (currentReminder != null){//Was found in DB
					reminder_msg.setText(currentReminder.getRemeinderMessage());
					reminder_header.setText(getString(R.string.callback_alarm) + " " + currentReminder.getPersonsName());
					// Sets the buttons listeners!
					btn_call.setOnClickListener(this);
					btn_dismiss.setOnClickListener(this);
					btn_snooze.setOnClickListener(this);
					// Activate the music,light and vibration
					AlarmNotifier.getInstance(this).startNotification();
					
					// Cleared so that leaving the screen before any button press counts as a
					// snooze in onPause.
					allreadySnoozed = false;
					if (theTimer == null){
						theTimer = new Timer();
					}
					// Only the sound, light and vibration stop after MUSIC_TIME. The activity
					// waits for a button, BACK or onStop.
					theTimer.schedule(new MyTask(), MUSIC_TIME);
				} else {//was not found
					CRLog.w(TAG, ".onCreate() # Can't find the reminder in DB! It is possible that the reminder was shown before alarm! Activity will be closed!");
					closeActivity();
				}
			} else {//One of the 3 IDs was not set properly!
				CRLog.w(TAG, ".onCreate() # AlarmScreen was canceld because one of the 3 parameters was not set! No alarm will be shown!");
				closeActivity();
			}
		} else {
			CRLog.w(TAG, ".onCreate() # Missing info for starting this activity, it will be closed!");
			closeActivity();
		}
	}

	@Override
	public void onClick(View v) {
		// Stops the notification on every click, even when no reminder was loaded.
		AlarmNotifier.getInstance(this).stopNotification();
		//Buttons were pressed!
		if (currentReminder != null) {
			if (v == btn_dismiss) {
				dismiss(currentReminder);
			} else if (v == btn_call) {
				dismiss(currentReminder);
				dial(currentReminder);
			} else if (v == btn_snooze) {
				snooze();
			}
			// Set after dismiss and call too, so the onPause caused by finish() does not snooze a
			// second time.
			allreadySnoozed = true;
			closeActivity();
		}
	}

	private void snooze() {
		RemindersDBManager remindersDBManager = new RemindersDBManager(this);
		// SNOOZE_TIME is counted from now rather than from the original alarm time.
		long snoozeTimeStamp = System.currentTimeMillis() + CRConstants.SNOOZE_TIME;
		if (currentReminder != null) {
			// The model, the stored row, the timeStamp field and the new alarm all carry the same
			// snoozeTimeStamp.
			currentReminder.setAlarm(snoozeTimeStamp);
			timeStamp = snoozeTimeStamp;
			remindersDBManager.modify(currentReminder);
			// Set the alarm for snooze the notification
			AlarmReminderManager.snooze(currentReminder, snoozeTimeStamp, this);
			Toast msg = Toast.makeText(this, R.string.snooze_info,
					Toast.LENGTH_LONG);
			msg.show();
		}
	}

	public void dismiss(Reminder reminder) {
		// Cancels the pending alarm for this contact and message before the reminder is marked as
		// notified.
		AlarmReminderManager.cancel(this, contactId, messageId);
		// NOTIFYED value for the reminder
		reminder.setAlarm(Reminder.NO_ALARM);
		timeStamp = -1L;

		remindersDBManager.modify(reminder);

	}

	public void dial(Reminder reminder) {
		String phoneNb;

		// For this contact id the person's name holds the phone number
		if (contactId == Contact.ID_QUICK_REMINDER)
			phoneNb = reminder.getPersonsName();
		else
			phoneNb = contactsDBManager
					.getDefaultPhoneNumberforContactId(contactId);
		// An empty number shows a toast and opens no dialer.
		if (ensurePhoneNumberExistence(phoneNb)) {
			// ACTION_DIAL only fills in the dialer. The user still presses call, so no call
			// permission is needed.
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri
					.parse("tel:" + phoneNb));
			startActivity(dialIntent);
		}
	}

	/**
	 * A function for testing if the phoneNb for this contact is different from
	 * inexistent phone number!
	 * 
	 * @param phoneNb
	 * @return
	 */
	public boolean ensurePhoneNumberExistence(String phoneNb) {
		// Only the empty string counts as a missing number.
		boolean result = true;

		if ("".equals(phoneNb)) {
			Toast msg = Toast.makeText(this, 
					getString(R.string.inexistent_phone_nb),Toast.LENGTH_LONG);
			// Keeps the toast centred, with half of its default offsets.
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg
					.getYOffset() / 2);
			msg.show();
			result = false;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// Snoozes, then super.onBackPressed() finishes the activity.
		AlarmNotifier.getInstance(this).stopNotification();
		// Press back is equivalent with snooze!
		snooze();
		allreadySnoozed = true;
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Covers leaving the screen without a button, such as Home or an incoming app.
		if (!allreadySnoozed) {
			snooze();// if user press home while alarm was ringing!
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The alarm screen never comes back from the background. Any snooze was already stored in
		// onPause.
		closeActivity();
	}

	private void closeActivity() {
		// Cancelling drops the pending MyTask. A cancelled Timer cannot schedule again.
		if (theTimer != null){
			CRLog.i(TAG, ".closeActivity() # Timer was canceled!");
			theTimer.cancel();
		}
		AlarmNotifier.getInstance(this).stopNotification();
		finish();
	}

	
	/**
	 * Runs on the Timer's own thread, not the UI thread. It stops only the notification.
	 */
	class MyTask extends java.util.TimerTask{
		
		@Override
		public void run(){
			CRLog.i(TAG, "MyTask.run() # was called... the music should stop now...");
			AlarmNotifier.getInstance(AlarmScreenActivity.this).stopNotification();
		}
	}

}
