package com.dalrolor.android.callreminder.activitys.managereminders;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.CallReminderGradientActivity;
import com.dalrolor.android.callreminder.activitys.CallReminderHelpIncludedListActivity;
import com.dalrolor.android.callreminder.alarm.AlarmReminderManager;
import com.dalrolor.android.callreminder.exception.CRException;
import com.dalrolor.android.callreminder.model.CallReminderApplication;
import com.dalrolor.android.callreminder.model.Reminder;
import com.dalrolor.android.callreminder.persistence.db.RemindersDBManager;
import com.dalrolor.android.callreminder.persistence.prefs.PrefsManager;
import com.dalrolor.android.callreminder.utils.CRConstants;
import com.dalrolor.android.callreminder.utils.CRLog;
import com.dalrolor.android.callreminder.utils.LocalyticsConstatnts;
import com.dalrolor.android.callreminder.views.ReminderListCheckBoxItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * UI screen containing the list of all scheduled reminders that can be deleted.
 *
 */
public class ManageRemindersActivity extends CallReminderHelpIncludedListActivity implements View.OnClickListener {


	/** Tag for logging */
	private String TAG = "ManageRemindersActivity";

	/** DB Manager */
	private RemindersDBManager manager;

	/** List of all the reminders stored in the DB */
	private List<Reminder> remindersList = new ArrayList<Reminder>();

	/** The adapter for the reminders list */
	private RemindersListAdapter adapter;

	/** Button in the screen to delete reminders */
	private Button btnDelete;

	/**
	 * Key under which onSaveInstanceState stores the message ids of the selected reminders.
	 * createListAdapter reads it back when the activity is recreated.
	 */
	private static final String BUNDLE_KEY_IDS = "selected_msg_ids";


