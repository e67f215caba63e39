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

/**Activity for writing a reminder message and its optional callback alarm, in classic, quick or edit mode.**/
public class QuickEditActivity extends CallReminderHelpIncludedActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher {
	
	private static final String  TAG = "QuickEditActivity";
	
	// *********************************** Activity Constants *******************************************
		// request codes for the started activities 
		public static final int REQUEST_ASSIGN_REMINDER = 10;
		public static final int REQUEST_SHOW_REMINDERS  = 20;
		// indicates that the activity was started from the main menu
		public static final int PLACE_MAIN_MENU      	= 1;
		// indicates that the activity was started from the pro-window screen
		public static final int PLACE_PRO_WINDOW 	    = 2;
		// indicates that the activity was started from the manage reminders screen
		public static final int PLACE_MANAGE_REMINDERS  = 3;
	// ***************************************************************************************************************
	
	
	// ********************************* Control's Views **********************************************************
		private EditText    editText        = null;
		private Button      btnAssign       = null;
		private CheckBox    checkbox_addCallbackAlarm = null;
		/** Date selection button */
		private Button btnDatePicker = null;
		/** Time selection button */
		private Button btnTimePicker = null;
		/** Pro Window label */
		private TextView text_question         = null;
	// ************************************************************************************************************
	// ********************************** Result Constants *********************************************************
		public static final int RESULT_GOTO_MAIN_MENU = 160;
		public static final int RESULT_BACK_BUTTON    = 170;
	// ***************************************************************************************************************
		
	// Default hour, minutes year, month and day.
	private int mHour = -1;
	/**
	 * A value of -1 marks a field as unset. getCurrentTimeStamp treats any -1 field as no alarm.
	 */
	private int mMinute = -1;
	private int mYear = -1;
	private int mMonth = -1;
	private int mDay = -1;
	
	static final int TIME_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID = 1;
	private boolean mustCancel = false; 
		
	// *********************** Alaram Buffer *********************************************************
	private static int ALARM_BUFFER = 2 * 60 * 1000; /* two minutes*/
	//	 **************************************************************

	// default the edit activity starts with is the main menu
	private int startedFrom = PLACE_MAIN_MENU;
	
	/**
	 * 180000 ms = 3 * 60 * 1000, one minute more than ALARM_BUFFER.
	 */
	private static final int THREE_MINUTES = 180000; // three minutes 
	// the phone number that is passed if the quick reminder mode was started from the pro window screen
	private String phoneNumber = "no_phone_number";	
	
	// is true if the configuration of the activity has changed
	private boolean configChanged = false;
	
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // extract information from passed Intent; configureLayout labels the assign button by it
        startedFrom       = findStartingPlace(getIntent());
        // startedFrom is decided once here. onNewIntent does not read it again, so a reused
        // activity keeps its first mode.
        
