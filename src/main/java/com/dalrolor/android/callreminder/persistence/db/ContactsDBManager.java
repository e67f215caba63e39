/*
 * Reads device contacts through the Android contacts content provider. The interface's add, modify
 * and remove do nothing and return false, and getAll returns an empty list. getAll_v2 walks the
 * contacts table and builds a Contact per row. getContactsForPhoneNumber gets contact ids from
 * ElHefe.findIdsByNumber and takes each id's display name from its phone rows;
 * getContactsNamesForPhonenumber joins those names for display. The Context given to the
 * constructor is the only state and serves every query.
 */
package com.dalrolor.android.callreminder.persistence.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.dalrolor.android.callreminder.model.CallReminderApplication;
import com.dalrolor.android.callreminder.model.Contact;
import com.dalrolor.android.callreminder.persistence.CRPersistenceInterface;
import com.dalrolor.android.callreminder.receivers.ElHefe;
import com.dalrolor.android.callreminder.utils.CRLog;
import com.dalrolor.android.callreminder.utils.LocalyticsConstatnts;

import java.util.ArrayList;
import java.util.List;

/***
 * Read access to the contacts stored on the device.
 */
public class ContactsDBManager implements CRPersistenceInterface<Contact> {


	private final static String TAG = "ContactsDBManager";
	private Context context;

	public ContactsDBManager(Context theContext) {
		this.context = theContext;
	}
	
	@Override
	public boolean add(Contact contact) {
		
		// Do nothing for the moment!
		return false;
	}

    /** Loads all the contacts, sorted by display name. */
    public List<Contact> getAll_v2() {
        // Wall-clock milliseconds, used only for the timing log after the cursor is closed.
        double startTime = System.currentTimeMillis();

        List<Contact> contactList = new ArrayList<Contact>();
// Get all the contacts
        Cursor people = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
                ContactsContract.Contacts.DISPLAY_NAME);
        // Rows arrive ordered by display name because DISPLAY_NAME is passed as the sort order, so
        // the list keeps that order.
        while (people.moveToNext()) {
            int idColumnIndex = people.getColumnIndex(ContactsContract.Contacts._ID);
            String id = people.getString(idColumnIndex);
            int nameFieldColumnIndex = people.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            String contactName = people.getString(nameFieldColumnIndex);
            // If the id does not parse or the contact cannot be built, that row is logged and
            // skipped and the loop goes on.
            try {
                Contact contact = Contact.createNewContact(Long.parseLong(id), contactName);
                contactList.add(contact);
            } catch (Exception e) {
                CRLog.w(TAG, ".getAll_v2 () # Could not add a new contact to list OE=" + e);
            }
        }
        people.close(); // close cursor

        double totalAmmountOfTime = System.currentTimeMillis() - startTime;
        CRLog.i(TAG, ".getAll_v2() # The time needed to read all contacts was of : " + (totalAmmountOfTime) + " milis");

