/*
 * Backs the reminders list with ReminderListCheckBoxItem rows over the itemsList held by
 * CRListAdapter. getView inflates or reuses a row and binds it to the reminder at that position.
 * resetData swaps in a new list and triggers a redraw. changeMarkedStatus flips a reminder's
 * active state and writes it to the database through RemindersDBManager.
 */
package com.dalrolor.android.callreminder.activitys.managereminders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.CallReminderGradientActivity;
import com.dalrolor.android.callreminder.exception.CRInvalidArgumentEception;
import com.dalrolor.android.callreminder.model.CRListAdapter;
import com.dalrolor.android.callreminder.model.Reminder;
import com.dalrolor.android.callreminder.persistence.db.RemindersDBManager;
import com.dalrolor.android.callreminder.views.ReminderListCheckBoxItem;

import java.util.List;

/**
 * List adapter showing reminders as checkbox items.
 *
 */
public class RemindersListAdapter  extends CRListAdapter<Reminder>{


	private Context context;

	/**
	 * The super constructor may throw CRInvalidArgumentEception. context is kept for the DB access
	 * in changeMarkedStatus.
	 */
	public RemindersListAdapter(Context currentContext,
			List<Reminder> itemsList) throws CRInvalidArgumentEception {
		super(currentContext, itemsList);	

		this.context = currentContext;
	}

	@Override
	public View getView(int position, View reused, ViewGroup parent) {

		//paint the background.
		CallReminderGradientActivity.loadGradientBackground(parent);
		
		ReminderListCheckBoxItem convertView = null;


		if (reused == null) {
			// The cast requires the root of reminders_list_item_checkbox to be a
			// ReminderListCheckBoxItem. Recycled rows are cast the same way.
			convertView = (ReminderListCheckBoxItem) View.inflate(currentContext, R.layout.reminders_list_item_checkbox, null);

			//paint the background.
			CallReminderGradientActivity.loadGradientBackground(convertView);
		}
		else {
			// A reused row is rebound below, so its previous reminder never stays visible.
			convertView = (ReminderListCheckBoxItem) reused;
		}

		//set the view to the corresponding data in the list
		convertView.setReminder(itemsList.get(position));

		return convertView;
	}


	/**
	 * Will replace all the items in the adapter with the 
	 * given ones.
	 * 
	 * @param listOfReminders the new items
	 */
	public void resetData(List<Reminder> listOfReminders) {



		// The given list is used by reference, so later changes to it show up in the adapter.
		this.itemsList = listOfReminders;

		// Makes the list view ask for its rows again, so getView reads from the new list.
		this.notifyDataSetChanged();

	}

	/**
	 * Toggles the active state of the reminder at the given position and stores it in the DB.
	 */
	public void changeMarkedStatus(int position) {
		// getItem is inherited from CRListAdapter.
		Reminder reminder = getItem(position);

		// This toggles the active state, not the selection used for deleting. A new DB manager is
		// created on every call.
		reminder.toggleActive(context);

		RemindersDBManager manager = new RemindersDBManager(context);
		// This method does not call notifyDataSetChanged, so other rows are not redrawn after the
		// change.
		manager.modify(reminder);
	}

}
