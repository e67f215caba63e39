/*
 * Stores call reminders in a local SQLite database and turns its rows back into Reminder objects.
 * A classic reminder is spread over three tables: its text in messages, the contact name in
 * persons, and state, times and alarm in reminders, joined on msgid and contactsid. A quick
 * reminder sits alone in quickreminders, keyed by its own msgid and holding a phone number. The
 * nested SQLiteOpenHelper creates or upgrades the schema, and each method that needs the database
 * opens it through the helper, does its work and closes it, keeping the handle in one shared
 * field. The public add, remove and modify dispatch on the reminder type to private helpers, and
 * the alarm methods read active alarmed reminders, sort them and spread clustered alarms apart.
 */
package com.dalrolor.android.callreminder.persistence.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.PhoneNumberUtils;

import com.dalrolor.android.callreminder.exception.InvalidReminderArgumentException;
import com.dalrolor.android.callreminder.model.CallReminderApplication;
import com.dalrolor.android.callreminder.model.Contact;
import com.dalrolor.android.callreminder.model.Reminder;
import com.dalrolor.android.callreminder.persistence.RemindersPersistenceInterface;
import com.dalrolor.android.callreminder.utils.CRLog;
import com.dalrolor.android.callreminder.utils.LocalyticsConstatnts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class which gives access to reminders table
 * of CRDatabase.
 *
 */
public class RemindersDBManager implements RemindersPersistenceInterface {

	/**
	 * Log tag for this manager; the nested helper logs under its own tag.
	 */
	private static final String TAG = "RemindersDBManager";

	/**
	 * Database file name handed to the helper; all four tables live in this one database.
	 */
	private static final String  DB_NAME = "CRDatabase";
	
	// Version 1 had table 'recent' which was replaced with 'quickreminders' in version 2.
	private static final int  DB_VERSION = 2;
    
	/**
	 * persons maps a contact id to a display name, with one row per contact because contactsid is
	 * declared UNIQUE.
	 */
	private static final String TABLE_PERSONS = "persons";
	private static final String COL_CONTACTS_ID = "contactsid";
	private static final String COL_NAME = "contactsname";
	
	/**
	 * messages holds the text of each classic reminder; its autoincrement msgid becomes the
	 * reminder's message id and is the join key into reminders.
	 */
	private static final String TABLE_MESSAGES = "messages";
	private static final String COL_MSG_ID = "msgid";
	private static final String COL_MSG_TXT = "msgtxt";
	
	/**
	 * reminders links one contact to one message, and the pair (contactsid, msgid) is unique.
	 */
	private static final String TABLE_REMINDERS = "reminders";
	//also uses COL_CONTACTS_ID and COL_MSG_ID
	private static final String COL_STATE = "state";
	/**
	 * t0 is stored as the reminder gives it; t1 is overwritten with the current time whenever
	 * modifyClassicReminder runs.
	 */
	private static final String COL_T0 = "t0";
	private static final String COL_T1 = "t1";
	/**
	 * The alarm is kept in a column named datetime, and the alarm queries and the upgrade default
	 * use -1900 in it to mean no alarm.
	 */
	private static final String COL_ALARMTIME = "datetime";

	// new Table introduced in DB_VERSION 2
	private static final String TABLE_QUICK_REMINDERS = "quickreminders";
	/**
	 * Holds the number of a quick reminder; addQuickReminder fills it from the reminder's
	 * persons-name field.
	 */
	private static final String COL_PHONE_NUMBER = "phonenumber";

	/**
	 * Replaced by each method that opens the database and closed again before that method returns,
	 * so it only holds a usable handle during a single call.
	 */
	private SQLiteDatabase database;
	private CallReminderDBHelper dbHelper;
	/**
	 * Passed to CallReminderApplication.tagCRSession whenever an error is reported.
	 */
	private Context context;

	/**
	 * A class which helps creating and upgrading
	 * DB for call reminder app
	 *
	 */
	class CallReminderDBHelper extends SQLiteOpenHelper{

		/**
		 * Log tag for schema creation and upgrade messages.
		 */
		private static final String TAG = "CallReminderDBHelper";

		/**
		 * Opens CRDatabase at version 2 with the default cursor factory; the file is created or
		 * upgraded lazily, on the first getWritableDatabase call.
		 */
		public CallReminderDBHelper(Context context){
			super(context, DB_NAME, null, DB_VERSION );
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A fresh install gets all four tables at version 2 directly here, without the upgrade
			// steps; IF NOT EXISTS keeps each statement harmless when the table is already
			// present.
			String sqlQuery = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGES + " ("
				+ COL_MSG_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ COL_MSG_TXT + " TEXT NOT NULL" + ")" ;

			CRLog.i(TAG,".onCreate() # Executing query : " + sqlQuery);
			db.execSQL(sqlQuery);
			
			// There is no primary key, but the UNIQUE contactsid makes a second insert for the
			// same contact fail, which is why addClassicReminder deletes the person row before
			// inserting it.
			sqlQuery = "CREATE TABLE IF NOT EXISTS " + TABLE_PERSONS + " (" 
			+ COL_CONTACTS_ID + " INTEGER NOT NULL UNIQUE, "
			+ COL_NAME + " TEXT NOT NULL" + ")" ;
		
			CRLog.i(TAG,".onCreate() # Executing query : " + sqlQuery);	
			db.execSQL(sqlQuery);
			
			// The UNIQUE pair makes a second row for the same contact and message fail to insert;
			// addClassicReminder therefore clears any leftover row first.
			sqlQuery = "CREATE TABLE IF NOT EXISTS " + TABLE_REMINDERS + 
			"(" + COL_CONTACTS_ID + " INTEGER NOT NULL, "
			+ COL_MSG_ID + " INTEGER NOT NULL, "
			+ COL_STATE + " INTEGER NOT NULL, "
			+ COL_T0 + " INTEGER NOT NULL, "
			+ COL_T1 + " INTEGER NOT NULL, "
			+ COL_ALARMTIME + " INTEGER NOT NULL, "
			+ "UNIQUE (" + COL_CONTACTS_ID + "," + COL_MSG_ID + ") )" ;
		
			CRLog.i(TAG,".onCreate() # Executing query : " + sqlQuery);		
			db.execSQL(sqlQuery);
			
			// Quick reminders draw msgid from their own autoincrement sequence, separate from
			// messages, so a quick and a classic reminder can hold the same numeric id;
			// getReminderForAlarm tells them apart by the contact id.
			sqlQuery = "CREATE TABLE IF NOT EXISTS " + TABLE_QUICK_REMINDERS + 
			"(" + COL_MSG_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
			+ COL_PHONE_NUMBER  + " TEXT NOT NULL, " 
			+ COL_MSG_TXT + " TEXT NOT NULL, " 
			+ COL_STATE + " INTEGER NOT NULL, "
			+ COL_ALARMTIME + " INTEGER NOT NULL )" ;
		
			CRLog.i(TAG,".onCreate() # Executing query : " + sqlQuery);		
			db.execSQL(sqlQuery);
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// The same steps run for any old version: drop recent, create quickreminders, then add
			// the alarm column to reminders.
			CRLog.d(TAG,".onUpgrade() # Upgrading existing DB from version : " + oldVersion + " to version : " + newVersion);
			db.execSQL("DROP TABLE IF EXISTS recent");
			CRLog.i(TAG,".onUpgrade() # Table 'recent' was deleted!");
			String sqlQuery = "CREATE TABLE IF NOT EXISTS " + TABLE_QUICK_REMINDERS + 
			"(" + COL_MSG_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
			+ COL_PHONE_NUMBER  + " TEXT NOT NULL, " 
			+ COL_MSG_TXT + " TEXT NOT NULL, " 
			+ COL_STATE + " INTEGER NOT NULL, "
			+ COL_ALARMTIME + " INTEGER NOT NULL )" ;
		
			CRLog.i(TAG,".onUpgrade() # Executing query : " + sqlQuery);		
			db.execSQL(sqlQuery);	
			
			// Existing reminder rows get -1900 in datetime, so after the upgrade they count as
			// having no alarm and are left out of the alarm queries.
			sqlQuery = "alter table " + TABLE_REMINDERS + " add column datetime DEFAULT -1900";
			CRLog.i(TAG,".onUpgrade() # Executing query : " + sqlQuery);
			db.execSQL(sqlQuery);	
		}
		

	}

