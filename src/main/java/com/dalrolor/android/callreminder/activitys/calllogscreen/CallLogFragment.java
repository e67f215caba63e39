package com.dalrolor.android.callreminder.activitys.calllogscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.editorscreen.EditorActivity;
import com.dalrolor.android.callreminder.activitys.editorscreen.components.ToastMessage;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.persistence.PhoneBookProxy;
import com.dalrolor.android.callreminder.pojo.CrnContact;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import java.util.Collections;
import java.util.List;

/**
 * The call log list.
 * <p>
 */
public class CallLogFragment extends ListFragment {

	private CallLogListAdapter callLogAdapter;



	// ---------------------------------------------------------------------------

	/**
	 * Called when it is no longer paused
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Set on every resume; this text shows only when the adapter has no rows.
		setEmptyText(getString(R.string.call_log_is_empty));

	}


	// ---------------------------------------------------------------------------
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The call log is read once, when the adapter is built, so the list reflects the log at
		// view creation.
		this.callLogAdapter = new CallLogListAdapter(getActivity());
		setListAdapter(this.callLogAdapter);

		// The tip is shown once; after that the key is flagged as displayed.
		if(PersistenceController.shouldDisplayHelpMessage(getActivity(), "help_call_log_1")){
			new ToastMessage(getActivity(),R.string.tip, R.string.help_call_log_1).show();
			PersistenceController.setHelpMessageAsDisplayed(getActivity(), "help_call_log_1");
		}

		// Called after the adapter is set, so the list already has its data.
		super.onViewCreated(view, savedInstanceState);
	}


	// ---------------------------------------------------------------------------
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		CallLogListAdapter.CallEntry entry = this.callLogAdapter.getItem(position);

		Intent theIntent = new Intent(getActivity(), EditorActivity.class);
		CrnReminder.Builder builder = new CrnReminder.Builder();
		// A cached name alone is not enough: the number must also match a phonebook contact. With
		// a name but no match, the call is taken as one without a name.
		boolean named = entry.name != null && !entry.name.isEmpty();
		List<CrnContact> contacts = named ? PhoneBookProxy.getContactsForNumber(getActivity(), entry.number)
				: Collections.<CrnContact>emptyList();
		if(!contacts.isEmpty()){
			//found match in phonebook
			builder.setNameOrPhone(entry.name);
			// When several contacts share the number, the first match is used.
			builder.setContactId(contacts.get(0).getContactId());
			builder.setType(CrnReminder.Type.WITH_CONTACT);
		}else{
			//no name or no match, use the phone number
			builder.setNameOrPhone(entry.number);
			builder.setType(CrnReminder.Type.WITH_UNKNOWN_CONTACT);
		}
		// Here "the_reminder" carries a built CrnReminder, whereas AlarmActivity reads a long id
		// under the same key.
		theIntent.putExtra("the_reminder", builder.build());
		startActivity(theIntent);
	}

}
