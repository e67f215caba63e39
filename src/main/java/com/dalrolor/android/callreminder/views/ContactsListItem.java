package com.dalrolor.android.callreminder.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.managereminders.MyObservableObject;
import com.dalrolor.android.callreminder.model.Contact;

/**
 * 
 * This class is a custom view extending LinearLayout.
 * 
 * The layout of the view will contain a TextView element. We will declare as
 * many custom views as many items of the list we want to have, in order to set
 * some data in each element.
 * 
 */
public class ContactsListItem extends LinearLayout implements View.OnClickListener {
	
	private CheckedTextView textBoxPersonsName = null;
	private TextView textBoxMessage = null;
	private Contact contact;

	/**
	 * Static, so every row shares one observable. An observer added through the getter hears
	 * clicks from any row.
	 */
	private static MyObservableObject myObservleObject = new MyObservableObject();

	public ContactsListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static MyObservableObject getMyObservleObject() {
		return myObservleObject;
	}

	/**
	 * The child views exist only after inflation. setContact before this point would dereference a
	 * null field.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		textBoxPersonsName = (CheckedTextView) findViewById(R.id.personsName);		
		textBoxMessage = (TextView) findViewById(R.id.reminderMessage);
	}

	public Contact getContact() {
		return contact;
	}

	/**
	 * The contact must not be null. Only the name and the check state are shown, and
	 * textBoxMessage is left untouched.
	 */
	public void setContact(Contact contact) {
		this.contact = contact;
		textBoxPersonsName.setText(contact.getName());
		textBoxPersonsName.setChecked(contact.isSelected());

	}

	@Override
	public void onClick(View v) {
		// Observable.notifyObservers does nothing unless the changed flag is set first.
		myObservleObject.setChanged();
		myObservleObject.notifyObservers();		
	}
}
