package com.dalrolor.android.callreminder.persistence;

import com.dalrolor.android.callreminder.model.Reminder;

import java.util.List;

public interface RemindersPersistenceInterface extends CRPersistenceInterface<Reminder> {

	/***
	 * Get all the reminders that are marked as active and need to be displayed(if) the case.
	 * 
	 * @param callTimes
	 *            - time in mili seconds when the reminder should be displayed
	 * @return the matching active reminders
	 */
	public List<Reminder> getActiveReminders(List<Long> callTimes);

	/**
	 * Takes no call times, so unlike getActiveReminders it cannot narrow the result to a display
	 * moment.
	 */
	public List<Reminder> getAllActiveReminders();
}