	/**
	 * The public constructor
	 * 
	 * @param context passed from application
	 */
	public RemindersDBManager(Context context){
		// create new CallReminderDBHelper
		dbHelper = new CallReminderDBHelper(context);
		// The helper was given the same context; no database is opened yet at construction time.
		this.context = context;
	}
	/**
	 * Returns an existing reminder from DB for the given message id 
	 * NULL if none is found
	 * 
	 * @param messageId
	 * @param contactId
	 * @param alarm
	 * @return
	 */
	public Reminder getReminderForAlarm(long contactId, long messageId, long alarm){
		// Looks up one active reminder whose stored alarm equals the given value, picking the
		// classic tables or the quick table by the contact id.
		CRLog.d(TAG, ".getReminderForAlarm() # contactId=" + contactId + " messageId=" + messageId + " alarm=" + alarm);

		// -1900 means that no alarm is set
		if (alarm == Reminder.NO_ALARM) {
			// With no alarm requested there is nothing to match, so the database is not even
			// opened.
			return null;
		}

		try {
			// A failure to open is logged and reported, and the caller gets null just as for a
			// lookup that found nothing.
			database = dbHelper.getWritableDatabase();
		} catch (android.database.SQLException sqle) {
			CRLog.e(TAG, ".getAll() # Could not open CRDatabase!");
			CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
					.getErrorLocalyticsInfo(TAG + ".getAll() # Could not open CRDatabase!"), context);
			return null;
		}