        // layout configuration
        configureLayout();
        CRLog.e(TAG, ".onCreate() # Activity was started from : " + startedFrom);
        if( startedFrom == PLACE_PRO_WINDOW ) {
        	CRLog.e(TAG, "started from PRO WINDOW");
        	phoneNumber = findPhoneNumber (getIntent());
				
      	    String contactsOrNumber = ((CallReminderApplication)getApplication()).getContactsNames(phoneNumber);
      	    
        	String contactsName="";
      	    // A trailing space in the result of getContactsNames selects the contact wording. Any
      	    // other result gets the number wording.
      	    if(contactsOrNumber.endsWith(" ")) {
      	    	contactsName = this.getString(R.string.ProWindowContact)+" "+contactsOrNumber;
      	    }else {
      	    	contactsName = this.getString(R.string.ProWindowNumber)+" "+contactsOrNumber;
      	    }
      	    
			text_question = (TextView) findViewById(R.id.contacts);    
			text_question.setText(String.format(this.getString(R.string.quickmodedialog_text_dialogQuestion), contactsName));
			text_question.setPadding(0, 2, 0, 2);
        }else if(startedFrom == PLACE_MANAGE_REMINDERS) {
        	btnAssign.setText(R.string.general_save);
        }
        loadData();
        
    }
    
    @Override
    protected void onResume() {
    	super.onResume();    	
    	// Focus goes back to the message field each time the screen returns to the foreground.
    	editText.requestFocus();
    	this.configChanged = false;
    	CRLog.e(TAG, ".onResume() # was called... configChanged="+configChanged);
    }
    
 // ********************************* implementation of OnClickListener **********************************
	
	/**On click listener for all buttons and check boxes of the activity.**/
	public void onClick(View v) {
		if( v == btnAssign ) {
			CRLog.i(TAG, "onClick() the beginning of the method #  button=assign current time="+System.currentTimeMillis());
			String reminderMsg = editText.getText().toString();
			reminderMsg = reminderMsg.trim();
			long timestamp = getCurrentTimeStamp();				
			// check if the alaram is less than two minutes from now
			long now = System.currentTimeMillis();
			// A value of -1900 means no alarm, so the buffer check is skipped. Any alarm earlier
			// than now plus two minutes is refused, including one in the past. For example, at
			// 10:00:30 an alarm for 10:02 is refused, because 10:02:30 is later than 10:02:00.
			if( (now + ALARM_BUFFER) > timestamp && timestamp != Reminder.NO_ALARM) {
				Toast.makeText(this, R.string.warn_alarm_to_close, Toast.LENGTH_LONG).show();				
			}else if(this.validAlarm(timestamp) == false) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setMessage(this.getString(R.string.alarm_already_exists));
    			AlertDialog alert = builder.create();
    			alert.show();
			}else {					
				CRLog.d(TAG, ".onClick() # Activity started from : " + startedFrom);
				// The main menu mode stays open and waits for AssignPersonsActivity to answer in
				// onActivityResult. The other two modes save and finish at once.
				if(startedFrom == PLACE_MAIN_MENU) {
					// continue with the multi-person selection
					this.addClassicReminder(reminderMsg, timestamp);
					CRLog.i(TAG, "onClick() after preparing to add a clssic reminder #  button=assign current time="+System.currentTimeMillis());
				}				
				if(startedFrom == PLACE_PRO_WINDOW) {
					this.addQuickReminder(reminderMsg, timestamp);
					CRLog.i(TAG, "onClick() after adding a quick reminder #  button=assign current time="+System.currentTimeMillis());
					this.finish();
				}				
				if(startedFrom == PLACE_MANAGE_REMINDERS) {
					// check if a the message was indeed changed, if so update
					Reminder r = CallReminderApplication.getCurrentReminder();
					if( !reminderMsg.equals(r.getRemeinderMessage()) || timestamp != r.getAlarm()) {
						CRLog.d(TAG, ".onClick() # (before) reminder="+r.toString());
						r.setMessage(reminderMsg);
						r.setAlarm(timestamp);
						RemindersDBManager dbManager = new RemindersDBManager(this);
						dbManager.modify(r);
						CRLog.d(TAG, ".onClick() # reminder="+r.toString());
						// Only reminders in state 1 have their system alarm touched. Clearing the
						// alarm (-1900) cancels any scheduled alarm instead of rescheduling it.
						if(r.getState() == Reminder.ACTIVE) {
							if(timestamp != Reminder.NO_ALARM) {
								AlarmReminderManager.createOrUpdate(timestamp, r.getContactId(), r.getMessageId(), this);
							}else {
								AlarmReminderManager.cancel(this, r.getContactId(), r.getMessageId());
							}
						}
					}											
					CRLog.i(TAG, "onClick() the end of the method #  button=assign current time="+System.currentTimeMillis());
					this.finish();
				}				
			}			
		} else if(v == this.btnDatePicker) {
			// if the check box is not checked, set the must cancel value to true
			if( this.checkbox_addCallbackAlarm.isChecked() == false ) {
				// mustCancel records that the box was unchecked before this button forced it on,
				// so that pressing Cancel in the picker can turn it off again and restore the
				// earlier state.
				this.mustCancel = true;
			}
			// check the checkBox no matter what
			this.checkbox_addCallbackAlarm.setChecked(true);
			// Customize the dialog
			MyDatePickerDialog theDatePickerDialog = new MyDatePickerDialog(this, new MyDateHandler(), mYear, mMonth, mDay);
			theDatePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                if(which == DialogInterface.BUTTON_NEGATIVE) {
	                	CRLog.w(TAG, "Cancel button");
	                	// Only a box that this button turned on is turned off here. An alarm the
	                	// user had already enabled stays enabled after Cancel.
	                	if(mustCancel == true) {
	                		checkbox_addCallbackAlarm.setChecked(false);
	                	}
	                }        
	            }
	        });
			theDatePickerDialog.show();
		} else if(v == this.btnTimePicker) {
			// if the check box is not checked, set the must cancel value to true
			if( this.checkbox_addCallbackAlarm.isChecked() == false ) {
				this.mustCancel = true;
			}
			// check the checkBox no matter what
			this.checkbox_addCallbackAlarm.setChecked(true);
			// The last argument selects the 24-hour view, matching the HH:mm text that displayTime
			// writes.
			MyTimePickerDialog theTimePickerDialog = new MyTimePickerDialog(this,new MyTimeHandler(), mHour, mMinute, true);
			theTimePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                if(which == DialogInterface.BUTTON_NEGATIVE) {
	                	CRLog.w(TAG, "Cancel button");
	                	if(mustCancel == true) {
	                		checkbox_addCallbackAlarm.setChecked(false);
	                	}	              
	                }        
	            }
	        });
			theTimePickerDialog.show();
		}else if(v == this.checkbox_addCallbackAlarm) {
			// check if the user just checked a CheckBox
			if( this.checkbox_addCallbackAlarm.isChecked() == true ) {
				// set the must cancel too false so that in case the user cancels the dialog, the value stays true
				this.mustCancel = false;
				CallReminderApplication.tagCRSession("Callback Alarm", LocalyticsConstatnts.getUidLocalyticsInfo(), this);
			} else {
				// Unchecking by hand marks the box as one that a later picker Cancel should turn
				// off again.
				this.mustCancel = true;
			}
		}
	}
	
	private boolean validAlarm(long timestamp) {
		RemindersDBManager db = new RemindersDBManager(this);
		Reminder currentReminder = CallReminderApplication.getCurrentReminder();
		// With no alarm there is nothing to compare, so any number of reminders without alarms is
		// accepted.
		if(timestamp == Reminder.NO_ALARM) {
			return true;
		} else {
			List<Reminder> allReminders;
			// if we are editing a reminder
			if(this.startedFrom == QuickEditActivity.PLACE_MANAGE_REMINDERS &&
				currentReminder != null) { 
					 // When editing, the reminder being edited is left out of the check. Otherwise
					 // its own unchanged alarm would always count as a clash.
					 allReminders = db.getAllExceptThis(currentReminder.getMessageId());	
			} else { // else if we are adding a reminder
				allReminders = db.getAll();
			}
			// iterate through all reminders and check if there is one with the same alarm
			for(Reminder r : allReminders) {
				// if the available reminder desn't have an alarm, ignore it
				if( r.hasAlarm() == false ) {
					continue;
				}
				// if an existing alarm is less than a minute away from the new one, reject
				if((Math.abs(r.getAlarm() - timestamp) < CRConstants.ONE_MINUTE) ) {
					return false;
				}
			}			
		}
		return true;
	}
	
	/**
	 * Implementation of the OnCheckedHandler interface defined by the CheckBox's class, which
	 * updates the date and time buttons depending on the state of the check box.
	 * */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		this.hideKeyboard();
		CRLog.d(TAG, ".onCheckedChanged() # Method was called and info on the buttons was updated!");
		if(! this.checkbox_addCallbackAlarm.isChecked()) {
			this.btnTimePicker.setText( this.getString(R.string.general_time) );	
			this.btnTimePicker.setTextColor( this.getResources().getColor(R.color.general_mid_gray) );
			this.btnDatePicker.setText( this.getString(R.string.general_date) );	
			this.btnDatePicker.setTextColor( this.getResources().getColor(R.color.general_mid_gray) );
		} else {			
			this.btnTimePicker.setTextColor(Color.BLACK);
			this.btnDatePicker.setTextColor(Color.BLACK);
			// Outside manage mode, checking the box overwrites the chosen date and time with now
			// plus three minutes. getCurrentTime and getCurrentDate both call updateCurrentTime.
			if(startedFrom != QuickEditActivity.PLACE_MANAGE_REMINDERS) {
				this.btnTimePicker.setText(this.getCurrentTime());
				this.btnDatePicker.setText(this.getCurrentDate());
			} else {
				this.displayDate();
				this.displayTime();
			}
		}
	}

