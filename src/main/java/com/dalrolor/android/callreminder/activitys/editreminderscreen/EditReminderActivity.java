package com.dalrolor.android.callreminder.activitys.editreminderscreen;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.CallReminderHelpIncludedActivity;
import com.dalrolor.android.callreminder.activitys.assignscreen.AssignPersonsActivity;
import com.dalrolor.android.callreminder.alarm.AlarmReminderManager;
import com.dalrolor.android.callreminder.exception.InvalidReminderArgumentException;
import com.dalrolor.android.callreminder.model.CallReminderApplication;
import com.dalrolor.android.callreminder.model.Contact;
import com.dalrolor.android.callreminder.model.Reminder;
import com.dalrolor.android.callreminder.persistence.db.RemindersDBManager;
import com.dalrolor.android.callreminder.utils.CRConstants;
import com.dalrolor.android.callreminder.utils.CRLog;
import com.dalrolor.android.callreminder.utils.CRUtils;
import com.dalrolor.android.callreminder.utils.LocalyticsConstatnts;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class EditReminderActivity extends CallReminderHelpIncludedActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, TextWatcher {

	static final  int TIME_DIALOG_ID = 0;
	static final  int DATE_DIALOG_ID = 1;

	// Initializing Log with the name of the activity
	private static final String TAG = "EditReminderActivity";

	//Final static fields
	public final static int REQUEST_ASSIGN_REMINDER = 10;
	public final static int REQUEST_SHOW_REMINDERS = 20;
	public final static int PLACE_MAIN_MENU = 1;
	public static final int PLACE_MANAGE_REMINDERS = 3;
	public final static int PLACE_PRO_WINDOW = 2;
	public final static int RESULT_GOTO_MAIN_MENU = 160;
	public final static int RESULT_BACK_BUTTON = 170;
	/**
	 * 3 * 60 * 1000 = 180,000 ms, the offset added to the default alarm time.
	 */
	private static final int THREE_MINUTES = 3*60*1000;
	/**
	 * 1000 * 60 * 2 = 120,000 ms, the least lead an alarm may have when saved.
	 */
	public static int ALARM_BUFFER = 1000 * 60 * 2;

	//Widgets
	private Button btnAssign;
	private Button btnDatePicker, btnTimePicker; 
	private EditText editText;
	private CheckBox checkbox_addCallbackAlarm;
	/**
	 * True while a Cancel in a picker should uncheck the callback alarm box.
	 */
	private boolean mustCancel = false;
	private int mHour = -1;
	private int mMinute = -1;
	private int mYear = -1;
	private int mMonth = -1;
	private int mDay = -1;

	/**
	 * Stays PLACE_MAIN_MENU until onCreate reads the intent.
	 */
	private int startedFrom = PLACE_MAIN_MENU;
	//Phone number of the user when started from ProWindow
	private String phoneNumber = "no_phone_number";

	//Additional widgets (for PRO WINDOW)
	private TextView text_question;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Find where the activity was started from; configureLayout labels the assign button by it
		startedFrom = findStartingPlace(getIntent());

		//Setup the layout
		configureLayout();

		CRLog.e(TAG, ".onCreate() # Activity was started from : " + startedFrom);

		//If started from Pro Window => modify some of the content 
		if(startedFrom == PLACE_PRO_WINDOW){
			CRLog.e(TAG, "started from PRO WINDOW");
			// Find phone number (may be missing if the user hit a wrong button)
			phoneNumber = findPhoneNumber(getIntent());

			// Note that we're assuming that all the contacts ar enot deleted since last load!
			String contactsOrNumber = ((CallReminderApplication) getApplication()).getContactsNames(phoneNumber);
			String displayedInfo;
			
			//This means that names's list was returned! (it will end with a space)
			if(contactsOrNumber.endsWith(" ")){
				displayedInfo =  getString(R.string.ProWindowContact) + " " + contactsOrNumber;  
			}else{//this means that only numbers were returned
				displayedInfo = getString(R.string.ProWindowNumber) + " " + contactsOrNumber;
			}

			//Question widget:

			// Display number info as a question
			text_question = (TextView) findViewById(R.id.contacts);
			text_question.setText(String.format(getString(R.string.quickmodedialog_text_dialogQuestion), displayedInfo));
			text_question.setPadding(0, 2, 0, 2);

		}else if(startedFrom == PLACE_MANAGE_REMINDERS){
			btnAssign.setText(R.string.general_save);
		}

		// Needs startedFrom, because only manage mode loads the stored reminder over the default
		// time.
		loadData();
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Invoke soft keyboard when activity starts
		editText.requestFocus();
	}

	/**
	 * Handles events on Click from all kind of buttons buttons on the Edit Screen
	 */
	public void onClick(View v) {
		if (v == btnAssign) {
			CRLog.i(TAG, "onClick() the beginning of the method #  button=assign" + " current time="+System.currentTimeMillis());
			// Extract & prepare data for the reminder
			String reminderMsg = editText.getText().toString();
			reminderMsg = reminderMsg.trim();
			long timestamp = getCurrentTimeStamp();

			//Alarm consistency (-1900 means no alarm)
			if(System.currentTimeMillis()+ALARM_BUFFER > timestamp && timestamp != Reminder.NO_ALARM){
				Toast.makeText(this, R.string.warn_alarm_to_close, Toast.LENGTH_LONG).show();

				//make sure the alarm does not exists
			}else if (validAlarm(timestamp) == false){	
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.alarm_already_exists));
				AlertDialog alert = builder.create();
				alert.show();
			}else{
				CRLog.d(TAG, ".onClick() # Activity started from : " + startedFrom); 
				//Switch to appropriate screen
				if(startedFrom == PLACE_MAIN_MENU){

					// Start assigning persons screen for classic reminder
					addClassicReminder(reminderMsg, timestamp);
					CRLog.i(TAG, "onClick() after preparing to add a clssic reminder #  button=assign" + " current time="+System.currentTimeMillis());
				}
				// Do database operation based on the case we were started from
				if (startedFrom == PLACE_PRO_WINDOW){

					// Add the QUICK reminder to Database
					addQuickReminder(reminderMsg, timestamp);
					CRLog.i(TAG, "onClick() after adding a quick reminder #  button=assign" + " current time="+System.currentTimeMillis());
					// The quick reminder is already stored, so the screen closes at once.
					finish();

				}
				if (startedFrom == PLACE_MANAGE_REMINDERS){

					// Update current reminder		
					Reminder r = CallReminderApplication.getCurrentReminder();

					// Check if the message or alarm has changed
					if(!reminderMsg.equals(r.getRemeinderMessage()) || (timestamp != r.getAlarm())){
						CRLog.d(TAG, ".onClick() # (before) reminder=" + r.toString());
						r.setMessage(reminderMsg);
						r.setAlarm(timestamp);

						// Update the current reminder to DB
						RemindersDBManager dbManager = new RemindersDBManager(this);
						dbManager.modify(r);
						CRLog.d(TAG, ".onClick() # reminder=" + r.toString());

						// Only active reminders get an alarm
						if(r.getState() == Reminder.ACTIVE){
							if(timestamp != Reminder.NO_ALARM){ // Update to new time
								AlarmReminderManager.createOrUpdate(timestamp, r.getContactId(),
										r.getMessageId(), this);
							}else{ // Cancelling alarm
								AlarmReminderManager.cancel(this, r.getContactId(), r.getMessageId());
							}

						}
					} // end check for date change

					CRLog.i(TAG, "onClick() the end of the method #  button=assign" + " current time="+System.currentTimeMillis());
					finish();
				}
			}
		} else if (v == btnDatePicker) {

			// Need to cancel date picker and set the checkbox to unchecked
			// after the user hits cancel
			if(checkbox_addCallbackAlarm.isChecked() == false){
				// mustCancel records that the box was unchecked before the dialog opened. Cancel
				// then unchecks it again, instead of leaving an alarm the user never confirmed.
				mustCancel = true;
			}				
			// Set the checkbox to checked if the user changes date of checking it
			checkbox_addCallbackAlarm.setChecked(true);

			// Time picker is showed with the time earlier settled
			MyDatePickerDialog theDatePickerDialog = new MyDatePickerDialog(this,new MyDateHandler(), mYear, mMonth, mDay);

			// Cancel button restores the checkbox if it was unchecked before
			theDatePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.general_cancel), 
			new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					if (whichButton == DatePickerDialog.BUTTON_NEGATIVE){
						CRLog.w(TAG, "Cancel button");
						if(mustCancel){
							checkbox_addCallbackAlarm.setChecked(false);
						}
					}
				}
			});
			theDatePickerDialog.show();
			
		} else if (v == btnTimePicker) {

			//Need to cancel TimePickerDialog and set the checkbox to unchecked
			//after the user hits cancel
			if(checkbox_addCallbackAlarm.isChecked() == false){
				// Same rule as for the date picker. Both dialogs share the one mustCancel flag.
				mustCancel = true;
			}	
			//set the checkbox to checked if the user changes time of checking it
			checkbox_addCallbackAlarm.setChecked(true);

			//Time picker is showed with the time earlier settled
			MyTimePickerDialog theTimePickerDialog = new MyTimePickerDialog(this, new MyTimeHandler(), mHour, mMinute, true);

			// Cancel button restores the checkbox if it was unchecked before
			theTimePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.general_cancel),
			new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					if (whichButton == DatePickerDialog.BUTTON_NEGATIVE){
						CRLog.w(TAG, "Cancel button");
						if(mustCancel){
							checkbox_addCallbackAlarm.setChecked(false);
						}
					}
				}
			});
			theTimePickerDialog.show();
		}
		// Deal with check box button
		else if(v == checkbox_addCallbackAlarm){
			if(checkbox_addCallbackAlarm.isChecked()){
				// A user who checks the box by hand has accepted the alarm, so Cancel in a picker
				// must not undo it.
				mustCancel = false;
				CallReminderApplication.
				tagCRSession("Callback Alarm", LocalyticsConstatnts.getUidLocalyticsInfo(),EditReminderActivity.this);
			}else{
				mustCancel = true;
			}
		}
	}

	private boolean validAlarm(long timestamp){
		RemindersDBManager db = new RemindersDBManager(this);
		Reminder currentReminder = CallReminderApplication.getCurrentReminder();
		List<Reminder> all;

		// Without an alarm there is nothing to clash with, so the result is always true.
		if (timestamp != Reminder.NO_ALARM){
			if(startedFrom == EditReminderActivity.PLACE_MANAGE_REMINDERS && currentReminder != null) {
				// When editing, the reminder being saved is left out, so it cannot clash with its
				// own stored alarm.
				all = db.getAllExceptThis(currentReminder.getMessageId());
			}else{
				all = db.getAll();
			}

			for(Reminder r: all){
				// Two alarms clash when they are less than 60,000 ms apart. One exactly a minute
				// away is still accepted. Reminders without an alarm are ignored.
				if(r.hasAlarm()&& Math.abs(r.getAlarm()-timestamp) < CRConstants.ONE_MINUTE){
					return false;	
				}
			}
		}
		return true;
	}

	/**
	 * Updates the text and color of the date and time buttons when the
	 * Callback Alarm check box changes
	 * 
	 * @param buttonView needed for overriding method (nothing special about it)
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Hide keyboard if it's still on screen
		hideKeyboard();

		CRLog.d(TAG, ".onCheckedChanged() # Method was called and info on the buttons was updated!");
		// No alarm: show placeholder texts in gray
		if(checkbox_addCallbackAlarm.isChecked() == false){
			btnTimePicker.setText(getString(R.string.general_time));
			btnTimePicker.setTextColor(getResources().getColor(R.color.general_mid_gray));
			btnDatePicker.setText(getString(R.string.general_date));
			btnDatePicker.setTextColor(getResources().getColor(R.color.general_mid_gray));
		}else{
			// Alarm is set: show the buttons in black

			btnTimePicker.setTextColor(Color.BLACK);
			btnDatePicker.setTextColor(Color.BLACK);

			//Do this if we're NOT in manage reminders screen 
			if(startedFrom != EditReminderActivity.PLACE_MANAGE_REMINDERS){
				// Initialize current time
				btnTimePicker.setText(getCurrentTime());
				btnDatePicker.setText(getCurrentDate());
			}else{

				//Initialize with date & time previously nominated
				displayDate();
				displayTime();
			}
		}
	}

	// updates the date in the date button
	public void displayDate() {
		btnDatePicker.setText(
				new StringBuilder()
				// Month is 0 based so add 1
				.append(" ").append(mYear).append("-").append(pad(mMonth+1)).append("-").append(pad(mDay)));
	}

	// updates the time in the time button
	public void displayTime() {
		btnTimePicker.setText(new StringBuilder().append(pad(mHour)).append(":")
				.append(pad(mMinute)));
	}

	@Override
	public String getHelpMessage() {
		return getString(R.string.help_editreminder);
	}
	/**
	 * Check the number of characters in EditText to determine
	 * if the Save button should be enabled or disabled.
	 *
	 */
	public void afterTextChanged(Editable s) {
		CRLog.i(TAG, "#afterTextChanged()");
		// Determine if button must be enabled or disabled
		if (s.length() >= CRConstants.MIN_MSG_LENGTH) {
			// Enable the button to save the reminder
			btnAssign.setEnabled(true);
			btnAssign.setFocusable(true);
		} else {
			// Disable the button, the field is empty
			btnAssign.setEnabled(false);
			btnAssign.setFocusable(false);
		}

	}
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Handles results from other activities
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	

		CRLog.d(TAG, ".onActivityResult()" + " # requestCode=" + requestCode + " resultCode="
				+ resultCode);

		// No need to check requestCode
		// RESULT_GOTO_MAIN_MENU means that the user hit the main menu button 
		if (resultCode == RESULT_GOTO_MAIN_MENU) {
			finish();
		} else if (resultCode == RESULT_BACK_BUTTON) {
			editText.setText("");
			checkbox_addCallbackAlarm.setChecked(false);
		}
	}

	/**
	 * Finds the phone number connected to this intent
	 * @return the number if the intent contains it and it's not null or "no_phone_number" if 
	 * it can't find it
	 */
	private String findPhoneNumber(Intent aIntent){

		String number = "no_phone_number"; // The value that will be returned

		if(aIntent == null){
			number = "no_phone_number";
		}else{
			//did we get any extras
			if(aIntent.getExtras() == null){
				number = "no_phone_number";
			}else{

				// getString gives null when the key is absent. That is replaced by the placeholder
				// below.
				number = aIntent.getExtras().getString("active_phone_number");

				//make sure it's not null
				if(number == null){
					number = "no_phone_number";
				}
			}
		}
		return number;
	}

	/**
	 * Returns where the this intent was started
	 * 
	 * @param aIntent Intent that contains the "extra" value where the starting value of this activity is 
	 * 
	 * @return PLACE_MANAGE_REMINDERS if was startedFrom from Manage Reminders screen and 
	 * PLACE_MAIN_MENU if startedFrom from Main Menu or PLACE_PRO_WINDOW if startedFrom from ProWindow
	 */

	private int findStartingPlace(Intent aIntent){

		int tempStartPlace = PLACE_MAIN_MENU;

		// Maybe intent is null and we did not get anything extra 
		if(aIntent == null){
			tempStartPlace = PLACE_MAIN_MENU;
		}else{

			//did we get any extras
			if(aIntent.getExtras() == null){
				tempStartPlace = PLACE_MAIN_MENU;
			}else{

				// Find where we are coming from (set according to our old location)
				tempStartPlace = aIntent.getExtras().getInt("activity_started_from");

				// Expected value wasn't found
				if ((tempStartPlace != PLACE_MAIN_MENU) && (tempStartPlace != PLACE_MANAGE_REMINDERS) && (tempStartPlace != PLACE_PRO_WINDOW)){
					tempStartPlace = PLACE_MAIN_MENU;
				}
			}
		}
		return tempStartPlace;
	}

	/**
	 * Hides the keyboard if it's open
	 */
	private void hideKeyboard(){

		// Get manager to the Input Method
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		// Every failure is caught and logged, so hiding the keyboard never breaks the checkbox or
		// picker handlers that call it.
		try{
			// Check if keyboard may be anchored under somehow
			if (this.getCurrentFocus() != null)
			{
				inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			else
			{
				CRLog.w(TAG,"#hideKeyboard():  this.getCurrentFocus() returns null");
			}
		}catch(Throwable e){
			CRLog.e(TAG,"#hideKeyboard(): error: "+e);
			CallReminderApplication.
			tagCRSession("ERROR", LocalyticsConstatnts.getErrorLocalyticsInfo("EditReminderActivity"+"#hideKeyboard(): error: "+e), this);
		}
	}

	/**
	 * This adds a reminder without any receivers (receivers will be assigned in AssignPersonActivity
	 * later).
	 * 
	 * @param aMessage Message of the reminder
	 * @param timestamp Time on which callback alarm will trigger
	 */
	private void addClassicReminder( String aMessage, long timestamp){

		// Check if message is empty
		if(aMessage == null){
			CRLog.e(TAG, ".addClassicReminder () # Could not set reminder's message because message was null!");
			CallReminderApplication.
			tagCRSession("ERROR", LocalyticsConstatnts.getErrorLocalyticsInfo("EditReminderActivity.addClassicReminder () # Could not set reminder's message because message was null!"), this);
		}else{
			// Create intent to start activity
			Intent theIntent = new Intent(this, AssignPersonsActivity.class);

			// Finally, we add the extra messsage and time
			theIntent.putExtra("reminder_message", aMessage);
			theIntent.putExtra("reminder_alarm", timestamp);

			// Start assignPersons Activity
			startActivityForResult(theIntent, REQUEST_ASSIGN_REMINDER);
		}
	}


	/**
	 * Adds a quick reminder as it is in the phonecall reminders or sms quick reminder screen 
	 * 
	 * @param aMessage
	 * @param timeStamp
	 */
	private void addQuickReminder(String aMessage,long timeStamp){

		RemindersDBManager dbManager; // Reminder operations object
		// Check if message is empty
		if(aMessage == null){
			CRLog.e(TAG, ".addQuickReminder() # Could not set reminder's message because message was null!");
			CallReminderApplication.
			tagCRSession("ERROR", LocalyticsConstatnts.getErrorLocalyticsInfo("EditReminderActivity.addQuickReminder() # Could not set reminder's message because message was null!"), this);
		}
		// Check if phone number is invalid 
		else if(phoneNumber == null || phoneNumber.compareTo("no_phone_number") == 0){
			CRLog.e(TAG, ".addQuickReminder() # Could not add quick reminder because phone number is null or no phone number was found!");
			Toast.makeText(this, getResources().getText(R.string.quick_reminder_not_added), Toast.LENGTH_LONG).show();
		}else{

			// Write-permitted database instance
			dbManager = new RemindersDBManager(this);
			// Get the list of all people with number that was called
			List<Contact> listOfContacts = ((CallReminderApplication)getApplication()).getContactsForNumber(phoneNumber);

			// No contact was found
			if(listOfContacts.isEmpty()){

				try{
					// Get that reminder and store it
					Reminder r = Reminder.loadQuicReminder(-1, aMessage, phoneNumber, Reminder.ACTIVE, timeStamp);
					boolean wasAdded = dbManager.add(r);

					if (!wasAdded) //Failure
						Toast.makeText(this, getResources().getText(R.string.quick_reminder_not_added), Toast.LENGTH_LONG).show();

					if(timeStamp != Reminder.NO_ALARM){
						if(r.getState() == Reminder.ACTIVE){
							AlarmReminderManager.createOrUpdate(timeStamp, r.getContactId(), r.getMessageId(), this);
						}
					}

				}catch(InvalidReminderArgumentException e){
					CRLog.e(TAG, ".addQuickReminder() # Could not add reminder to DB! OE=" + e);
					Toast.makeText(this, getResources().getText(R.string.quick_reminder_not_added), Toast.LENGTH_LONG).show();
					CallReminderApplication.
					tagCRSession("ERROR", LocalyticsConstatnts.getErrorLocalyticsInfo("EditReminderActivity.addQuickReminder() # Could not add reminder to DB! OE=" + e), this);
				}
			}

			// Contact was found (= pe the same number may belong to more than one contacts)
			else{
				// Add reminder to every contact in the list
				for(Contact c : listOfContacts){
					try{
						Reminder reminder = Reminder.createReminder(Reminder.REMINDER_TYPE_CLASSIC, c.getContactId(), c.getName(), aMessage, timeStamp);
						boolean wasAdded = dbManager.add(reminder);

						if(timeStamp != Reminder.NO_ALARM){
							if(reminder.getState() == Reminder.ACTIVE){
								AlarmReminderManager.createOrUpdate(timeStamp, reminder.getContactId(), reminder.getMessageId(), this);
							}
						}

						if (!wasAdded) //Failure
							Toast.makeText(this, getResources().getText(R.string.quick_reminder_not_added), Toast.LENGTH_LONG).show();
					}catch(InvalidReminderArgumentException e){
						CRLog.e(TAG, ".addQuickReminder() # Could not add reminder to DB! OE=" + e);
						Toast.makeText(this, getResources().getText(R.string.quick_reminder_not_added), Toast.LENGTH_LONG).show();
						CallReminderApplication.
						tagCRSession("ERROR", LocalyticsConstatnts.getErrorLocalyticsInfo("EditReminderActivity.addQuickReminder() # Could not add reminder to DB! OE=" + e), this);
					}
				}
			}
		}
	}

	/**
	 * Loads data when the activity is first started
	 */
	private void  loadData(){
		Reminder r = null;

		//Current time and date set on buttons
		updateCurrentTime();

		//When we view some reminders from manage reminders screen
		if(startedFrom == PLACE_MANAGE_REMINDERS){
			r = CallReminderApplication.getCurrentReminder();
			CRLog.d(TAG, ".loadData() # reminder=" + r);
			// Load reminder info
			loadReminderInfo(r);
		}
	}


	private void loadReminderInfo(Reminder aReminder){

		if(aReminder != null)
		{	
			editText.setText(aReminder.getRemeinderMessage());
		}

		// Check if alarm existed
		if(aReminder != null && aReminder.hasAlarm()){

			// Extract date & time to display on buttons
			Calendar theCalendar = CRUtils.convertToNormalTime(aReminder.getAlarm());
			mYear = theCalendar.get(Calendar.YEAR);
			// Calendar months are 0-based and are stored that way. March is kept as 2 and shown as
			// "03" by displayDate.
			mMonth = theCalendar.get(Calendar.MONTH);
			mDay = theCalendar.get(Calendar.DATE);
			mHour = theCalendar.get(Calendar.HOUR_OF_DAY);
			mMinute = theCalendar.get(Calendar.MINUTE);	

			//Reminder has an alarm so put a check on check box
			checkbox_addCallbackAlarm.setChecked(true);
		}		
	}

	// Get the current time the date and time into the button text
	private String getCurrentTime() {
		updateCurrentTime();
		return (new StringBuilder().append(pad(mHour)).append(":")
				.append(pad(mMinute))).toString();
	}

	// Get the current time the date into the button text
	private String getCurrentDate() {
		updateCurrentTime();
		return (new StringBuilder()
		// Month is 0 based so add 1
		.append(mYear).append("-").append(pad(mMonth+1)).append("-").append(pad(mDay))).toString();
	}

	// Initializes date and time set on buttons to current values
	private void updateCurrentTime() {
		// The fields take the local time zone of the default Calendar.
		Calendar c = Calendar.getInstance();

		// Add 3 minutes to current time so this way
		// we won't nominate current time as an alarm
		long time = c.getTimeInMillis();
		// 3 * 60 * 1000 = 180,000 ms. That is one minute more than ALARM_BUFFER, so accepting the
		// default date and time straight away passes the too-close check in onClick.
		time = time + THREE_MINUTES;
		c.setTimeInMillis(time);

		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DATE);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
	}

	/**
	 * Extracts the timestamp from the date and time parameters
	 * 
	 * @return timestamp if the checkbox is set and -1900 (no alarm) 
	 * if is not set or invalid
	 */
	private long getCurrentTimeStamp(){

		long returnValue = Reminder.NO_ALARM;	

		// Check for validity of the dat & time from the text buttons
		if((checkbox_addCallbackAlarm.isChecked() == true)
				&& (mYear != -1) && (mMonth != -1) && (mDay != -1)
				&& (mHour != -1) && (mMinute != -1)){

			// Both date and time were chosen convert date and time into a unix timestamp
			returnValue = CRUtils.convertToUnixTime(mYear, mMonth, mDay, mHour, mMinute);
		}
		return returnValue;
	}

	// Utility function for appending date and timestamp
	private static String pad(int c) {
		// Numbers below 10 get a leading zero, for example 7 becomes "07", so times read as 09:05.
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	/**
	 * Load the layout XML file 
	 */
	private void configureLayout(){

		//Set our layout
		setContentView(R.layout.edit_screen);

		// Set gradient background from main menu
		View mainLayout = findViewById(R.id.screen);
		loadGradientBackground(mainLayout);

		// Configure EditText widget
		editText = (EditText) findViewById(R.id.text_reminder);
		editText.addTextChangedListener(this);

		// Configure Call Back checkbox
		checkbox_addCallbackAlarm = (CheckBox) findViewById(R.id.add_callback_alarm);
		checkbox_addCallbackAlarm.setOnCheckedChangeListener(this);
		// Both listeners are needed. onCheckedChanged also fires on setChecked calls from code,
		// while onClick fires only on a user tap, so only a real tap changes mustCancel here.
		checkbox_addCallbackAlarm.setOnClickListener(this);

		// Configure pick time and date button
		btnTimePicker = (Button) findViewById(R.id.pickTime);
		btnTimePicker.setOnClickListener(this);
		btnDatePicker = (Button) findViewById(R.id.pickDate);
		btnDatePicker.setOnClickListener(this);

		// Set up check box, assignButton and text area for new reminders
		btnAssign = (Button) findViewById(R.id.button_assign);
		//Assign button sais save if we're in manage reminders screen
		if(startedFrom == PLACE_MANAGE_REMINDERS)
			btnAssign.setText(R.string.general_save);
		else if(startedFrom == PLACE_PRO_WINDOW)
			btnAssign.setText(R.string.btn_ok);
		btnAssign.setOnClickListener(this);
		// Starts disabled. In manage mode the setText in loadReminderInfo fires afterTextChanged
		// and enables the button.
		btnAssign.setEnabled(false);
		btnAssign.setFocusable(false);
	}

	/**
	 * Listener for the Date Picker dialog
	 */

	private class MyDateHandler implements DatePickerDialog.OnDateSetListener
	{
		public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth)
		{
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			// Set the date
			displayDate();

			// Make the button the active widget
			btnDatePicker.requestFocus();

			// Get rid of the soft keyboard (if displayed)
			hideKeyboard();

		}

	}


	/**
	 * Listener for the Time picker dialog
	 * 
	 */
	private class MyTimeHandler implements TimePickerDialog.OnTimeSetListener
	{
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			mHour = hourOfDay;
			mMinute = minute;

			// Display new time for user
			displayTime();

			// Make the button the active widget
			btnTimePicker.requestFocus();

			// Gets rid of the soft keyboard (if displayed)
			hideKeyboard();
		}

	}


	class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, theme, callBack, year, monthOfYear, dayOfMonth );
		}

		public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth );
		}

		//When user clicks button
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// BUTTON1 is the positive (Set) button. Clearing the flag here stops a later Cancel
			// from unchecking an alarm the user did confirm.
			if (which == AlertDialog.BUTTON1){
				CRLog.w(TAG, "Set button");
				mustCancel = false;
			}
			//should delegate to super so the dialog can be closed.
			super.onClick(dialog, which);
		}

		@Override
		public Bundle onSaveInstanceState() {
			return super.onSaveInstanceState();
		}

	}


	/**
	 * Own implementation od TimePickerDialog
	 * Clears the cancel flag when the set button is pressed
	 */

	class MyTimePickerDialog extends TimePickerDialog {

		public MyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);
		}

		//When user clicks button
		@Override
		public void onClick(DialogInterface dialog, int which) {

			// BUTTON1 is the positive (Set) button. Clearing mustCancel keeps a confirmed time
			// checked if a later dialog is cancelled.
			if (which == AlertDialog.BUTTON1){
				CRLog.w(TAG, "Set button");
				mustCancel = false;
			}

			// Delegating lets the dialog close and pass the chosen time to MyTimeHandler.
			super.onClick(dialog, which);
		}

		@Override
		public Bundle onSaveInstanceState() {
			return super.onSaveInstanceState();
		}

	}


}
