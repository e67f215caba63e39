/*
 * Lets the user pick one or more contacts from the application's contact list, narrowed by a
 * search box, and then saves one reminder per picked contact. The reminder message and alarm time
 * arrive as intent extras in onCreate. Row clicks toggle each Contact's selected flag through the
 * adapter and mirror it in listOfSelectedContacts, which drives the OK button and is saved as
 * contact ids across recreation. On OK, each reminder is written through RemindersDBManager and,
 * when an alarm time is set, scheduled with AlarmReminderManager. The activity then finishes with
 * RESULT_GOTO_MAIN_MENU.
 */
package com.dalrolor.android.callreminder.activitys.assignscreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.CallReminderGradientActivity;
import com.dalrolor.android.callreminder.activitys.CallReminderHelpIncludedListActivity;
import com.dalrolor.android.callreminder.activitys.editreminderscreen.EditReminderActivity;
import com.dalrolor.android.callreminder.alarm.AlarmReminderManager;
import com.dalrolor.android.callreminder.exception.CRException;
import com.dalrolor.android.callreminder.exception.CRInvalidArgumentEception;
import com.dalrolor.android.callreminder.exception.InvalidReminderArgumentException;
import com.dalrolor.android.callreminder.model.CallReminderApplication;
import com.dalrolor.android.callreminder.model.Contact;
import com.dalrolor.android.callreminder.model.Helper;
import com.dalrolor.android.callreminder.model.Reminder;
import com.dalrolor.android.callreminder.persistence.db.RemindersDBManager;
import com.dalrolor.android.callreminder.utils.CRLog;
import com.dalrolor.android.callreminder.utils.LocalyticsConstatnts;

import java.util.ArrayList;
import java.util.List;

