/*
 * Binds Contact items to ContactsListItem row views, reusing recycled rows, and exposes each
 * item's selected flag for toggling and collection. The item list and context come from
 * CRListAdapter.
 */
package com.dalrolor.android.callreminder.activitys.assignscreen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.CallReminderGradientActivity;
import com.dalrolor.android.callreminder.exception.CRInvalidArgumentEception;
import com.dalrolor.android.callreminder.model.CRListAdapter;
import com.dalrolor.android.callreminder.model.Contact;
import com.dalrolor.android.callreminder.views.ContactsListItem;

import java.util.ArrayList;
import java.util.List;

public class ContactsListAdapter extends CRListAdapter<Contact> {


	public ContactsListAdapter(Context context, List<Contact> listOfItems)
	throws CRInvalidArgumentEception {
		super(context, listOfItems);
	}

	/**
	 * The gradient is applied to the parent on every call and to each newly inflated row. Recycled
	 * rows keep their background and only get the new contact.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CallReminderGradientActivity.loadGradientBackground(parent);
		
		ContactsListItem listItem = null;
		if (convertView == null) {
			listItem = (ContactsListItem) View.inflate(
					currentContext, R.layout.contacts_list_item, null);
			CallReminderGradientActivity.loadGradientBackground(listItem);
		} else {
			listItem = (ContactsListItem) convertView;
		}

		listItem.setContact(itemsList.get(position));

		return listItem;
	}

	/**
	 * Flips the flag on the Contact object itself, so any other list holding that object sees the
	 * change. It then redraws the rows and returns the new state.
	 */
	public boolean changeMarkedStatus(int position) {
		
		Contact currentContact = getItem(position);
		
		currentContact.toggleSelected();
		notifyDataSetChanged();
		return currentContact.isSelected();
	}

	/**
	 * Scans only this adapter's items in their order, so with a filtered list, selected contacts
	 * outside the filter are not returned.
	 */
	public List<Contact> getSelectedContacts() {
		List<Contact> selectedContacts = new ArrayList<Contact>();
		for (Contact tempContact : itemsList) {
			if (tempContact.isSelected()) {
				selectedContacts.add(tempContact);
			}
		}
		return selectedContacts;
	}
}