		Cursor cursor = null;
		// the contact id -28072011 marks a quick reminder
		if (contactId != Contact.ID_QUICK_REMINDER) {
			try {
				// Joins the three classic tables and requires state 1, the given message and
				// contact, and an exact alarm value; because the contact/message pair is unique in
				// reminders, at most one row can match.
				String query = "select m." + COL_MSG_ID + ", m." + COL_MSG_TXT
				+ ", r." + COL_CONTACTS_ID + ", p." + COL_NAME + ", r." + COL_STATE
				+ ", r." + COL_T0 + ", r." + COL_T1 + ", r." + COL_ALARMTIME
				+ "  from " + TABLE_MESSAGES + " as m, " + TABLE_REMINDERS + " as r, " + TABLE_PERSONS + " as p"
				+ " where m." + COL_MSG_ID + "=r." + COL_MSG_ID
				+ "  and m." + COL_MSG_ID + "=" + messageId
				+ " and r." + COL_CONTACTS_ID + "=p." + COL_CONTACTS_ID
				+ " and r." + COL_CONTACTS_ID + "=" + contactId
				+ " and r." + COL_STATE + "=1 and  r." + COL_ALARMTIME + " = " + alarm;

				cursor = database.rawQuery(query, null);

				// The first row that Reminder.loadReminder accepts is returned at once; a rejected
				// row is reported and the loop moves on, ending in null.
				while (cursor.moveToNext()) {

					// Rows from this join are classic by construction; no type column is stored,
					// so the type is fixed here.
					int reminderType = Reminder.REMINDER_TYPE_CLASSIC; //old call reminders
					long msgid = cursor.getLong(0);
					String msgtxt = cursor.getString(1);
					long persid = cursor.getLong(2);
					String persname = cursor.getString(3);
					int state = cursor.getInt(4);
					long t0 = cursor.getLong(5);
					long t1 = cursor.getLong(6);
					long alarmTime = cursor.getLong(7);

					Reminder reminder;
					try {
						reminder = Reminder.loadReminder(reminderType, persid, persname, msgid, msgtxt, state, t0, t1, alarmTime);
						return reminder;
					} catch (InvalidReminderArgumentException oe) {
						CRLog.e(TAG, ".getReminderForAlarm() # Could not create reminder with info from DB! OE=" + oe);
						CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
								.getErrorLocalyticsInfo(TAG + ".getReminderForAlarm() # Could not create reminder with info from DB! OE="
										+ oe), context);
					}
				}
			}
			finally {
				// Runs before the return inside the loop as well, so the cursor and the database
				// are closed on every way out of this branch.
				if(cursor!=null)
					cursor.close();
				database.close();
			}
		} else {
			try {
				// The quick branch filters on state 1, alarm and message id only; the phone number
				// plays no part in the lookup.
				cursor = database.rawQuery("select " + COL_MSG_ID + "," + COL_MSG_TXT + "," + COL_PHONE_NUMBER + "," + COL_STATE
						+ "," + COL_ALARMTIME + " from " + TABLE_QUICK_REMINDERS + " where " + COL_STATE + " =1 and "
						+ COL_ALARMTIME + "=" + alarm + " and " + COL_MSG_ID + " = " + messageId, null);

				while (cursor.moveToNext()) {

					long msgId = cursor.getLong(0);
					String message = cursor.getString(1);
					String phoneNumber = cursor.getString(2);
					int state = cursor.getInt(3);
					long alarmTime = cursor.getLong(4);

					Reminder reminder;
					try {
						// The five selected columns are handed to Reminder.loadQuicReminder in
						// their query order.
						reminder = Reminder.loadQuicReminder(msgId, message, phoneNumber, state, alarmTime);
						CRLog.i(TAG, ".getReminderForAlarm() # A new Reminder created from DB : reminder=" + reminder);
						return reminder;
					} catch (InvalidReminderArgumentException oe) {
						CRLog.e(TAG, ".getReminderForAlarm() # Could not create reminder with info from DB! OE=" + oe);
						CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
								.getErrorLocalyticsInfo(TAG + ".getReminderForAlarm() # Could not create reminder with info from DB! OE="
										+ oe), context);
					}
				}
			}
			finally {
				if(cursor!=null)
					cursor.close();
				database.close();
			}
		}

		// Reached when no row matched or every matching row failed to load.
		return null;
	}

	@Override
	public boolean add(Reminder aReminder) {

		// Validates the reminder and hands it to the helper for its type; a type other than
		// classic or quick leaves the result false without touching the database.
		boolean wasAdded = false;

		// Any failed check falls into the empty branch and false is returned; a message id other
		// than -1 is read as a reminder that is already stored.
		if (aReminder == null
				|| aReminder.getRemeinderMessage() == null
				|| aReminder.getPersonsName() == null 
			    || aReminder.getMessageId() != -1){
			//aReminder must not be null
			//aReminder must have a message
			//aReminder must have a contact name
			//aReminder could not already have an messageId
		} 
		else {
			int type = aReminder.getType(); 
			if ( type == Reminder.REMINDER_TYPE_CLASSIC) {
			  wasAdded = addClassicReminder(aReminder);
			}
			else if ( type == Reminder.REMINDER_TYPE_QUICK){
			  wasAdded = addQuickReminder(aReminder);	
			}
		}

		return wasAdded;
	}

	/**
	 * Add a quick reminder to the database 
	 * 
	 * @param aReminder - reminder to add to DB
	 * @return TRUE if the reminder was added successfully
	 *         FALSE otherwise
	 */
	private boolean addQuickReminder(Reminder aReminder) {

		// Inserts a single quickreminders row with the state forced to Reminder.ACTIVE, whatever
		// state the reminder object holds.
		boolean wasAdded = false;

		try {
			database = dbHelper.getWritableDatabase();
		} catch (android.database.SQLException sqle) {
			CRLog.e(TAG, ".addQuickReminder() # Could not open CRDatabase!");
			CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
					.getErrorLocalyticsInfo(TAG + ".addQuickReminder() # Could not open CRDatabase!"), context);
			return false;
		}

		try {
			ContentValues values = new ContentValues();

			// For quick reminders the persons-name field carries the phone number, so it is
			// written to the phonenumber column.
			values.put(COL_PHONE_NUMBER, aReminder.getPersonsName());
			values.put(COL_MSG_TXT, aReminder.getRemeinderMessage());
			values.put(COL_STATE, Reminder.ACTIVE);
			values.put(COL_ALARMTIME, aReminder.getAlarm());

			long newRowId;
			newRowId = database.insert(TABLE_QUICK_REMINDERS, null, values);

			// insert answers -1 on failure; the reminder's message id then stays at -1, so add
			// will accept it again later.
			if (newRowId == -1) {
				CRLog.i(TAG, ".addQuickReminder() # Could not add quick reminder for phone : "
						+ aReminder.getPersonsName() + " with message " + aReminder.getRemeinderMessage());
				return wasAdded;
			} else {
				// The generated row id becomes the reminder's message id, which later modify,
				// remove and lookup calls match on.
				aReminder.setMessageId(newRowId);
			}
		} finally {
			if (database != null) {
				database.close();
			}
		}
		wasAdded = true;
		CRLog.i(TAG, "r=" + aReminder.toString());

		return wasAdded;
	}

	/**
	 * Add classic reminder to DB.
	 * 
	 * @param aReminder - reminder to add to DB
	 * @return TRUE if the reminder was added successfully
	 *         FALSE otherwise
	 */
	private boolean addClassicReminder(Reminder aReminder) {
		// Writes the message, the person and the reminder row inside one transaction; every early
		// return skips setTransactionSuccessful, so endTransaction in the finally block rolls all
		// three writes back.
		boolean wasAdded = false;

		try {
			database = dbHelper.getWritableDatabase();
		} catch (android.database.SQLException sqle) {
			CRLog.e(TAG, ".addClassicReminder() # Could not open CRDatabase!");
			CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
					.getErrorLocalyticsInfo(TAG + ".addClassicReminder() # Could not open CRDatabase!"), context);
			return false;
		}

		database.beginTransaction();

		try {
			long newRowId;

			// add message to database
			ContentValues values = new ContentValues();
			// Putting null for msgid lets SQLite assign the next autoincrement value.
			values.put(COL_MSG_ID, (String) null); // automatically assigned
			values.put(COL_MSG_TXT, aReminder.getRemeinderMessage());
			newRowId = database.insert(TABLE_MESSAGES, null, values);

			if (newRowId != -1) {
				// The new id is needed further down as the msgid of the reminder row.
				aReminder.setMessageId(newRowId);
			} else {
				// message cannot be added, the transaction is rolled back in finally
				CRLog.e(TAG, ".addClassicReminder() # Inserting message=" + aReminder.getMessageId()
						+ " into table messages failed!" + " CANCELING Transaction!");
				CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts.getErrorLocalyticsInfo(TAG
						+ ".addClassicReminder() # Inserting message=" + aReminder.getMessageId() + " into table messages failed!"
						+ " CANCELING Transaction!"), context);
				return wasAdded;
			}

			// replace any existing person row with the same contact id
			String whereClause = COL_CONTACTS_ID + "=?";
			// Deleting before inserting makes the person insert act as a replace, so the stored
			// name follows the newest reminder for that contact while all of that contact's
			// reminders still join to this one row.
			database.delete(TABLE_PERSONS, whereClause,
					new String[] { new String("" + aReminder.getContactId()) });

			values = new ContentValues();
			values.put(COL_CONTACTS_ID, aReminder.getContactId());
			values.put(COL_NAME, aReminder.getPersonsName());
			newRowId = database.insert(TABLE_PERSONS, null, values);

			if (newRowId == -1) {
				CRLog.e(TAG, ".addClassicReminder() # Inserting person with id="
						+ aReminder.getContactId() + " and name=" + aReminder.getPersonsName()
						+ " failed!" + " CANCELING Transaction!");
				CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts.getErrorLocalyticsInfo(TAG
						+ ".addClassicReminder() # Inserting person with id=" + aReminder.getContactId()
						+ " and name=" + aReminder.getPersonsName() + " failed!"
						+ " CANCELING Transaction!"), context);
				// The message insert is undone by the rollback, so the reminder must not keep that
				// id; with -1 it also passes add's check again.
				aReminder.setMessageId(-1); //necessary for transaction isolation
				return wasAdded;
			}

			// remove a leftover reminder row for the same contact and message
			// to avoid a constraint violation on insert
			whereClause = COL_CONTACTS_ID + "=? AND " + COL_MSG_ID + "=?";
			
				// The count is only logged when rows were removed; the transaction carries on
				// either way.
				long rowsDeleted = database.delete(TABLE_REMINDERS, whereClause,
						new String[] { new String("" + aReminder.getContactId()),
						new String("" + aReminder.getMessageId())});
			
				if(rowsDeleted > 0){
					CRLog.w(TAG, ".addClassicReminder() # " + rowsDeleted
							+ " row(s) were delete from reminders table to avoid constraint violation!");
				}
	

			// The reminder row takes state, t0, t1 and alarm exactly as the reminder holds them,
			// unlike the quick path, which forces the state to active.
			values = new ContentValues();
			values.put(COL_CONTACTS_ID, aReminder.getContactId());
			values.put(COL_MSG_ID, aReminder.getMessageId());
			values.put(COL_STATE, aReminder.getState());
			values.put(COL_T0, aReminder.getT0());
			values.put(COL_T1, aReminder.getT1());
			values.put(COL_ALARMTIME,aReminder.getAlarm());
			newRowId = database.insert(TABLE_REMINDERS, null, values);

			if (newRowId == -1) {
				CRLog.e(TAG, ".addClassicReminder() # Inserting reminder #"
						+ aReminder + " failed!" + " CANCELING Transaction!");
				CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts.getErrorLocalyticsInfo(TAG
						+ ".addClassicReminder() # Inserting reminder #" + aReminder + " failed!"
						+ " CANCELING Transaction!"), context);
				aReminder.setMessageId(-1); //necessary for transaction isolation
				return wasAdded;
			} else {
				// Only reached when all three inserts succeeded, making this the single path that
				// commits.
				database.setTransactionSuccessful();
			}

		} finally {
			// Runs on every return from the try block, so the transaction is ended and the
			// database closed whether the writes committed or not.
			database.endTransaction();
			database.close();
		}

		//the reminder was successfully added
		wasAdded = true;
		CRLog.i(TAG, ".addClassicReminder() # Reminder=" + aReminder + " was successfuly added to DB!" );

		return wasAdded;
	}

	@Override
	public boolean remove(Reminder element) {

		// Dispatches on the type once the guard passes; true only when the matching helper reports
		// a removal.
		boolean elementRemoved = false;

		// Because && binds tighter than ||, the guard reads as null, or classic with no message
		// id; a quick reminder with id -1 still reaches removeQuickReminder, which deletes by
		// msgid -1.
		if (element == null || element.getMessageId() == -1  && element.getType()==Reminder.REMINDER_TYPE_CLASSIC) {
			// element must not be null
			// element must already contain an DB messageId
			// element must exist in Reminders DB
			//OR
			//quick reminders may not have a DB messageId in some case
		} else {
			int type = element.getType(); 
			if ( type == Reminder.REMINDER_TYPE_CLASSIC) {
				elementRemoved = removeClassicReminder(element);
			}
			else if ( type == Reminder.REMINDER_TYPE_QUICK){
				elementRemoved = removeQuickReminder(element);	
			}	
		}

		return elementRemoved;
	}

	/**
	 * A helper function which remove a QuickReminder from the inner DB
	 * 
	 * @param the quick reminder element to be removed
	 * 
	 * @return TRUE if the element was removed successfully
	 *         FALSE otherwise
	 */
	private boolean removeQuickReminder(Reminder element) {

		// Deletes the quickreminders row by message id alone; true only when at least one row went
		// away.
		boolean elementRemoved = false;

		try {
			database = dbHelper.getWritableDatabase();
		} catch (android.database.SQLException sqle) {
			CRLog.e(TAG, ".remove() # Could not open CRDatabase!");
			CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
					.getErrorLocalyticsInfo(TAG + ".remove() # Could not open CRDatabase!"), context);
			return false;
		}

		try {
			int rowsAffected = database.delete(TABLE_QUICK_REMINDERS, "msgid=?", new String[] { "" + element.getMessageId()});
			if (rowsAffected != 0) {
				elementRemoved = true;
			} else {
				CRLog.w(TAG, " removeQuickReminder() : The reminder=" + element + " was not deleted!");
			}
		} finally {
			if (database != null) {
				database.close();
			}
		}

		return elementRemoved;
	}

	/**
	 * A helper function which remove a ClassicReminder from the inner DB
	 * 
	 * @param the reminder element to be removed
	 * 
	 * @return TRUE if the element was removed successfully
	 *         FALSE otherwise
	 */
	private boolean removeClassicReminder(Reminder aReminder) {
		// Removes the reminder row, its message and, when it is the contact's last reminder, the
		// person row, all in one transaction that commits only if the reminder row itself was
		// deleted.
		try {
			database = dbHelper.getWritableDatabase();
		} catch (android.database.SQLException sqle) {
			CRLog.e(TAG, ".removeClassicReminder() # Could not open CRDatabase!");
			CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
					.getErrorLocalyticsInfo(TAG + ".removeClassicReminder() # Could not open CRDatabase!"), context);
			return false;
		}

		long numberOfReminderForCurrentPerson = 0;	

		database.beginTransaction();

		//the cursor must be defined in order to access it in a finally block
		Cursor c = null;

		try {
			// The count is taken before anything is deleted, so it includes the reminder being
			// removed; for example a contact with two reminders yields 2 and keeps its persons
			// row, while a contact with one yields 1 and loses it.
			c = database.query(TABLE_REMINDERS, new String[]{"count(" + COL_CONTACTS_ID + ")"}, 
					COL_CONTACTS_ID + "=?", new String[] { new String("" + aReminder.getContactId())}, null,null, null);

			if(c.moveToNext()){
				numberOfReminderForCurrentPerson = c.getLong(0);
			}
			c.close();
			CRLog.i(TAG, ".removeClassicReminder() # There are " + numberOfReminderForCurrentPerson + 
					" reminders for contact with id=" + aReminder.getContactId());

			//delete contact from persons table only if it has only 1 reminder active
			//otherwise transactional database error occurs because this is a single reminder delete
			//and every reminder of the current contact will have the same reminder deleted
			//(If the delete is done by contact)
			if(numberOfReminderForCurrentPerson == 1){
				int rowsAffected = database.delete(TABLE_PERSONS, COL_CONTACTS_ID + "=?", new String[] {"" + aReminder.getContactId()});
				if(rowsAffected == 0){
					CRLog.w(TAG, ".removeClassicReminder() # The contact with id : "
							+ aReminder.getContactId() + " could not be deleted!");
				}
			}
			// Each classic reminder owns its message row, so the message is deleted
			// unconditionally; a missing row is only logged.
			int rowsAffected = database.delete(TABLE_MESSAGES, COL_MSG_ID + "=?", new String[] {"" + aReminder.getMessageId()});

			if(rowsAffected == 0){
				CRLog.w(TAG, ".removeClassicReminder() # The message with id : "
						+ aReminder.getMessageId() + " could not be deleted!");
			}
			// The row is matched on both contact and message id, the table's unique pair, so
			// exactly the one reminder is targeted.
			rowsAffected = database.delete(TABLE_REMINDERS, COL_CONTACTS_ID + "=? AND " + COL_MSG_ID + "=?", 
					new String[] {""+aReminder.getContactId(), ""+aReminder.getMessageId()});
			if (rowsAffected == 0) {
				// the transaction is rolled back in finally
				CRLog.w(TAG, ".removeClassicReminder() # The reminder=" + aReminder + " was not deleted!");
				// Returning without setTransactionSuccessful also undoes the person and message
				// deletes made above.
				return false;
			} else {
				database.setTransactionSuccessful();
			}
		} finally {
			// The transaction is ended before the database is closed, on both the commit and the
			// rollback path.
			database.endTransaction();
			if (c != null) {
				c.close();
			}
			database.close();
		}

		return true;
	}

	/**
	 * Returns a list aof all Reminders in DB
	 * regardless of their state, whether they have alarm or not
	 * 
	 * Returns no specific order of reminders
	 * 
	 * @return a list of Reminders
	 */
	@Override
	public List<Reminder> getAll() {

		// Builds the classic reminders from the three-table join, regardless of state or alarm,
		// then passes the list to getAllQuickReminders, which appends every quick reminder to it.
		List<Reminder> listOfReminders = new ArrayList<Reminder>();

		// If there are no Reminder, return empty list

		Cursor cursor = null;
		try {
			database = dbHelper.getWritableDatabase();
		} catch (android.database.SQLException sqle) {
			CRLog.e(TAG, ".getAll() # Could not open CRDatabase!");
			CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
					.getErrorLocalyticsInfo(TAG + ".getAll() # Could not open CRDatabase!"), context);
			return listOfReminders;
		}
		try {
			// Being an inner join, it leaves out any reminder row whose message or person row is
			// missing.
			cursor = database.rawQuery("select m." + COL_MSG_ID + ", m." 
					+ COL_MSG_TXT + ", r." + COL_CONTACTS_ID
					+ ", p." + COL_NAME + ", r." + COL_STATE + 
					", r." + COL_T0 + ", r." + COL_T1 + ", r." + COL_ALARMTIME + 
					"  from " + TABLE_MESSAGES + " as m, " + TABLE_REMINDERS + 
					" as r, " + TABLE_PERSONS + " as p" + " where m." + COL_MSG_ID + "=r." + COL_MSG_ID
					+ " and r." + COL_CONTACTS_ID + "=p." + COL_CONTACTS_ID, null);

			// A row that Reminder.loadReminder rejects is reported and skipped, so the list can be
			// shorter than the table.
			while (cursor.moveToNext()) {

				int reminderType = Reminder.REMINDER_TYPE_CLASSIC; //old call reminders
				long msgid = cursor.getLong(0);
				String msgtxt = cursor.getString(1);
				long persid = cursor.getLong(2);
				String persname = cursor.getString(3);
				int state = cursor.getInt(4);
				long t0 = cursor.getLong(5);
				long t1 = cursor.getLong(6);
				long alarmTime= cursor.getLong(7);

				Reminder reminder;
				try {
					reminder = Reminder.loadReminder(reminderType, persid, persname, msgid, msgtxt, state, t0, t1, alarmTime);
					listOfReminders.add(reminder);
				} catch (InvalidReminderArgumentException oe) {
					CRLog.e(TAG, ".getAll() # Could not create reminder with info from DB! OE=" + oe);
					CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
							.getErrorLocalyticsInfo(TAG + ".getAll() # Could not create reminder with info from DB! OE="
									+ oe), context);
				} 
			}
		}
		finally {
			if(cursor!=null)
				cursor.close();
			cursor=null; //for gc
			database.close();
		}

		//get only quickreminders from DB
		listOfReminders = getAllQuickReminders(listOfReminders);
		return listOfReminders;
	}

	/**
	 * Fill the list with all Quick Reminders from DB
	 * 
	 * @param the list to be filled with quick reminders
	 * @return the filled list with QuickReminders
	 */
	private List<Reminder> getAllQuickReminders(List<Reminder> listOfReminders) {
		// A null list comes back as a new empty list without the table being read; otherwise every
		// quickreminders row, active or not, is appended to the given list, and that same list is
		// returned.
		if(listOfReminders == null){
			listOfReminders = new ArrayList<Reminder>();
		}
		else{
			Cursor cursor = null;
			try {
				database = dbHelper.getWritableDatabase();
			} catch (android.database.SQLException sqle) {
				CRLog.e(TAG, ".getAllQuickReminders() # Could not open CRDatabase!");
				CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
						.getErrorLocalyticsInfo(TAG + ".getAllQuickReminders() # Could not open CRDatabase!"), context);
				return listOfReminders;
			}
			try {
				// There is no WHERE clause; state and alarm go into each Reminder as stored.
				cursor = database.rawQuery("select " + COL_MSG_ID + "," + COL_MSG_TXT + "," + COL_PHONE_NUMBER + "," + COL_STATE
						+ "," + COL_ALARMTIME +  " from " + TABLE_QUICK_REMINDERS, null);

				while (cursor.moveToNext()) {

					long msgId = cursor.getLong(0);
					String message = cursor.getString(1);
					String phoneNumber = cursor.getString(2);
					int state = cursor.getInt(3);
					long alarmTime = cursor.getLong(4);

					Reminder reminder;
					try {
						reminder = Reminder.loadQuicReminder(msgId, message, phoneNumber, state, alarmTime);
						listOfReminders.add(reminder);
						CRLog.i(TAG, ".getAllQuickReminders() # A new Reminder created from DB : reminder=" + reminder);
					} catch (InvalidReminderArgumentException oe) {
						CRLog.e(TAG, ".getAllQuickReminders() # Could not create reminder with info from DB! OE=" + oe);
						CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
								.getErrorLocalyticsInfo(TAG + ".getAllQuickReminders() # Could not create reminder with info from DB! OE="
										+ oe), context);
					} 
				}
			}
			finally {
				if(cursor!=null)
					cursor.close();
				cursor=null; // for gc
				database.close();
			}
		}	
		return listOfReminders;
	}

	/**
	 * Return all active (SATE=1) normal reminders for 
	 * contacts from 'listOfIds'
	 * 
	 * @param listOfIds - the contact ids to look for
	 * 
	 * @return a list of active Reminders, NULL on error
	 */
	@Override
	public List<Reminder> getActiveReminders(List<Long> listOfIds) {
		// Concatenates the results of getActiveRemindersForId for each id in list order; each of
		// those calls opens and closes the database by itself.
		List<Reminder> list = null;
		try {

			CRLog.d(TAG, ".getActiveReminders # Entering method" + System.currentTimeMillis());
			list = new ArrayList<Reminder>();
			// A null listOfIds throws here and is caught below, giving null like any other
			// failure.
			for( long id: listOfIds) {

				List<Reminder> tempListOfReminders ;

				tempListOfReminders = getActiveRemindersForId(id);

				if(!tempListOfReminders.isEmpty()){

					for(Reminder r: tempListOfReminders){
						list.add(r);
					}
				}
			}
		}
		catch(Throwable e) {CRLog.e(TAG, ".getActiveReminders # error="+e+System.currentTimeMillis());
		
			// Any Throwable discards the partial list and yields null, so callers must check for
			// null rather than for an empty list.
			return null;
		}
		
		return list;
	}
	
	/**
	 * Get all active quick reminders that have the given number.
	 * 
	 * @param a phone number to look for
	 * 
	 * @return a new list with all active quick reminders for the given
	 *         number
	 */
	public List<Reminder> getActiveQuickRemindersForPhoneNumber(String number, List<Reminder> listOfReminders){
		
		//create a default list if the list is not set
		if(listOfReminders == null){
			// Callers either pass null for a fresh list or pass a list to append to;
			// hasPhonenumberQuickReminders uses the first form and deactivateQuickReminder the
			// second.
			listOfReminders = new ArrayList<Reminder>();
		}
		
		// A null number returns the list unchanged without opening the database.
		if(number == null){
			CRLog.w(TAG,".getActiveQuickRemindersForPhoneNumber() # null phone number!!!!");
			return listOfReminders;
		}
		
		//DB operations
		CRLog.i(TAG, ".getActiveQuickRemindersForPhoneNumber() # The number of normal reminder for number "
					+ number + " is : " + listOfReminders.size());
		// Selects every active quick reminder and leaves the number match to PhoneNumberUtils
		// below, since a stored number need not be textually equal to the one passed in.
		String query = "select " + COL_MSG_ID + "," + COL_PHONE_NUMBER + "," + COL_MSG_TXT + "," + 
					COL_ALARMTIME +  " from " + TABLE_QUICK_REMINDERS + " where " + COL_STATE + 
					"=1";

		CRLog.i(TAG, ".getActiveQuickRemindersForPhoneNumber() # Executing query=" + query);	
		Cursor cursor = null;
		try {
			database = dbHelper.getWritableDatabase();
		} catch (android.database.SQLException sqle) {
			CRLog.e(TAG, ".getActiveRemindersForId() # Could not open CRDatabase!");
			CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
					.getErrorLocalyticsInfo(TAG + ".getActiveRemindersForId() # Could not open CRDatabase!"), context);
			return listOfReminders;
		}
		
		try {
			cursor = database.rawQuery(query, null);

			while (cursor.moveToNext()) {
				long msgId = cursor.getLong(0);
				String db_phone = cursor.getString(1);
				String db_msg = cursor.getString(2);
				long db_alarm = cursor.getLong(3);

				// PhoneNumberUtils.compare treats differently formatted forms of one number, for
				// example with or without spaces and dashes, as equal, which a plain SQL equality
				// could not do.
				if(PhoneNumberUtils.compare(number,db_phone)){
					Reminder reminder = null;
					try {
						// The state column is not read; every row here passed the state 1 filter
						// and is loaded with Reminder.ACTIVE.
						reminder = Reminder.loadQuicReminder(msgId, db_msg, db_phone, Reminder.ACTIVE, db_alarm);
						CRLog.i(TAG, ".getActiveQuickRemindersForPhoneNumber()" +
								" # A new Reminder created from DB : reminder=" + reminder);
						listOfReminders.add(reminder);
					} catch (InvalidReminderArgumentException oe) {
						// A rejected row is only logged here, not reported through tagCRSession as
						// in the other loaders.
						CRLog.e(TAG, ".getActiveQuickRemindersForPhoneNumber() # Could not load reminder from DB! OE=" + oe);
					}
				}
			}
		}
		finally {
			if(cursor!=null)
				cursor.close();
			cursor=null; //for gc
		}
		database.close();
		
		//log number of reminders
		CRLog.i(TAG, ".getActiveQuickRemindersForPhoneNumber() # The total number of reminder for "
				+ number + " is : " + listOfReminders.size());
		
		return listOfReminders;
	}
	/**
	 * Get a list of active normal reminders for user
	 *   with id. 
	 *   
	 * @param long contactID - the unique id of contact
	 * 
	 * @returns a new list with all active Reminders for
	 *          given contact id
	 */
	public List<Reminder> getActiveRemindersForId(long contactId) {

		// Joins the three classic tables for one contact and keeps rows with state 1; quick
		// reminders are not consulted.
		List<Reminder> listOfReminders  = new ArrayList<Reminder>(); 

		// If there are no active Reminder, return empty list
		String query = "select m." + COL_MSG_ID + ", m." + COL_MSG_TXT
		+ ", r." + COL_CONTACTS_ID + ", p." + COL_NAME + ", r." + COL_STATE + ", r." + COL_T0 + ", r." + COL_T1 + ", r." + COL_ALARMTIME +
		" from " + TABLE_MESSAGES + " as m, " + TABLE_REMINDERS + " as r, " + TABLE_PERSONS + " as p"
		+ " where m." + COL_MSG_ID + "=r." + COL_MSG_ID 
		+ " and r." + COL_CONTACTS_ID + "=p." + COL_CONTACTS_ID 
		+ " and p." + COL_CONTACTS_ID + "=" + contactId
		+ " and r." +COL_STATE+ "=1";

		CRLog.i(TAG, ".getActiveRemindersForId() # Executing query=" + query);	
		Cursor cursor = null;
		try {
			// Opening sits inside the same try, so an open failure is caught by the Throwable
			// handler below and an empty list results.
			database = dbHelper.getWritableDatabase();
			cursor = database.rawQuery(query, null);
			while(cursor.moveToNext()) {

				int reminderType = Reminder.REMINDER_TYPE_CLASSIC; //old reminders
				long msgid = cursor.getLong(0);
				String msgtxt = cursor.getString(1);
				long persid = cursor.getLong(2);
				String persname = cursor.getString(3);
				int state = cursor.getInt(4);
				long t0 = cursor.getLong(5);
				long t1 = cursor.getLong(6);
				long alarm = cursor.getLong(7);

				Reminder reminder = null;
				try {
					reminder = Reminder.loadReminder(reminderType,persid, persname, msgid, msgtxt, state, t0, t1, alarm);
					listOfReminders.add(reminder);
				} catch (InvalidReminderArgumentException oe) {
					CRLog.e(TAG, ".getActiveRemindersForId() # Could not create reminder with data from DB! OE=" + oe);
					CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts.getErrorLocalyticsInfo
							(TAG+".getActiveRemindersForId() # Could not create reminder with data from DB! OE="+oe),context);
				} 
			}
		}
		catch(Throwable e) {
			// Any Throwable, not only SQL errors, is logged and reported here, and reminders
			// already loaded stay in the returned list.
			CRLog.e(TAG, ".getActiveRemindersForId() #  Throwable exception !!!!!!(probabil out of memory)"+e);
			CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
					.getErrorLocalyticsInfo(TAG + ".getActiveRemindersForId() #  Throwable exception !!!!!!(probabil out of memory)"+e), context);
		}
		finally {
			if (null != cursor) {
				cursor.close();
				cursor = null ; //for gc
			}
		}

		database.close();
		return listOfReminders;
	}

	/**
	 * @see
	 * com.dalrolor.android.callreminder.persistence.RemindersPersistenceInterface
	 * #getAllActiveReminders()
	 * 
	 * @return a list of all active reminders
	 */
	@Override
	public List<Reminder> getAllActiveReminders() {

		// Reads everything through getAll and filters in memory, so quick reminders are included,
		// unlike in getActiveReminders.
		List<Reminder> allReminders = getAll();

		List<Reminder> activeReminders = new ArrayList<Reminder>();
		for(Reminder r : allReminders){
			// Only the state is compared with Reminder.ACTIVE; whether an alarm is set plays no
			// part.
			if(r.getState() == Reminder.ACTIVE){
				activeReminders.add(r);
			}
		}
		return activeReminders;
	}
	/**
	 * Returns TRUE if the contact has quick reminders, FALSE otherwise
	 * @param phone - the phone number
	 * 
	 * @return TRUE if the contact has quick reminders, FALSE otherwise
	 */
	public boolean hasPhonenumberQuickReminders(String phoneNumber){
		// Passing null asks for a new list; a null number leads to an empty list and so to false.
		List<Reminder> quickReminders = getActiveQuickRemindersForPhoneNumber(phoneNumber, null);
		return quickReminders.size() > 0;
	}

	/**
	 * Updates a reminder in DB
	 * @see com.dalrolor.android.callreminder.persistence.RemindersPersistenceInterface
	 * #modify()
	 */
	@Override
	public boolean modify(Reminder element) {

		// Rejects null and reminders lacking a message, a name or a message id, then dispatches by
		// type; only reminders already stored can be changed.
		boolean modified = false;

		if (element == null) {
			//A null reminder cannot be modified
		} else {
			// For quick reminders the name check applies to the field that carries the phone
			// number.
			if(element.getRemeinderMessage() == null || element.getPersonsName() == null
					|| element.getMessageId() == -1){
			CRLog.w(TAG, ".modify() # Could not modify reminder because probably message id was not set!");
				return modified;
			}
			int type = element.getType(); 
			if ( type == Reminder.REMINDER_TYPE_CLASSIC) {
				modified = modifyClassicReminder(element);
			}
			else if ( type == Reminder.REMINDER_TYPE_QUICK){
				modified = modifyQuickReminder(element);	
			}
		}

		return modified;
	}


	/**
	 * Modifies the given reminder and set the modification time
	 * @param otherReminder - the reminder which is modified in DB
	 * 
	 * @return true - if the reminder was modified successfully
	 */
	private boolean modifyClassicReminder(Reminder otherReminder){

		// t1 is stamped on the caller's reminder object before anything is written, so the object
		// carries the new time even when the update below fails.
		otherReminder.setT1(System.currentTimeMillis());

		long numberOfMessagesUpdated = 0;
		
		try {
			database = dbHelper.getWritableDatabase();
		} catch (android.database.SQLException sqle) {
			CRLog.e(TAG, ".modify() # Could not open CRDatabase!");
			CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
					.getErrorLocalyticsInfo(TAG + ".modify() # Could not open CRDatabase!"), context);
			return false;
		}
	
		// Only state, t1 and alarm are written to reminders; the contact and t0 keep their stored
		// values.
		ContentValues valuesToPersist = new ContentValues();
		valuesToPersist.put(COL_STATE,otherReminder.getState());
		valuesToPersist.put(COL_T1,otherReminder.getT1());
		valuesToPersist.put(COL_ALARMTIME, otherReminder.getAlarm());
		
			// The messages table is touched only when hasOldMessage() is true; otherwise the
			// stored text is left alone.
			if( otherReminder.hasOldMessage()){
				ContentValues messageTableValues = new ContentValues();
				messageTableValues.put(COL_MSG_TXT, otherReminder.getRemeinderMessage());
				String where = COL_MSG_ID + "=?";
				numberOfMessagesUpdated = database.update(TABLE_MESSAGES, 
						messageTableValues, where, 
						new String[]{""+otherReminder.getMessageId()} 
						);
				if(numberOfMessagesUpdated < 0) {
					CRLog.e(TAG, ".modifyClassicReminder() # Could not update message to reminder!"
							+ " Stoping...");
					CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
							.getErrorLocalyticsInfo(TAG + ".modifyClassicReminder() # Could not update message to reminder!"
									+ " Stoping..."), context);
				return false;
				}
			}
		String whereClause = COL_CONTACTS_ID + "=? AND " + COL_MSG_ID + "=?"; 
		// Matched on the contact and message pair; 0 rows updated means the reminder is not
		// stored, and false is returned.
		long num_of_rows_updated_in_reminder_table = database.update(TABLE_REMINDERS,valuesToPersist, whereClause,
					new String[]{new String(""+otherReminder.getContactId()),
									new String(""+otherReminder.getMessageId())
							});
		database.close();
		return num_of_rows_updated_in_reminder_table > 0;
	}
	
	/**
	 * Update database with quick reminder details.
	 * 
	 * @param Reminder or the run time equivalent QuickReminder
	 * @return TRUE - if Reminder was update in DB successfully
	 *         FALSE otherwise
	 */
	private boolean modifyQuickReminder(Reminder element ) {
		
		// Works only on the runtime type Reminder.QuickReminder; any other object of quick type
		// returns false without opening the database.
		boolean modified = false;
		if (element instanceof Reminder.QuickReminder) {
			Reminder.QuickReminder quickReminder = (Reminder.QuickReminder) element;


			try {
				database = dbHelper.getWritableDatabase();
			} catch (android.database.SQLException sqle) {
				CRLog.e(TAG, ".modify() # Could not open CRDatabase!");
				CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
						.getErrorLocalyticsInfo(TAG + ".modify() # Could not open CRDatabase!"), context);
				return false;
			}

			ContentValues valuesToPersist = new ContentValues();
			// State and alarm are written every time; the text is added to the same update only
			// when hasOldMessage() is true.
			valuesToPersist.put(COL_STATE,quickReminder.getState());
			valuesToPersist.put(COL_ALARMTIME,quickReminder.getAlarm());
			String whereClause = COL_MSG_ID + "=?" ; 

			if(quickReminder.hasOldMessage()){
				valuesToPersist.put(COL_MSG_TXT, quickReminder.getRemeinderMessage());

			}


			long result;
			// Matched on msgid alone, the primary key of quickreminders; more than 0 rows updated
			// counts as success.
			result = database.update(TABLE_QUICK_REMINDERS,valuesToPersist, whereClause,
					new String[]{new String(""+quickReminder.getMessageId())
			});
			database.close();
			modified = result > 0;
		}

		return modified;
	}
	/**
	 * Deactivates the reminders of the given contacts
	 * 
	 * @param a list of ids that should ne deactivated
	 */
	public void deactivateReminder(List<Long> listOfIds) {
		// Sets state to Reminder.INACTIVE on the classic reminder rows of each listed contact;
		// quick reminders are untouched.
		if(listOfIds == null){
			CRLog.w(TAG, ".deactivateReminder() # The list of ids is NULL! No reminder will be deactivated!");
		} else {
			// Each id opens and closes the database separately, so an open failure for one id is
			// reported and the loop goes on with the next.
			for(long id : listOfIds){
				deactivateReminderForId(id);
			}
		}
	}
	
	/**
	 * A helper function which deactivates the reminders of the given contact id
	 * 
	 * @param the contact id whose reminders are deactivated
	 */
	private void  deactivateReminderForId(long contactId) {
		try {
			database = dbHelper.getWritableDatabase();
		} catch (android.database.SQLException sqle) {
			CRLog.e(TAG, ".deactivateReminderForId() # Could not open CRDatabase!");
			CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
					.getErrorLocalyticsInfo(TAG + ".deactivateReminderForId() # Could not open CRDatabase!"), context);
			return;
		}

		try {
			ContentValues valuesToPersist = new ContentValues();
			valuesToPersist.put(COL_STATE,Reminder.INACTIVE);
			String whereClause = COL_CONTACTS_ID + "=?" ;
			// Matches every reminder row of the contact whatever its current state; the number of
			// updated rows is not checked.
			database.update(TABLE_REMINDERS,valuesToPersist, whereClause, new String[]{""+contactId});
		} 
		finally {
			if (database != null) {
				database.close();
			}
		}
	}
	
	/**
	 * Deactivate all quick reminders for the given phone number.
	 * 
	 * @param a phone number whose quick reminders should be deactivated
	 */
	public void deactivateQuickReminder(String phonNumber){
		// Finds the active quick reminders whose number matches through PhoneNumberUtils and
		// deactivates each one by its message id; a null number finds none.
		List<Reminder> listOfActiveReminders = new ArrayList<Reminder>();
		List<Reminder> list = getActiveQuickRemindersForPhoneNumber(phonNumber,listOfActiveReminders);
		for(Reminder r: list){
			deactivateQuickReminderForId(r.getMessageId());
		}
	}
	
	/**
	 * Sets one quickreminders row inactive by msgid, opening and closing the database for that
	 * single update; the updated count is not checked.
	 */
	private void  deactivateQuickReminderForId(long msgId) {
		try {
			database = dbHelper.getWritableDatabase();
		} catch (android.database.SQLException sqle) {
			CRLog.e(TAG, ".deactivateQuickReminder() # Could not open CRDatabase!");
			CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
					.getErrorLocalyticsInfo(TAG + ".deactivateQuickReminder() # Could not open CRDatabase!"), context);
			return;
		}
		
		try{
		ContentValues valuesToPersist = new ContentValues();
		valuesToPersist.put(COL_STATE,Reminder.INACTIVE);
		String whereClause = COL_MSG_ID + "=?" ;
		database.update(TABLE_QUICK_REMINDERS,valuesToPersist, whereClause, new String[]{""+msgId});
		}finally{
			if(database!=null){
		database.close();
			}
		}	
	}
	// The following methods find how many alarms are set at the same alarm time
	// and delay the simultaneous alarms
	public List<Reminder> getActiveRemindersWithAlarm() {
		// Collects active classic reminders whose alarm is not -1900, then active quick reminders
		// under the same filter, into one list.
		List<Reminder> listOfReminders = new ArrayList<Reminder>();

		// If there are no active Reminder, return empty list

		Cursor cursor = null;
		try {
			database = dbHelper.getWritableDatabase();
		} catch (android.database.SQLException sqle) {
			CRLog.e(TAG, ".getActiveRemindersWithAlarm() # Could not open CRDatabase!");
			CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
					.getErrorLocalyticsInfo(TAG + ".getActiveRemindersWithAlarm() # Could not open CRDatabase!"), context);
			return listOfReminders;
		}
		try {
			String query = "select m." + COL_MSG_ID + ", m." + COL_MSG_TXT
			+ ", r." + COL_CONTACTS_ID + ", p." + COL_NAME + ", r."
			+ COL_STATE + ", r." + COL_T0 + ", r." + COL_T1 + ", r." + COL_ALARMTIME
			+ "  from " + TABLE_MESSAGES + " as m, " + TABLE_REMINDERS + 
			" as r, " + TABLE_PERSONS + " as p" + " where m." + 
			COL_MSG_ID + "=r." + COL_MSG_ID + " and r." + COL_CONTACTS_ID
			+ "=p." + COL_CONTACTS_ID + " and r." + COL_STATE + "="
			+ "1" + " and " + " r." + COL_ALARMTIME + " <> " + "-1900";

			cursor = database.rawQuery(query, null);

			while (cursor.moveToNext()) {

				int reminderType = Reminder.REMINDER_TYPE_CLASSIC; // old call reminders
				long msgid = cursor.getLong(0);
				String msgtxt = cursor.getString(1);
				long persid = cursor.getLong(2);
				String persname = cursor.getString(3);
				int state = cursor.getInt(4);
				long t0 = cursor.getLong(5);
				long t1 = cursor.getLong(6);
				long alarmTime = cursor.getLong(7);

				Reminder reminder;
				try {
					reminder = Reminder.loadReminder(reminderType, persid,
								persname, msgid, msgtxt, state, t0, t1, alarmTime);
					listOfReminders.add(reminder);
				} catch (InvalidReminderArgumentException oe) {
					CRLog.e(TAG, ".getActiveRemindersWithAlarm() # Could not create reminder with info from DB! OE=" + oe);
					CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts.getErrorLocalyticsInfo(TAG + 
							".getActiveRemindersWithAlarm() # Could not create reminder with info from DB! OE=" + oe), context);
				}
			}
			// The returned value is this list reference, and the finally block still appends the
			// quick reminders to it before the caller receives it, so the caller sees both kinds.
			return listOfReminders;

		} finally {
			if (null != cursor) {
				cursor.close();
			}
			cursor = null; // for gc

			// get only quickreminders from DB, they are added to the returned list
			cursor = null;
			// The database opened at the start is still open here and is closed only at the end of
			// this inner block.
			try {
				String query = "select " + COL_MSG_ID + "," + COL_MSG_TXT + ","
				+ COL_PHONE_NUMBER + "," + COL_STATE + "," + COL_ALARMTIME
				+ " from " + TABLE_QUICK_REMINDERS + " where " + COL_STATE
				+ " =1" + " and " + COL_ALARMTIME + " <>" + "-1900";

				cursor = database.rawQuery(query, null);

				while (cursor.moveToNext()) {

					long msgId = cursor.getLong(0);
					String message = cursor.getString(1);
					String phoneNumber = cursor.getString(2);
					int state = cursor.getInt(3);
					long alarmTime = cursor.getLong(4);

					Reminder reminder;
					try {
						reminder = Reminder.loadQuicReminder(msgId, message, phoneNumber, state, alarmTime);
						listOfReminders.add(reminder);
						CRLog.i(TAG, ".getAllQuickReminders() # A new Reminder created from DB : reminder=" + reminder);
					} catch (InvalidReminderArgumentException oe) {
						CRLog.e(TAG, ".getActiveRemindersWithAlarm() # Could not create reminder with info from DB! OE=" + oe);
						CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts.getErrorLocalyticsInfo(TAG + ".getActiveRemindersWithAlarm() #" +
								" Could not create reminder with info from DB! OE=" + oe), context);
					}
				}
			} finally {
				if (cursor != null)
					cursor.close();
				cursor = null; // for gc
				database.close();
			}
		}
	}
	public void howManySimultaneousAlarms(){
		// Counts active alarmed reminders per alarm value divided by 10000; for example alarms
		// 120000 and 125000 both land in bucket 12 and give it a count of 2.
		List<Reminder> listOfReminders = getActiveRemindersWithAlarm();
		Map<Long, Integer> howManyAlarms = new HashMap<Long, Integer>();
		for(Reminder r : listOfReminders){
			// Long division truncates, so each bucket covers 10000 consecutive non-negative alarm
			// values.
			Integer count = howManyAlarms.get(r.getAlarm()/10000);
			howManyAlarms.put(r.getAlarm()/10000, count == null ? 1 : count + 1);
		}
	}
	public List<Reminder> sortByAlarm(List<Reminder> listToSort){
		boolean temp;
		// Sorts a copy, so the caller's list keeps its order, though the Reminder objects
		// themselves are shared.
		List<Reminder> sortedList= new ArrayList<Reminder>(listToSort);
		// An empty list gives a bound of -1, so the loop is skipped and an empty copy is returned.
		for(int i=0; i<sortedList.size()-1; i++)
		{
			// Exchange sort: after pass i the smallest remaining alarm sits at index i; for
			// example [30, 10, 20] becomes [10, 30, 20] in pass 0 and [10, 20, 30] in pass 1.
			// Equal alarms are not swapped with each other, but their relative order can still
			// change.
			for(int j=i+1; j<sortedList.size(); j++)
			{
				temp = sortedList.get(i).getAlarm() > sortedList.get(j).getAlarm();
				if(temp==true){
					Collections.swap(sortedList, i, j);
				}
			}
		}
		return sortedList;
	}
	public List<Reminder> forSimultaneousAlarms() {
		// Sorts the active alarmed reminders by alarm and pushes each one that follows its
		// predecessor within 30000 to exactly 30000 after it, saving every moved reminder through
		// modify.
		List<Reminder> listOfReminders = getActiveRemindersWithAlarm();
		listOfReminders = sortByAlarm(listOfReminders);
		for(int i=0;i<listOfReminders.size()-1;i++){
			// The walk compares against values already moved, so a cluster is pushed out as a
			// chain: alarms 100000, 110000 and 150000 become 100000, 130000 and 160000.
			if((listOfReminders.get(i+1).getAlarm()-(listOfReminders.get(i).getAlarm()))<=30000)
			{
				listOfReminders.get(i+1).setAlarm(listOfReminders.get(i).getAlarm()+30000);
				// modify writes the new alarm to the database; for classic reminders it also
				// stamps t1 with the current time.
				modify(listOfReminders.get(i+1));
			}
		}
		return listOfReminders;

	}
	/**
	 * Works like getAll but leaves out rows whose msgid equals messageId in both tables; since the
	 * two tables number ids separately, one value can exclude one reminder of each kind.
	 */
	public List<Reminder> getAllExceptThis (long messageId) {
		List<Reminder> listOfReminders = new ArrayList<Reminder>();

		// If there are no Reminder, return empty list

		Cursor cursor = null;
		try {
			database = dbHelper.getWritableDatabase();
		} catch (android.database.SQLException sqle) {
			CRLog.e(TAG, ".getAll() # Could not open CRDatabase!");
			CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
					.getErrorLocalyticsInfo(TAG + ".getAll() # Could not open CRDatabase!"), context);
			return listOfReminders;
		}
		try {
			// The exclusion applies on the messages side of the join, which is equal to the
			// reminder's msgid.
			cursor = database.rawQuery("select m." + COL_MSG_ID + ", m." 
					+ COL_MSG_TXT + ", r." + COL_CONTACTS_ID
					+ ", p." + COL_NAME + ", r." + COL_STATE + 
					", r." + COL_T0 + ", r." + COL_T1 + ", r." + COL_ALARMTIME + 
					"  from " + TABLE_MESSAGES + " as m, " + TABLE_REMINDERS + 
					" as r, " + TABLE_PERSONS + " as p" + " where m." + COL_MSG_ID + "="
					+ "r." + COL_MSG_ID + "  and m." + COL_MSG_ID + "<>" + messageId
					+ " and r." + COL_CONTACTS_ID + "=p." + COL_CONTACTS_ID + " ", null);

			while (cursor.moveToNext()) {

				int reminderType = Reminder.REMINDER_TYPE_CLASSIC; //old call reminders
				long msgid = cursor.getLong(0);
				String msgtxt = cursor.getString(1);
				long persid = cursor.getLong(2);
				String persname = cursor.getString(3);
				int state = cursor.getInt(4);
				long t0 = cursor.getLong(5);
				long t1 = cursor.getLong(6);
				long alarmTime= cursor.getLong(7);

				Reminder reminder;
				try {
					reminder = Reminder.loadReminder(reminderType, persid, persname, msgid, msgtxt, state, t0, t1, alarmTime);
					listOfReminders.add(reminder);
				} catch (InvalidReminderArgumentException oe) {
					CRLog.e(TAG, ".getAll() # Could not create reminder with info from DB! OE=" + oe);
					CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
							.getErrorLocalyticsInfo(TAG + ".getAll() # Could not create reminder with info from DB! OE="
									+ oe), context);
				} 
			}
		}
		finally {
			if(cursor!=null)
				cursor.close();
			cursor=null; //for gc
			database.close();
		}

		//get only quickReminders from the Db
		if(listOfReminders == null){
			listOfReminders = new ArrayList<Reminder>();
		}
		else{
			Cursor quickCursor = null;
			try {
				// The classic read closed the database in its finally block, so it is opened again
				// for the quick table.
				database = dbHelper.getWritableDatabase();
			} catch (android.database.SQLException sqle) {
				CRLog.e(TAG, ".getAllQuickReminders() # Could not open CRDatabase!");
				CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
						.getErrorLocalyticsInfo(TAG + ".getAllQuickReminders() # Could not open CRDatabase!"), context);
				return listOfReminders;
			}
			try {
				// No state or alarm filter is applied here, so inactive quick reminders and ones
				// without an alarm are included.
				quickCursor = database.rawQuery("select " + COL_MSG_ID + "," + COL_MSG_TXT + "," + COL_PHONE_NUMBER + "," + COL_STATE
						+ "," + COL_ALARMTIME +  " from " + TABLE_QUICK_REMINDERS + " where " + COL_MSG_ID + " <> " + messageId, null);

				while (quickCursor.moveToNext()) {

					long msgId = quickCursor.getLong(0);
					String message = quickCursor.getString(1);
					String phoneNumber = quickCursor.getString(2);
					int state = quickCursor.getInt(3);
					long alarmTime = quickCursor.getLong(4);

					Reminder reminder;
					try {
						reminder = Reminder.loadQuicReminder(msgId, message, phoneNumber, state, alarmTime);
						listOfReminders.add(reminder);
						CRLog.i(TAG, ".getAllQuickReminders() # A new Reminder created from DB : reminder=" + reminder);
					} catch (InvalidReminderArgumentException oe) {
						CRLog.e(TAG, ".getAllQuickReminders() # Could not create reminder with info from DB! OE=" + oe);
						CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts
								.getErrorLocalyticsInfo(TAG + ".getAllQuickReminders() # Could not create reminder with info from DB! OE="
										+ oe), context);
					} 
				}
			}
			finally {
				if(quickCursor!=null)
					quickCursor.close();
				quickCursor=null; // for gc
				database.close();
			}
		}	
		return listOfReminders;

	}

}