public class AssignPersonsActivity extends CallReminderHelpIncludedListActivity 
	implements OnClickListener, TextWatcher  
{
	
	private String reminderMessage;
	/**
	 * Placeholder until getIntentInformation overwrites it. It is later compared against
	 * Reminder.NO_ALARM to decide whether alarms are validated and scheduled.
	 */
	private long reminderAlarm = -1l;
	private static final String BUNDLE_KEY_IDS = "selected_ids";
	
	/**
	 * Set when the intent carries an alarm time; a reminder with an alarm may then be assigned to
	 * a single contact only.
	 */
	private boolean oneContactAllowed = false;
	
	
	private static final String TAG = "AssignPersonsActivity";
	private EditText editText;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CRLog.i(TAG, ".onCreate() # was called");
		setContentView(R.layout.assign_person_screen);
		
		CallReminderGradientActivity.loadGradientBackground(findViewById(R.id.screen));
		
		btnOK = ((Button) findViewById(R.id.ok_btn));
		btnOK.setOnClickListener(this);
		
		editText = (EditText) findViewById(R.id.search_contact);

		editText.addTextChangedListener(this);

		try {
			allContacts = ((CallReminderApplication) 
					getApplication()).getContactsList();
			// Runs before the adapter is built, so the selected flags restored on the shared
			// Contact objects are already in place when the rows are first bound.
			if (savedInstanceState!=null) {
				long[] theIds = savedInstanceState.getLongArray(BUNDLE_KEY_IDS);
				restoreSelection(allContacts, theIds);
			}
			adapter = new ContactsListAdapter(this, allContacts);
		} catch (CRException e) {
			// On failure the error is only logged and tagged to the analytics session; the rest of
			// onCreate still runs.
			CRLog.e(TAG, ".onCreate() # Exception when creating activity!" +
					" OE=" + e);
			CallReminderApplication.tagCRSession(
					"ERROR", LocalyticsConstatnts.
					getErrorLocalyticsInfo("AssignPersonsActivity.onCreate() # " + 
							"Exception when creating activity! OE=" + e), this);
		}
		
		getIntentInformation(getIntent());
		setListAdapter(adapter);
		
		// Starts disabled unless restoreSelection already found selected contacts.
		updateButtonState();
	}
	
	
	
	/**
	 * Expects the intent to carry extras. Any alarm value other than Reminder.NO_ALARM switches on
	 * the one-contact restriction.
	 */
	private void getIntentInformation(Intent intent) {
		reminderMessage = intent.getExtras().getString("reminder_message");
		reminderAlarm = intent.getExtras().getLong("reminder_alarm");
		CRLog.i(TAG, ".getIntentInformation() # The reminder's message is :" +
				reminderMessage + " and the alarm is :"+reminderAlarm +
				" current time="+System.currentTimeMillis());
		if (reminderAlarm != Reminder.NO_ALARM)
			oneContactAllowed = true;
	}

	
	/**
	 * The position is relative to the current, possibly filtered, adapter. getItem still returns
	 * the same Contact object held in allContacts, so adding and removing by object stays
	 * consistent across searches.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		CRLog.i(TAG,"onListItemClick() # was called...");
		
		// changing the selection state of the current item
		boolean newSelection = adapter.changeMarkedStatus(position);
		if (newSelection)
			listOfSelectedContacts.add(adapter.getItem(position));
		else
			listOfSelectedContacts.remove(adapter.getItem(position));
		
		CRLog.e(TAG, "onListItemClick"+listOfSelectedContacts.toString());
		
		updateButtonState();
		
		// Only warns: the extra selection is kept, and onClick refuses to save until the user
		// deselects down to one.
		if (oneContactAllowed)
			if (newSelection && listOfSelectedContacts.size()>1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.warn_to_many_contacts));
				AlertDialog alert = builder.create();
				alert.show();
			} 
		
	}

	
	private Button btnOK;
	private List<Contact> allContacts;
	private List<Contact> listOfSelectedContacts = new ArrayList<Contact>();
	private ContactsListAdapter adapter;

	/**
	 * Runs its checks in order, and each failure returns without saving: at least one contact is
	 * selected, at most one when an alarm is set, and the alarm lies beyond now plus ALARM_BUFFER.
	 * The comparison is strict, so an alarm exactly at now+ALARM_BUFFER passes, while one a
	 * millisecond earlier is rejected.
	 */
	public void onClick(View v) {
		if (v == btnOK) { 
			if (listOfSelectedContacts.size()>0) {
				if (oneContactAllowed) {
					if (listOfSelectedContacts.size()>1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(getString(R.string.warn_to_many_contacts));
						AlertDialog alert = builder.create();
						alert.show();
						return;
					}
				}
				long now = System.currentTimeMillis();
				if ((now+EditReminderActivity.ALARM_BUFFER>reminderAlarm) && (reminderAlarm != Reminder.NO_ALARM))
				{
					Toast.makeText(this, R.string.warn_alarm_to_close_assign, Toast.LENGTH_LONG).show();
					return;
				}
				CRLog.d(TAG, ".onClick() # There are a number of : " +
						 listOfSelectedContacts.size() + " selected persons! " +
						 "current time="+System.currentTimeMillis());
				
				RemindersDBManager reminderManager = new RemindersDBManager(this);
				
				CallReminderApplication.tagCRSession(
						"Add reminder", LocalyticsConstatnts.
						getUidLocalyticsInfo(), this);
				
				
				Reminder tempReminder;
				// Cleared only when the database refuses an add. A reminder whose creation throws
				// is logged and tagged, but the success toast still shows.
				boolean addedOk = true;
				for (Contact contact : listOfSelectedContacts) {
					try {
						tempReminder = Reminder.createReminder(Reminder.REMINDER_TYPE_CLASSIC, contact.getContactId() , contact.getName(), reminderMessage, reminderAlarm);
						
						if (!reminderManager.add(tempReminder)) {
							Toast alert = Toast.makeText(this, "Reminder was not added for number : " + 
									tempReminder.getPersonsName(), Toast.LENGTH_SHORT);
							alert.setGravity(Gravity.CENTER, 0, 0);
							alert.show();
							CRLog.w(TAG, ".onClick() # Could not add reminder=" +
									tempReminder+" current time="+
									System.currentTimeMillis());
							addedOk = false;
						} else if (reminderAlarm != Reminder.NO_ALARM) {
							AlarmReminderManager.createOrUpdate(reminderAlarm, 
									tempReminder.getContactId(), 
									tempReminder.getMessageId(), this);
							CRLog.w(TAG, ".onClick() #  add reminder=" +
									"an alarm was created current time="+
									System.currentTimeMillis() + " context:" + this);
						}
					} catch (InvalidReminderArgumentException e) {
						CRLog.e(TAG, ".onClick() # Could not add reminder to DB!" +
								" OE="+e);
						CallReminderApplication.tagCRSession(
								"ERROR", LocalyticsConstatnts.
								getErrorLocalyticsInfo("AssignPersonsActivity.onClick() # " + 
										"Could not add reminder to DB! OE=" + e), this);
					}
				}
				if (addedOk) {
					Toast.makeText(this, getString(R.string.reminder_added), 2000).show();
				}
				// The result is set and the screen closes even if some reminders failed.
				setResult(EditReminderActivity.RESULT_GOTO_MAIN_MENU);
				finish();
			}
		}
	}

	/**
	 * Every edit rebuilds the adapter over a filtered list. Because selection lives on the Contact
	 * objects, marks survive filtering. Leading whitespace is trimmed before matching, so "  ann"
	 * searches for "ann".
	 */
	public void onTextChanged(CharSequence currentText, int start, int before,
			int count) {
		String searchTerm = Helper.trimLeft(currentText.toString());
		searchTerm = searchTerm.toLowerCase();

		List<Contact> results = getSearchedContacts(allContacts, searchTerm);
		
		
		try {
			adapter = new ContactsListAdapter(this, results);
			this.setListAdapter(adapter);
		} catch (CRInvalidArgumentEception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The search key moves focus to the search box and forces the soft keyboard open instead of
	 * starting the platform search.
	 */
	@Override
	public boolean onSearchRequested() {
		boolean requested = editText.requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);		

		InputMethodManager inputMgr = (InputMethodManager) 
				this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		return requested;
	}
	
	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public String getHelpMessage() {
		return getString(R.string.help_assignreminders);
	}

	/**
	 * The button is both disabled and made non-focusable while nothing is selected, so it cannot
	 * be triggered by keys either.
	 */
	public void updateButtonState() {
		if ((listOfSelectedContacts==null) || 
				(listOfSelectedContacts.size()==0)) {
			CRLog.i(TAG,".updateButtonState() # Nothing selected, deactivating the button...");
			btnOK.setFocusable(false);
			btnOK.setEnabled(false);
		} else {
			CRLog.i(TAG,".updateButtonState() # We have something selected, activating!");
			btnOK.setFocusable(true);
			btnOK.setEnabled(true);
		}
	}

	/**
	 * Null inputs give an empty list. An empty term returns the allContacts list itself rather
	 * than a copy. Otherwise a contact is kept when its name contains the term, ignoring case.
	 */
	private List<Contact> getSearchedContacts(List<Contact> allContacts, String searchTerm) {
		List<Contact> searchedContacts = new ArrayList<Contact>();

		if (allContacts == null || searchTerm == null) {
			return searchedContacts;
		} else {
			// no search term? Return all
			if (searchTerm.length() == 0) {
				searchedContacts = allContacts;
			} else {

				// in other cases start filtering
				String contactName;
				for (Contact contact : allContacts) {
					contactName = contact.getName();

					if (Helper.containsIgnoreCase(contactName, searchTerm)) {
						searchedContacts.add(contact);
					}
				}
			}

			return searchedContacts;
		}
	}



	/**
	 * Only contact ids are stored; onCreate maps them back onto the freshly loaded Contact
	 * objects.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		long [] ids = new long[listOfSelectedContacts.size()];
		for (int i=0; i<listOfSelectedContacts.size();i++)
		{
			ids[i] = listOfSelectedContacts.get(i).getContactId();
		}
		outState.putLongArray(BUNDLE_KEY_IDS, ids);
	}



	/**
	 * Replaces the selection with every contact whose id appears in theIds. The isSelected check
	 * keeps a duplicated id from toggling the contact back off or adding it twice. Contacts that
	 * are already flagged are not added to the list.
	 */
	private void restoreSelection(List<Contact> contacts, long[] theIds) {
		if ( (theIds == null) || (contacts == null) || 
				(theIds.length==0) || (contacts.size() == 0))
			return;
		listOfSelectedContacts = new ArrayList<Contact>();
		for (int i=0; i<contacts.size(); i++) {
			Contact c = contacts.get(i);
			for (int j=0; j<theIds.length; j++) {
				if ((c.getContactId()== theIds[j]) && !c.isSelected()) {
					c.toggleSelected();
					listOfSelectedContacts.add(c);
				}
			}
		}
		updateButtonState();
	}
	
	

}
