/*
 * Shows the ringing screen for one stored reminder, whose id arrives as the long extra
 * "the_reminder". onCreate loads the reminder, fills in the title and message, starts the shared
 * AlarmNotifier and arms a timer that silences it after 30 seconds. Each button first stops the
 * sound. Dismiss clears the alarm time, call does the same and then opens the dialer, and snooze
 * moves the alarm ten minutes ahead; each change is saved through PersistenceController. Every
 * exit goes through closeActivity, which cancels the timer, stops the notifier, releases the wake
 * lock and finishes.
 */
package com.dalrolor.android.callreminder.activitys.alarmscreen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.CrnApplication;
import com.dalrolor.android.callreminder.activitys.editorscreen.components.ToastMessage;
import com.dalrolor.android.callreminder.log.CrnLog;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.persistence.PhoneBookProxy;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "CrnApplication.AlarmActivity";
	private Timer theTimer = new Timer();	

	/**
	 * The sound plays for at most 30000 ms, after which MyTask silences it while the screen stays
	 * open.
	 */
	private static final long MUSIC_TIME = 1000 * 30; // 30 seconds
	/**
	 * 600000 ms; snooze adds this to the current clock, so a press at time T stores T + 600000 as
	 * the next alarm time.
	 */
	private static final int DEFAULT_SNOOZE_TIME = 1000 * 60 * 10; // 10 minutes
	
	private Button callBtn;
	private Button snoozeBtn;
	private Button dismissBtn;
	private TextView msgBox;
	private TextView titleBox;
	
	private boolean snoozeButtonPressed;
	
	private CrnReminder theReminder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra there is nothing to show, so the activity finishes before any layout
		// is set.
		if(getIntent() == null || !getIntent().hasExtra("the_reminder")){
			CrnLog.warn(TAG, ".onCreate(): I was forced to close because I haven't found the reminder!");
			closeActivity();
		}else{
			configureLayout();
			// Integer.MIN_VALUE, widened to long, is the not-found default, so a stored id equal
			// to that value is rejected as well.
			long remId = getIntent().getLongExtra("the_reminder", Integer.MIN_VALUE);
			if(remId == Integer.MIN_VALUE){
				CrnLog.warn(TAG, ".onCreate(): I was forced to close because I haven't found a valid reminder id! What I found is " + remId);
				closeActivity();
			}else{
				// A null result, meaning no reminder with this id, closes the screen without
				// ringing.
				theReminder = PersistenceController.getReminderById(this, remId);
				if(theReminder != null){

					msgBox.setText(theReminder.getMsgText());
					titleBox.setText(theReminder.getNameOrPhone());

					AlarmNotifier.getInstance(this).startNotification();
					snoozeButtonPressed = false;
					if(theTimer==null){
						theTimer = new Timer();
					}
					// Fires once on the timer's own thread, not the UI thread; closeActivity
					// cancels it.
					theTimer.schedule(new MyTask(), MUSIC_TIME);

				}else{
					closeActivity();
				}
			}
		}
	}

	private void configureLayout() {
	    setContentView(R.layout.alarm_screen);
	    

		this.callBtn = (Button) findViewById(R.id.call);
		this.callBtn.setOnClickListener(this);
		
		this.snoozeBtn = (Button) findViewById(R.id.snooze);
		this.snoozeBtn.setOnClickListener(this);
		
		this.dismissBtn = (Button) findViewById(R.id.dismiss);
		this.dismissBtn.setOnClickListener(this);
		
		this.msgBox = (TextView)findViewById(R.id.input_box);
		this.titleBox = (TextView)findViewById(R.id.title);
		
	}

	@Override
	public void onClick(View v) {

		// Sound and vibration stop on any button press, before the reminder is changed.
		AlarmNotifier.getInstance(this).stopNotification();
		
		if (v == dismissBtn) {
			this.dismiss();
		}else if(v == callBtn){
			// Calling back also clears the alarm before the dialer opens.
			this.dismiss();
			this.dial();
		} else if (v == snoozeBtn) {
			this.snooze();
		}
		snoozeButtonPressed = true;
		closeActivity();

	}

	private void snooze() {
		new ToastMessage(this, R.string.title_success, R.string.info_snooze).show();
		long newAlarm = System.currentTimeMillis() + DEFAULT_SNOOZE_TIME;
		theReminder.setAlarmTime(newAlarm);
		PersistenceController.updateReminder(this, theReminder);
	}

	public void dismiss() {
		new ToastMessage(this, R.string.title_success, R.string.info_dismiss).show();
		// Long.MIN_VALUE replaces the alarm time and is written back, so the stored reminder keeps
		// no future alarm time.
		theReminder.setAlarmTime(Long.MIN_VALUE);
		PersistenceController.updateReminder(this, theReminder);
	}
	
	public void dial() {
		// Stays empty for any other reminder type, which gives a bare "tel:" URI.
		String phoneNb = "";

		/* with unknown contact */
		if (theReminder.getType() == CrnReminder.Type.WITH_UNKNOWN_CONTACT) {

			phoneNb = theReminder.getNameOrPhone();
		}

		/* with contact */
		if (theReminder.getType() == CrnReminder.Type.WITH_CONTACT) {

			phoneNb = PhoneBookProxy.getDefaultNumberOf(getApplicationContext(),
					theReminder.getContactId());
		}

		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		Intent dialIntent = new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:" + phoneNb));
		startActivity(dialIntent);

	}

	class MyTask extends TimerTask {
		public void run() {
			AlarmNotifier.getInstance(AlarmActivity.this).stopNotification();

		}
	}

	/**
	 * Back counts as a snooze, not a dismiss, and leaves through closeActivity like the buttons.
	 */
	public void onBackPressed() {
		AlarmNotifier.getInstance(this).stopNotification();
		snooze();
		closeActivity();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void closeActivity() {
		// Cancelling first keeps MyTask from reaching the notifier after finish; a cancelled Timer
		// cannot schedule again.
		if(this.theTimer != null){
			this.theTimer.cancel();
		}
		AlarmNotifier.getInstance(this).stopNotification();
		CrnApplication.releaseWakeLock();
		this.finish();
	}
}
