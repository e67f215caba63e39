/*
 * Row view for the reminder management list. setReminder copies a Reminder's name, message, active
 * state and selection into the row's widgets, and onClick handles taps on those widgets. The
 * toggle flips the reminder's active state, saves it, schedules or cancels its alarm and tags an
 * analytics event. The checkbox flips selection and notifies one static observable that all rows
 * share. Tapping the name or message opens EditReminderActivity. onFinishInflate must run before
 * setReminder, because the widget fields are assigned only there.
 */
package com.dalrolor.android.callreminder.views;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.editreminderscreen.EditReminderActivity;
import com.dalrolor.android.callreminder.activitys.managereminders.MyObservableObject;
import com.dalrolor.android.callreminder.alarm.AlarmReminderManager;
import com.dalrolor.android.callreminder.model.CRManager;
import com.dalrolor.android.callreminder.model.CallReminderApplication;
import com.dalrolor.android.callreminder.model.Reminder;
import com.dalrolor.android.callreminder.persistence.db.RemindersDBManager;
import com.dalrolor.android.callreminder.utils.CRConstants;
import com.dalrolor.android.callreminder.utils.CRLog;
import com.dalrolor.android.callreminder.utils.LocalyticsConstatnts;

import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * This class is a custom view extending RelativeLayout.
 * 
 * The layout of the view will contain a TextView elements and ToggleButton. We
 * will declare as many custom views as many items of the list we want to have,
 * in order to set some data in each element.
 * 
 */

public class ReminderListCheckBoxItem extends RelativeLayout implements View.OnClickListener {

	private String TAG = "ReminderListCheckBoxItem";
	private TextView textBoxPersonsName;
	private TextView textBoxMessage;
	private CheckBox checkBox;
	private ToggleButton toggleBtn;

	private Reminder reminder;

	/**
	 * The field is static, so one observer registered through getObservableObj hears checkbox
	 * changes from every row.
	 */
	private static MyObservableObject observableObj = new MyObservableObject();
	private Context context;

	public ReminderListCheckBoxItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	public static MyObservableObject getObservableObj() {
		return observableObj;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		textBoxPersonsName = (TextView) findViewById(R.id.contactPerson);
		textBoxPersonsName.setOnClickListener(this);
		
		textBoxMessage = (TextView) findViewById(R.id.reminderText);
		// TYPE_NULL gives the message no editable input type. Tapping it opens the editor screen
		// rather than allowing in-place editing.
		textBoxMessage.setInputType(InputType.TYPE_NULL);
		textBoxMessage.setOnClickListener(this);
		
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		checkBox.setOnClickListener(this);

		toggleBtn = (ToggleButton) findViewById(R.id.togglebutton);
		toggleBtn.setOnClickListener(this);

		// The toggle is a quarter of the screen width, using integer division. For example, a 720
		// px wide screen gives 180 px.
		toggleBtn.setWidth(CRManager.getScreenWidth(context) / 4);

	}
	

	public Reminder getReminder() {
		return reminder;
	}

	public void setReminder(Reminder value) {
		this.reminder = value;

		textBoxPersonsName.setText(reminder.getPersonsName());
		textBoxMessage.setText(reminder.getRemeinderMessage());

		// The toggle is checked only for Reminder.ACTIVE. Any other state shows it unchecked.
		if (reminder.getState() == Reminder.ACTIVE)
			toggleBtn.setChecked(true);
		else
			toggleBtn.setChecked(false);

		if (reminder.isSelected())
			checkBox.setChecked(true);
		else
			checkBox.setChecked(false);
	}

	@Override
	public void onClick(View v) {
		CRLog.i(
				TAG,
				".onClick() : this="+this.toString()+" v="+v.toString()+" reminder="+reminder.toString());
		
		if (v == toggleBtn) {

			// toggle currents reminder ACTIVE/INACTIVE
			reminder.toggleActive(context);

			// save reminder state in database
			RemindersDBManager dbm = new RemindersDBManager(context);
			// The new state is saved before the alarm branch, so the database matches the state
			// that decides whether the alarm is scheduled or cancelled.
			dbm.modify(reminder);

			// An active reminder with an alarm time has its alarm created or updated. An inactive
			// reminder has its alarm cancelled, identified by its contact id and message id.
			if (reminder.getState() == Reminder.ACTIVE) {
				// -1900 marks a reminder without alarm time
				if (reminder.getAlarm() != Reminder.NO_ALARM)

					AlarmReminderManager.createOrUpdate(reminder.getAlarm(),
							reminder.getContactId(),
							reminder.getMessageId(), context);
			} else
				AlarmReminderManager.cancel(
						context, reminder.getContactId(),
						reminder.getMessageId());
			// The key is "1" or "0" depending on the toggle's state after the tap, and the value
			// is the user id. For example, switching on for user 42 tags {"1"="42"}.
			Map<String, String> map = new TreeMap<String, String>();

			if (toggleBtn.isChecked())
				map.put("1", String.valueOf(CallReminderApplication.getAppUserId()));
			else
				map.put("0", String.valueOf(CallReminderApplication.getAppUserId()));

			CRLog.v(TAG, "EVENT_ACTIVATE_INACTIVATE");
			CallReminderApplication.tagCRSession(
					LocalyticsConstatnts.EVENT_ACTIVATE_INACTIVATE, map,
					context);
		}
		if (v == checkBox) {
			reminder.toggleSelected();
			// No row or reminder is passed with the notification. Observers learn only that some
			// selection changed and must read the Reminder objects themselves.
			observableObj.setChanged();
			observableObj.notifyObservers();
		}
		if (v == textBoxMessage || v == textBoxPersonsName) {
			// The reminder is stored before the activity starts so the editor can read it. The
			// extra records that the editor was opened from the manage-reminders list.
			CallReminderApplication.setCurrentReminder(reminder);
			Intent theIntent = new Intent(context, EditReminderActivity.class);
			theIntent.putExtra(CRConstants.INTENT_EXTRA_STARTED_FROM, EditReminderActivity.PLACE_MANAGE_REMINDERS);
			context.startActivity(theIntent);
		}

	}
}