	/**
	 *
	 * Create the layout of the screen.
	 * 
	 * The basic layout contains a list of all the scheduled reminders,
	 * loaded from the DB and displayed through the list adapter.
	 * 
	 *
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every checkbox item change notifies this observer, which recomputes the delete button
		// state. obs is set by its field initializer, so it is already non-null here.
		ReminderListCheckBoxItem.getObservableObj().addObserver(obs);

		//inflating the delete button which is in the
		//manager_reminders_screen.xml and setting all the properties right
		View screenView = configureLayout();


		//creating the single DB manager that will
		//be used for all DB requests
		manager = new RemindersDBManager(this);


		// Must run after manager is created, because it loads the reminders through it. It must
		// also run after configureLayout, because restoreSelection calls updateButtonState, which
		// uses btnDelete.
		createListAdapter(savedInstanceState);
		//adding the layout (list and button) to the content of the screen
		setContentView(screenView);

		//paint the background.
		CallReminderGradientActivity.loadGradientBackground((RelativeLayout)findViewById(R.id.screen));

		// On a fresh start nothing is selected, so the button starts disabled unless a saved
		// selection was restored.
		updateButtonState();

		
		
		// The pref being true means the tip was already shown, so the toast appears only the first
		// time the screen opens.
		if(wasWindowDisplayed() == false){
			Toast.makeText(this,getString(R.string.manage_reminders_tip),Toast.LENGTH_LONG).show();
			
			CRLog.i(TAG, "Saving info that user opened the window");
			PrefsManager prefsManager = PrefsManager.getInstance(this);
			prefsManager.putBoolean("manage_reminders_first_display", true);
		
		}
		
	}



	private boolean wasWindowDisplayed() {
		PrefsManager prefsManager = PrefsManager.getInstance(this);
		boolean wasDisplayed =  prefsManager.getBoolean("manage_reminders_first_display", false);


		CRLog.i(TAG, " Window is shown for the first time " + wasDisplayed);

		return wasDisplayed;
	}



	/**
	 * Read the layout from XML file and change the width/height of the components
	 * according to screen size.
	 * 
	 * @return the inflated screen view
	 */
	private View configureLayout() {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		//this will set the inner size of the button
		int btnWidth = (int) (width*CRConstants.RATIO);
		// Button size is a fraction of the display. For example, a 480x800 display gives a 432 by
		// 100 button.
		int buttonHeight = (int) (height*CRConstants.RATIO2);

		//inflating the delete button which is in the
		//manager_reminders_screen.xml and setting all the properties right
		View screenView = getLayoutInflater().inflate(R.layout.manager_reminders_screen, null);

		//delete button
		btnDelete = (Button) screenView.findViewById(R.id.btnDelete);
		btnDelete.setWidth(btnWidth);
		btnDelete.setHeight(buttonHeight);
		btnDelete.setOnClickListener(this);

		//allow selecting multiple items
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// Checks the orientation of the screen
		Configuration config = getResources().getConfiguration();
		int orientation = config.orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE){
			// In landscape the width is overridden to half the display, e.g. 400 on an 800-wide
			// display.
			btnDelete.setWidth((int) (width*CRConstants.RATIO_LANDSCAPE));
		}
		return screenView;
	}




	/**
	 * Delete the selected reminders
	 *
	 */
	@Override
	public void onClick(View v) {
		// btnDelete is the only view that registers this listener.
		if(v == btnDelete) {
			//deleting them both in the DB and in the screen
			List<Reminder> deletedRemindersList = new ArrayList<Reminder>();
			for (Reminder r : remindersList) {

				if (r.isSelected()) {
					CRLog.i(TAG, ".onClick() : Deleteing reminder=" + r);
					// Only a reminder removed from the DB leaves the list, and only its alarm is
					// cancelled.
					boolean wasDeleted = manager.remove(r);
					if (wasDeleted == false) {
						CRLog.w(TAG, ".onClick() # Reminder was not deleted from DB!");

						//notify user something bad happened
						Toast.makeText(this, R.string.general_reminder_error_delete, Toast.LENGTH_LONG).show();
					}
					else {
						deletedRemindersList.add(r);
						//canceling the reminder pending intent
						AlarmReminderManager.cancel(this, r.getContactId(), r.getMessageId());
					}
				}
			}
			// Removal is done in a second loop. Removing from remindersList inside the for-each
			// over it would throw ConcurrentModificationException.
			for (Reminder r : deletedRemindersList) {
				//removing them from the displayed list
				remindersList.remove(r);
			}


			// Deleted reminders were the selected ones, so the button normally ends up disabled
			// here.
			updateButtonState();
			adapter.notifyDataSetChanged();			

		}

	}


	/**
	 * Creates the ListView for the displayed reminders and updates it.
	 * Will read the data from the savedInstanceState, if you need some.
	 * 
	 * @param savedInstanceState
	 */
	private void createListAdapter(Bundle savedInstanceState){
		try {
			remindersList = manager.getAll();
			CRLog.d(TAG, ".onCreate() : The number of reminders in list is :"  + remindersList.size());


			//restoring the selected items when the activity is recreated
			if (savedInstanceState != null) {
				// Selection is restored by message id only, not by object identity.
				long[] ids = savedInstanceState.getLongArray(BUNDLE_KEY_IDS);
				restoreSelection(remindersList, ids);
			}


			adapter = new RemindersListAdapter(this, remindersList);
			setListAdapter(adapter);
		}
		catch (CRException e) {
			CRLog.e(TAG, ".onCreate() : Exception occured when creating ListAdapter for activity! OE=" + e);
			CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts.getErrorLocalyticsInfo(TAG + ".onCreate() : Exception occured when creating ListAdapter for activity! OE=" + e), this);
		}
	}


	/**
	 * This method will take care of disabling the Button if there are no reminders selected.
	 * 
	 */
	public void updateButtonState() {
		// The button is disabled both when the list is empty and when no reminder is selected.
		if (remindersList.size() == 0) {
			btnDelete.setFocusable(false);
			btnDelete.setEnabled(false);
		}
		else {
			boolean atLeastOneSelected = false;
			for (Reminder r : remindersList) {
				if (r.isSelected() == true) {
					atLeastOneSelected = true;
				}
			}

			if (atLeastOneSelected == true) {
				btnDelete.setFocusable(true);
				btnDelete.setEnabled(true); 
			} else {
				btnDelete.setFocusable(false);
				btnDelete.setEnabled(false);
			}
		}
	}

	
	/**
	 * 
	 * Observer for the state of the "DELETE" button of the screen.
	 * 
	 *
	 */
	private class MyButtonObserver implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			updateButtonState();
		}

	}
	/**
	 * Observer for the state of the "DELETE" button of the screen.
	 */
	private MyButtonObserver obs = new MyButtonObserver();


	@Override
	protected void onDestroy() {
		ReminderListCheckBoxItem.getObservableObj().deleteObserver(obs);
		super.onDestroy();
	}


	@Override
	public String getHelpMessage() {
		return getString(R.string.help_managereminders);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		CRLog.e(TAG, ".onSaveInstanceState() # was called...");
		super.onSaveInstanceState(outState);
		
		List<Reminder> selectedReminders = new ArrayList<Reminder>();
		for (Reminder r : remindersList) {
			if (r.isSelected() == true) {
				selectedReminders.add(r);
			}
		}


		CRLog.e(TAG, ".onSaveInstanceState() # Need to save " + selectedReminders.size() + " ids!");
		long ids[] = new long[selectedReminders.size()];
		for (int i=0;i<selectedReminders.size();i++) {
			// Only message ids are saved. On restore, every reminder with a matching message id is
			// selected again.
			ids[i] = selectedReminders.get(i).getMessageId();
		}

		outState.putLongArray(BUNDLE_KEY_IDS, ids);
	}



	/**
	 * Selects again the reminders whose message ids were saved in the instance state.
	 * 
	 * @param reminders
	 * @param ids
	 */
	private void restoreSelection(List<Reminder> reminders, long[] ids) {

		CRLog.e(TAG, ".restoreSelection() # we have " + reminders.size() + " reminders and " + ids.length + " ids!");
		
		// Null or empty inputs leave the selection untouched and skip the button update.
		if ( ( reminders == null ) || ( ids == null ) || ( reminders.size() == 0 ) || ( ids.length == 0 ) ) {
			return;
		}

		//For each reminder in the list we test 
		//if it has an ID in the ids array
		for (int i=0;i<reminders.size();i++) {
			Reminder r = reminders.get(i);
			for (int jj=0;jj<ids.length;jj++) {
				if ( r.getMessageId() == ids[jj] ) {
					//we had the same reminders at both calls
					if (r.isSelected() == false) { //it wasen't selecteted yet...
						// Toggling only unselected reminders means duplicate ids in the array
						// never unselect one again.
						r.toggleSelected(); //so we select it
						CRLog.e(TAG, ".restoreSelection() # Selecting id " + ids[jj]);
					}
				}
			}
		}

		updateButtonState(); 


	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		CRLog.i(TAG, "#onOptionsItemSelected()");
		return super.onOptionsItemSelected(item);
	}
}
