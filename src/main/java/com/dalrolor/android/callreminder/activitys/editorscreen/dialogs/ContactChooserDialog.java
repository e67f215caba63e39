/*
 * Lets the user pick contacts from the phone book in a dialog and hands the result to the listener
 * as T: the ticked contacts on OK, or an empty list on Cancel. Contacts found in alreadySelected
 * start out ticked. Typing in the search box narrows the list by name. When the text passes
 * PhoneNumberUtils.isGlobalPhoneNumber and matches no name, OK instead returns one unknown contact
 * built from that text. Filtering reuses the same CrnContact objects as allContacts, and the
 * selection is read back from allContacts.
 */
package com.dalrolor.android.callreminder.activitys.editorscreen.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolor.android.callreminder.CrnUtils;
import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent;
import com.dalrolor.android.callreminder.persistence.PhoneBookProxy;
import com.dalrolor.android.callreminder.pojo.CrnContact;

import java.util.ArrayList;
import java.util.List;

public class ContactChooserDialog<T> extends Dialog {

	private final CustomUIComponent<T> listener;
	private final TextView searchBox;
	private final ListView theListView;
	private final List<CrnContact> allContacts;
    private ContactsListAdapter adapter;
	private CrnContact contactFromSearch;

	public ContactChooserDialog(Context context, CustomUIComponent<T> aListener, List<CrnContact> alreadySelected) {
		super(context);		
		listener = aListener;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);		
		setCanceledOnTouchOutside(false);
		 
		allContacts = PhoneBookProxy.getAll(getContext());
		// Marks the loaded contacts that alreadySelected holds before the adapter shows them.
		// List.contains decides the match, so it rests on CrnContact equality.
		selectPreviousSelected(allContacts, alreadySelected);		
		adapter = new ContactsListAdapter(getContext(), allContacts);
		setContentView(R.layout.chooser_with_search_dialog);		
		theListView = (ListView) findViewById(R.id.list_with_values);
		theListView.setAdapter(adapter);
		searchBox = (TextView) findViewById(R.id.search_box);
		searchBox.addTextChangedListener(getSearchBoxTextWatcher());		
		Button btnCancel = (Button) findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// Cancel reports an empty list, not the earlier selection; the cast is unchecked.
				listener.onNewSelection((T) new ArrayList<CrnContact>());
				dismiss();					
			}
		});
		
		Button btnOk = (Button) findViewById(R.id.ok);
		btnOk.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				listener.onNewSelection(getSelectedContacts());
				dismiss();					
			}
		});		
	}	
	
	private void selectPreviousSelected(List<CrnContact> currentList, List<CrnContact> oldList) {					
		for (CrnContact ct : currentList) {			
			if (oldList.contains(ct)) {
				ct.setSelection(true);
			}
		}
	}	
	
	/**
	 * Ticks are read from allContacts, so contacts hidden by the current filter are still
	 * returned. A typed number overrides every tick.
	 */
	private T getSelectedContacts() {		
		List<CrnContact> selectedContacts = new ArrayList<CrnContact>();
		
		if (contactFromSearch != null) {	// user has entered a string number in the search box 
			selectedContacts.add(contactFromSearch);
		} else {							// user selected a contact from the list 
			for (CrnContact ct : allContacts) {
				if (ct.isSelected()) {
					selectedContacts.add(ct);
				}
			}
		}		
		@SuppressWarnings("unchecked")
		T result = (T) selectedContacts;
		
		return result;	
	}
	
	private TextWatcher getSearchBoxTextWatcher() {
		return new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence currentText, int start, int before, int count) {
				
				// Leading spaces are trimmed and case is folded before both the name search and
				// the number test, so any unknown contact is built from the trimmed text.
				String searchTerm = CrnUtils.trimLeft(currentText.toString());
				searchTerm = searchTerm.toLowerCase();
				List<CrnContact> results = search(allContacts, searchTerm);
				
				// Recomputed on every edit. A number that matches no name sets contactFromSearch,
				// while any name match or text that is not a number clears it again.
				if (PhoneNumberUtils.isGlobalPhoneNumber(searchTerm) && results.size() == 0) {
					contactFromSearch = CrnContact.createUnknownContact(searchTerm);
				} else {
					contactFromSearch = null;
				}
				
				adapter = new ContactsListAdapter(getContext(), results);
				theListView.setAdapter(adapter);	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		};
	}
	
	/**
	 * An empty term returns allContacts itself, and a null argument gives an empty list. Otherwise
	 * it keeps names containing the term in any case, e.g. "an" keeps "Anna" and "Jan".
	 */
	private List<CrnContact> search(List<CrnContact> allContacts, String searchTerm) {
		List<CrnContact> searchedContacts = new ArrayList<CrnContact>();
		
		if (allContacts != null && searchTerm != null) {		
			if (searchTerm.length() == 0) {
				searchedContacts = allContacts;		
			} else {
				for (CrnContact contact : allContacts) {
					String contactName = contact.getName();
					if (CrnUtils.containsIgnoreCase(contactName, searchTerm)) {
						searchedContacts.add(contact);
					}
				}			
			}
		}		
		return searchedContacts;
	}	
}