// *******************************************************************************************************
	
	/**
     * Updates the date shown on the date button
     */
    public void displayDate() {
    	// The month field uses Calendar's 0-based numbering. For example, mMonth 2 is shown as
    	// "-03-".
    	this.btnDatePicker.setText(new StringBuilder()
				// Month is 0 based so add 1
				.append(" ").append(mYear).append("-")
					.append(pad(mMonth + 1)).append("-")
					.append(pad(mDay)));
    }
    
    /**
     * Updates the time shown on the time button
     */
    public void displayTime() {
    	this.btnTimePicker.setText(
	        new StringBuilder()
	        	.append(pad(mHour))
	        	.append(":")
	        	.append(pad(mMinute)));
    }
	
	@Override
	public String getHelpMessage() {
		return this.getString(R.string.help_editreminder);
	}

	
/*****************************************************************************
 * Implementation of TextWatcher interface's methods.
**********************************************************************************/
	public void afterTextChanged(Editable s) {
		CRLog.i(TAG, "#afterTextChanged()");
		// Any character counts, including whitespace. The message is trimmed only when assign is
		// pressed.
		if(s.length() >= CRConstants.MIN_MSG_LENGTH) {
			this.btnAssign.setEnabled(true);
			this.btnAssign.setFocusable(true);
		}else {
			// if the reminder message is empty, do not allow user to go further
			this.btnAssign.setEnabled(false);
			this.btnAssign.setFocusable(false);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// do nothing
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// do nothing
	}
	
	/**
	 * Process the result received from the other activities (ActivityResults).
	 * */
	@Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		CRLog.d(TAG, ".onActivityResult() # requestCode="+requestCode+" resultCode="+resultCode);
 		// if the result is RESULT_GOTO_MAIN_MENU, finish
 		if( resultCode == QuickEditActivity.RESULT_GOTO_MAIN_MENU ) {
 			this.finish();
 		}else if( resultCode == QuickEditActivity.RESULT_BACK_BUTTON) {
			// Clearing the message also disables the assign button through afterTextChanged, so
			// the form is back to its starting state.
			editText.setText("");
 			// also reseting the callback alarm
 			this.checkbox_addCallbackAlarm.setChecked(false);
 		}
 	}
	
	/*****************************************************************************
	 * Intent's extras related methods
	**********************************************************************************/
	
	/**
	 * Extracts the phone number out of the given <code>Intent</code> object. This method will return a String flag 
	 * which will indicate that the Intent object does not contain the phone number, instead of null.
	 * <p>
	 * @param	aIntent Intent object from which the phone number should be extracted.
	 * @return	String object containing the phone number.
	 * */
	private String findPhoneNumber(Intent aIntent) {
		String number;
		// if the Intent object does not have any extras or in fact is null, return the no phone
		// number flag
		if( aIntent == null ) {
			// Callers get the "no_phone_number" marker instead of null. addQuickReminder refuses
			// to save when it sees this marker.
			number = "no_phone_number";
		}else if( aIntent.getExtras() == null ) {
			number = "no_phone_number";
		}else {
			number = aIntent.getExtras().getString("active_phone_number");
			if( number == null ) {
				number = "no_phone_number";
			}
		}
		return number;		
	}
	
	/**
	 * Extracts the place the activity was started from, defaulting to the main menu.
	 * */
	private int findStartingPlace(Intent aIntent) {
		int tempStartPlace;
		if(aIntent == null) {
			// default startPlace
			tempStartPlace = PLACE_MAIN_MENU;
		} else if( aIntent.getExtras() == null ) {
			// default startPlace
			tempStartPlace = PLACE_MAIN_MENU;
		} else {
			// getInt returns 0 when the extra is missing. Like any other unknown value, that falls
			// back to the main menu.
			tempStartPlace = aIntent.getExtras().getInt("activity_started_from");
			if(tempStartPlace != PLACE_MAIN_MENU &&
				tempStartPlace != PLACE_MANAGE_REMINDERS &&
				tempStartPlace != PLACE_PRO_WINDOW) {
				tempStartPlace = PLACE_MAIN_MENU;
			}
		}			
		return tempStartPlace;
	}

