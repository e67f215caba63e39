package com.dalrolor.android.callreminder.persistence;

import com.dalrolor.android.callreminder.model.Reminder;

import java.util.List;

public interface RemindersPersistenceInterface extends CRPersistenceInterface<Reminder> {

	/***
	 * Get all the reminders that are marked as active and need to be displayed(if) the case.
	 * 
	 * @param contactIds
	 *            - ids of the contacts whose reminders are wanted
	 * @return the matching active reminders
	 */
	public List<Reminder> getActiveReminders(List<Long> contactIds);

	/**
	 * Takes no contact ids, so unlike getActiveReminders it cannot narrow the result to some
	 * contacts.
	 */
	public List<Reminder> getAllActiveReminders();
}