        return contactList;
    }

    /**
     * Returns the contact's super primary phone number, otherwise its first phone number, otherwise an empty
     * string.
     */
    public String getDefaultPhoneNumberforContactId(long contactId) {

        // Both numbers start empty, so a contact with no phone rows yields an empty string.
        String defaultPhoneNb = new String();
        String firstPhoneNb = new String();

        String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId;
        Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                where,
                null, null);
        Boolean findDefault = false, findFirst = false;

        try {
            // The first row's number is kept as a fallback, and the first row whose
            // IS_SUPER_PRIMARY is non-zero is returned at once. For rows A(0), B(1) the result is
            // B; for rows A(0), C(0) it is A. The finally block closes the cursor on the early
            // return too.
            while (c.moveToNext()) {
                int superPrimaryIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY);
                if (c.isFirst()) {
                    int firstphnoneNbIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
                    firstPhoneNb = c.getString(firstphnoneNbIndex);
                    findFirst = true;
                }
                if (c.getInt(superPrimaryIndex) != 0) {
                    int phnoneNbIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
                    defaultPhoneNb = c.getString(phnoneNbIndex);
                    findDefault = true;
                    return defaultPhoneNb;
                }
            }
        } finally {
            c.close();
        }
        // Reached only when no super-primary row was found.
        if (!findDefault && findFirst) defaultPhoneNb = firstPhoneNb;
        else defaultPhoneNb = new String();
        return defaultPhoneNb;
    }

    @Override
	public boolean modify(Contact contact) {
		
		// Do nothing for the moment!
		return false;
	}

	@Override
	public boolean remove(Contact contact) {
		
		// Do nothing for the moment!
		return false;
	}

	/**
	 * Always returns a new empty list; getAll_v2 is the method that actually reads contacts.
	 */
	@Override
	@Deprecated
	public List<Contact> getAll() {
		return new ArrayList<Contact>();
	}

	/**
	 * Searches any contacts that have a certain phone number
	 * 
	 * @param currentPhoneNumber
	 * @return a String containing all the names of the contacts that have the match. (to be displayed in the alert
	 *         dialog)
	 */
	public String getContactsNamesForPhonenumber(String currentPhoneNumber) {
		StringBuffer namesBuffer = new StringBuffer();
		List<Contact> contactsWithPhone = getContactsForPhoneNumber(currentPhoneNumber);
		// Names are joined with ", " between them and " & " before the last one. For [Ann, Bob,
		// Cy], i=0 appends "Ann, ", i=1 (size-2) appends "Bob & " and i=2 appends "Cy".
		for (int i = 0; i <= contactsWithPhone.size()-1; i++) {
			namesBuffer.append(contactsWithPhone.get(i).getName());
			if (i < contactsWithPhone.size() - 2) {
				namesBuffer.append(", ");
			} else if (i == contactsWithPhone.size() - 2) {
				namesBuffer.append(" & ");
			}
		}
		// A trailing space is added, giving "Ann, Bob & Cy ". With no matching contacts, the phone
		// number itself is returned unchanged.
		if (!contactsWithPhone.isEmpty()) {
			namesBuffer.append(" ");
			currentPhoneNumber = namesBuffer.toString();
		}
		return currentPhoneNumber;
	}

	public List<Contact> getContactsForPhoneNumber(String aPhoneNumber) {
		
		List<Contact> contactsForPhone = new ArrayList<Contact>();
		
		// Each returned id is looked up separately, one query per id.
		List<Long> listOfids = ElHefe.findIdsByNumber(aPhoneNumber, context);
		
		CRLog.i(TAG, ".getContactsForPhoneNumber() # There are " + listOfids.size()
				+ " contacts that have " + aPhoneNumber + " as phone number!");
	

		for (int i = 0; i < listOfids.size(); i++) { //iterate the contact ids
			long currentId = listOfids.get(i);
			Cursor pCur = null;
			try {
			
			   pCur = context.getContentResolver().query(
			     ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
			     null, 
			     ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
			     new String[]{currentId + ""}, null);
			   // Only the first phone row of each contact is read, since it is used just for the
			   // display name.
			   if (pCur.moveToNext()) {
			     int idxName = pCur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
			     String currentName = pCur.getString(idxName);
				 Contact c;
				try {
					c = Contact.createNewContact(currentId, currentName);
					// A contact equal to one already collected, as judged by Contact.equals, is
					// not added twice.
					if(!contactsForPhone.contains(c)){
						contactsForPhone.add(c);
					}
				} catch (Exception e) {
					// The failure is logged and also reported as an ERROR session tag. The loop
					// continues with the next id.
					CRLog.e(TAG, ".getContactsForPhoneNumber() # Could not create a new contact object! OE=" + e);
					// Report the error..
					CallReminderApplication.tagCRSession(
							"ERROR",
							LocalyticsConstatnts
									.getErrorLocalyticsInfo("ContactsDBManager.getContactsForPhoneNumber() # Could not create a new contact object! OE="
											+ e), context);
				}
			   }
			} finally {
			   // pCur stays null if the query threw before assignment, so it is closed only when
			   // it was created.
			   if (pCur != null) {
			     pCur.close();
			   }
			}

			
		}
		
		
		return contactsForPhone;
	}

}
