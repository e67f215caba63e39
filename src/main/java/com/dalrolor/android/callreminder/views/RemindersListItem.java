package com.dalrolor.android.callreminder.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.model.Reminder;

/**
 * 
 * This class is a custom view extending LinearLayout.
 * 
 * The layout of the view will contain a TextView element. We will declare as
 * many custom views as many items of the list we want to have, in order to set
 * some data in each element.
 * 
 */
public class RemindersListItem extends LinearLayout {

	/**
	 * These are read-only rows: no click listeners are attached.
	 */
	private TextView textBoxPersonsName;
	private TextView textBoxMessage;

	private Reminder reminder;

	public RemindersListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The views are looked up only after inflation, so setReminder must not run before this.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		textBoxPersonsName = (TextView) findViewById(R.id.personsName);		
		textBoxMessage = (TextView) findViewById(R.id.reminderMessage);
	}

	public Reminder getReminder() {
		return reminder;
	}

	/**
	 * The reminder must not be null. Its name and message are copied into the text views each time
	 * this is called.
	 */
	public void setReminder(Reminder reminder) {
		this.reminder = reminder;
		textBoxPersonsName.setText(reminder.getPersonsName());
		textBoxMessage.setText(reminder.getRemeinderMessage());		
	}
}