private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		try{
			// getCurrentFocus can be null when no view has focus, and then there is no window
			// token to pass.
			if( this.getCurrentFocus() != null ) {
				inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}else {
				CRLog.w(TAG, "#hideKeyboard():  this.getCurrentFocus() returns null");
			}
		}catch (Throwable e) {
			CRLog.e(TAG, "#hideKeyboard(): error: "+ e);
			CallReminderApplication.tagCRSession("ERROR",
            		LocalyticsConstatnts.getErrorLocalyticsInfo("QuickEditActivity#hideKeyboard(): error: "+e),
            		this);
		}
	}	
	
	// *******************************************************************************************
	// ********************** PRIVATE METHODS *******************************************************
	// *******************************************************************************************
	
	/**
	 * Launches an <code>Activity</code> in which the persons to whom the reminder is related are chosen,
	 * passing the reminder message and alarm along.
	 * 
	 * @param	aMessage Reminder message.
	 * @param	timestamp Alarm time, or -1900 if there is no alarm.
	 * */
	private void addClassicReminder(String aMessage, long timestamp) {
		// check that the passed message was not null
		if( aMessage == null ) {
			CRLog.e(TAG, ".addClassicReminder () # Could not set reminder's message because message was null!");
			CallReminderApplication.tagCRSession("ERROR",
            		LocalyticsConstatnts.getErrorLocalyticsInfo("QuickEditActivity.addClassicReminder () # Could not set reminder's message because message was null!"),
            		this);
		} else { 
			Intent theIntent = new Intent(this, AssignPersonsActivity.class);
			// The message and the alarm, or -1900 for none, are handed on for saving once persons
			// are chosen.
			theIntent.putExtra("reminder_message", aMessage);
			theIntent.putExtra("reminder_alarm", timestamp);
			this.startActivityForResult(theIntent, QuickEditActivity.REQUEST_ASSIGN_REMINDER);
		}
	}
	
	/*
	 * Saves a quick reminder for the stored phone number, one per matching contact if there are any.
	 * @param aMessage String representing the message to be associated with the quick reminder to be saved.
	 * */
	private void addQuickReminder(String aMessage, long timestamp) {
		// check that the passed message was not null
		if( aMessage == null ) {
			CRLog.e(TAG, ".addQuickReminder() # Could not set reminder's message because message was null!");
			CallReminderApplication.tagCRSession("ERROR",
            		LocalyticsConstatnts.getErrorLocalyticsInfo("QuickEditActivity.addQuickReminder() # Could not set reminder's message because message was null!"),
            		this);
		} else if(phoneNumber == null || phoneNumber.compareTo("no_phone_number")==0) {
			// the phone number is either null or none is stored
			CRLog.e(TAG, ".addQuickReminder() # Could not add quick reminder because phone number is null or no phone number was found!");
		} else {
			RemindersDBManager dbManager = new RemindersDBManager(this);
			List<Contact> listOfContacts = ((CallReminderApplication)this.getApplication()).getContactsForNumber(phoneNumber);
			// A number with no matching contact is saved as a single reminder tied to the number
			// itself. Otherwise one reminder is saved for each contact sharing the number.
			if(  listOfContacts.isEmpty() ) {// the number is not in the contact list
				try {					
					Reminder r = Reminder.loadQuicReminder(-1L, aMessage, phoneNumber, Reminder.ACTIVE, timestamp);
					if(dbManager.add(r) == false) {
		        		Toast.makeText(this, this.getResources().getText(R.string.quick_reminder_not_added), Toast.LENGTH_LONG).show();
		        	}
					// The alarm is scheduled only when there is one and the reminder is in state
					// 1.
					if(timestamp != Reminder.NO_ALARM && r.getState() == Reminder.ACTIVE) {
						AlarmReminderManager.createOrUpdate(timestamp, r.getContactId(), r.getMessageId(), this);
					}
				}catch (InvalidReminderArgumentException e) {
					CRLog.e(TAG, ".addQuickReminder() # Could not add reminder to DB! OE="+e);
					CallReminderApplication.tagCRSession("ERROR",
		            		LocalyticsConstatnts.getErrorLocalyticsInfo("QuickEditActivity.addQuickReminder() # Could not add reminder to DB! OE="+e),
		            		this);
				}				
			} else { // the contact is in the contact list
				// save the reminder for every contact with that phone number
				for( Contact c : listOfContacts ) {
			    	try {			    			
			    		Reminder reminder = Reminder.createReminder(Reminder.REMINDER_TYPE_CLASSIC, 
                                c.getContactId(), 
                                c.getName(), 
                                aMessage, 
                                timestamp
                                );
			    		boolean wasAdded = dbManager.add(reminder);
			    		if(timestamp != Reminder.NO_ALARM && reminder.getState() == Reminder.ACTIVE) {
							AlarmReminderManager.createOrUpdate(timestamp, reminder.getContactId(), reminder.getMessageId(), this);
						}
			        	if(wasAdded == false) {
			        		Toast.makeText(this, this.getResources().getText(R.string.quick_reminder_not_added), Toast.LENGTH_LONG).show();
			        	}
			    	}catch (InvalidReminderArgumentException e) {
			    		CRLog.e(TAG, ".addQuickReminder() # Could not add reminder to DB! OE="+e);
			    		CallReminderApplication.tagCRSession("ERROR",
			            		LocalyticsConstatnts.getErrorLocalyticsInfo("QuickEditActivity.addQuickReminder() # Could not add reminder to DB! OE="+e),
			            		this);
			    	}				    		    	
			    }
			}
		}
	}	
	
	// *******************************************************************************************
	// ********************** INTENT RELATED METHODS *******************************************
	// *******************************************************************************************
		
	/**
	 * Sets up the form with the current date and time. If mode is "Manage Reminders",
	 * then the current reminder is loaded too.
	 * */
	private void loadData() {
		// set up the default date and time
		this.updateCurrentTime();
		// if the mode is manage reminders load the reminder
		if( this.startedFrom == QuickEditActivity.PLACE_MANAGE_REMINDERS ) {
			Reminder r = CallReminderApplication.getCurrentReminder();
			CRLog.d(TAG, ".loadData() # reminder="+r);
			// update the form with reminder's infor
			this.loadReminderInfo(r);
		}
	}
	
	/**
	 * @param aReminder a Reminder object whose information should be loaded into the 
	 * current editing session.
	 * */
	private void loadReminderInfo(Reminder aReminder) {
		// update the reminder's message
		if( aReminder != null ) {
			this.editText.setText(aReminder.getRemeinderMessage());
		}
		// check if the reminder has alarm stored
		if( aReminder != null && aReminder.hasAlarm() ){
			Calendar theCalendar = CRUtils.convertToNormalTime( aReminder.getAlarm() );
	        mYear = theCalendar.get(Calendar.YEAR);
	        mMonth = theCalendar.get(Calendar.MONTH);
	        mDay = theCalendar.get(Calendar.DATE);
	        mHour = theCalendar.get(Calendar.HOUR_OF_DAY);
	        mMinute = theCalendar.get(Calendar.MINUTE);
	        // The fields are filled before the box is checked, because checking it fires
	        // onCheckedChanged. In manage mode that handler shows the current fields instead of
	        // resetting them.
	        this.checkbox_addCallbackAlarm.setChecked(true);
		}
	}
	
	private String getCurrentTime() {
		this.updateCurrentTime();        
		return pad(mHour)+":"+pad(mMinute);
	}
	
	private String getCurrentDate() {
        this.updateCurrentTime();
		return mYear+"-"+pad(mMonth + 1)+"-"+pad(mDay);
    }
	
	private void updateCurrentTime() {
		final Calendar c = Calendar.getInstance();
		// default to three minutes from now
		c.setTimeInMillis(c.getTimeInMillis() + THREE_MINUTES);        
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
	}
	
	private long getCurrentTimeStamp() {
		if(this.checkbox_addCallbackAlarm.isChecked() &&
				mYear != -1 && mMonth != -1 && mDay != -1 && mHour != -1 && mMinute != -1) {
			// convert the time to timestamp
			return CRUtils.convertToUnixTime(this.mYear, this.mMonth, this.mDay, 
				this.mHour, this.mMinute);
		}else {
			// -1900 is the no-alarm value checked throughout this class. It is returned when the
			// box is unchecked or when any field still holds its unset value of -1.
			return Reminder.NO_ALARM;
		}
	}
	
	/**
	 * Adds a leading zero to single digit numbers, while leaving larger numbers untouched.
	 * */
	private static String pad(int c) {
        // Only values 0 to 9 get a leading zero. For example, 7 gives "07" and 12 gives "12".
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }
	
	private class MyDateHandler implements DatePickerDialog.OnDateSetListener {
		/**
         * @param view The view associated with this listener.
         * @param year The year that was set.
         * @param monthOfYear The month that was set (0-11) for compatibility
         *  with {@link java.util.Calendar}.
         * @param dayOfMonth The day of the month that was set.
         */
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			displayDate();
			// Moving focus to the button before hiding the keyboard keeps the message field from
			// bringing it straight back.
			btnDatePicker.requestFocus();
			hideKeyboard();
		}
	};
	
	
	private class MyTimeHandler implements TimePickerDialog.OnTimeSetListener {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        	mHour = hourOfDay;
            mMinute = minute;
            displayTime();
            btnTimePicker.requestFocus();
            hideKeyboard();
        }
    };   
	
	/**
	 * Creates the <code>Activity</code>'s layout stored in <code>R.layout.edit_screen</code>.
	 * <p>
	 * Layout consists of an <code>EditText</code> in which the user writes the reminder's message, 
	 * a check box for the callback alarm, the date and time chooser buttons and the assign button,
	 * which stays disabled until a message is written.
	 * */
	private void configureLayout() {
		this.setContentView(R.layout.edit_screen);
        loadGradientBackground(this.findViewById(R.id.screen));
        
        this.editText = (EditText) this.findViewById(R.id.text_reminder);
        this.editText.addTextChangedListener(this);
        
        this.checkbox_addCallbackAlarm = (CheckBox) this.findViewById(R.id.add_callback_alarm);
        this.checkbox_addCallbackAlarm.setOnCheckedChangeListener(this);
        // Both listeners are needed. setChecked calls from code reach only onCheckedChanged, while
        // a user tap also reaches onClick, which keeps mustCancel in step.
        this.checkbox_addCallbackAlarm.setOnClickListener(this);
        
        btnTimePicker = (Button) findViewById(R.id.pickTime);
        btnTimePicker.setOnClickListener(this);
        
        
        btnDatePicker = (Button) findViewById(R.id.pickDate);
        btnDatePicker.setOnClickListener(this);
        
        this.btnAssign = (Button) this.findViewById(R.id.button_assign);
        if( startedFrom == PLACE_MANAGE_REMINDERS ) {
        	this.btnAssign.setText(R.string.general_save);
        } else if(startedFrom == PLACE_PRO_WINDOW) {
        	this.btnAssign.setText(R.string.btn_ok);
        }
        this.btnAssign.setOnClickListener(this);
        // The button is enabled only once afterTextChanged sees at least one character.
        this.btnAssign.setEnabled(false); // at creation of this activity, there is no pending message in the edit box
        this.btnAssign.setFocusable(false); // user cannot click on the button
	}
	
	/** Called when the activity is already running 
	 * Resets the form and updates the question label for the new phone number
	 * */
	@Override
	protected void onNewIntent(Intent newIntent){
		super.onNewIntent(newIntent);
		
		// setIntent makes later getIntent calls return this intent rather than the one that
		// started the activity.
		this.setIntent(newIntent);
		// Clearing the text fires afterTextChanged, which disables the assign button again.
		// Unchecking the box resets the date and time labels.
		this.editText.setText("");
		this.checkbox_addCallbackAlarm.setChecked(false);
		this.phoneNumber = findPhoneNumber(getIntent());
	    String contactsOrNumber = ((CallReminderApplication)getApplication()).getContactsNames(phoneNumber);
	    
	    String contactsName="";
	    if(contactsOrNumber.endsWith(" ")) {
	    	contactsName = this.getString(R.string.ProWindowContact)+" "+contactsOrNumber;
	    }else {
	    	contactsName = this.getString(R.string.ProWindowNumber)+" "+contactsOrNumber;
	    }
	    this.text_question = (TextView) this.findViewById(R.id.contacts);
	    this.text_question.setText(String.format(this.getString(R.string.quickmodedialog_text_dialogQuestion), contactsName));
	    this.text_question.setPadding(0, 2, 0, 2);
	}
	
	
	class MyTimePickerDialog extends TimePickerDialog {
		public MyTimePickerDialog(Context context, OnTimeSetListener callBack,
				int hourOfDay, int minute, boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);
		}
		
		public void onClick(DialogInterface dialog, int which) {
			// BUTTON1 is the positive (Set) button. Clearing mustCancel before super runs the
			// listener keeps the box checked once a time is chosen.
			if (which == DialogInterface.BUTTON1) {
				CRLog.w(TAG, "Set button");
				mustCancel = false;
			}
			super.onClick(dialog, which);
		}
		
		public Bundle onSaveInstanceState() {
			return super.onSaveInstanceState();
		}
	}
	
	class MyDatePickerDialog extends DatePickerDialog {
		
		public void onClick(DialogInterface dialog, int which) {
			// Same rule as the time dialog: confirming a date makes the forced check on the box
			// permanent.
			if (which == DialogInterface.BUTTON1) {
				CRLog.w(TAG, "Set button");
				mustCancel = false;				
			}
			super.onClick(dialog, which);
		}
		
		public Bundle onSaveInstanceState() {
			return super.onSaveInstanceState();
		}
		
		public MyDatePickerDialog(Context context, int theme,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, theme, callBack, year, monthOfYear, dayOfMonth);
			
		}
		
		public MyDatePickerDialog(Context context, OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);			
		}
		
	}
}
