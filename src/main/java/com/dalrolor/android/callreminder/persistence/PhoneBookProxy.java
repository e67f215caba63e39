package com.dalrolor.android.callreminder.persistence;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.dalrolor.android.callreminder.CrnUtils;
import com.dalrolor.android.callreminder.log.CrnLog;
import com.dalrolor.android.callreminder.pojo.CrnContact;
import com.dalrolor.android.callreminder.pojo.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only helpers that read the Android contacts provider and turn its rows into app objects.
 */
public final class PhoneBookProxy {

	/**
	 * TAG used for logging messages.
	 */
	private static final String TAG = "CrnApplication.PhoneBookProxy";

	/**
	 * Hidden constructor.
	 */
	private PhoneBookProxy() {
	}

	/**
	 * Returns all the Contacts from the Phone Book that have at least one
	 * phone number, ordered by display name.
	 * 
	 * @return A List of {@link CrnContact} objects.
	 */
	public static List<CrnContact> getAll(Context ctx) {
		double startTime = System.currentTimeMillis();
		List<CrnContact> contactList = new ArrayList<CrnContact>();
		Cursor cursor = null;

		// Any failure here, including a null cursor from the query, is caught below, so callers
		// get the contacts read so far (possibly an empty list) and never an exception.
		try {
			// Query and loop for every contact
			cursor = ctx.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, null, null, null,
					ContactsContract.Contacts.DISPLAY_NAME);

			while (cursor.moveToNext()) {
				int idIndex = cursor
						.getColumnIndex(ContactsContract.Contacts._ID);
				String id = cursor.getString(idIndex);

				int nameFieldIndex = cursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				String contactName = cursor.getString(nameFieldIndex);

				int hasPhNumber = cursor
						.getInt(cursor
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

				// HAS_PHONE_NUMBER is 0 for contacts with no phone rows, and those are left out.
				// The list keeps the provider's DISPLAY_NAME sort order.
				if (hasPhNumber != 0) {
					// Fix against the contacts that do not have the id set!
					try {
						CrnContact contact = CrnContact.createKnownContact(
								Long.parseLong(id), contactName);
						contactList.add(contact);
					} catch (Exception e) {
						// A null or non-numeric id drops only this contact, and the loop goes on
						// with the next row.
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		double endTime = System.currentTimeMillis();
		CrnLog.trace(TAG, ".getAll(): The time needed to read all contacts was of : "
				+ (endTime - startTime) + " ms.");
		return contactList;
	}

	/**
	 * Returns the default phone number for a specific contact. If the user did
	 * not define a primary one, the FIRST number is returned.
	 * 
	 * @param contactId
	 *            The unique Id of the contact.
	 * @return The phone number as string or an empty string if the contact has
	 *         no numbers.
	 */
	public static String getDefaultNumberOf(Context context, long contactId) {
		String phnoneNb = "";
		String where = "contact_id = " + contactId;
		Cursor cursor = null;
		boolean findDefault = false;
		boolean findFirst = false;
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					where, null, null);

			int indexSuper;
			indexSuper = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY);
			// The first row is kept as a fallback. A row flagged IS_SUPER_PRIMARY replaces it and
			// ends the scan. For rows A(0), B(1), C(0) the result is B; for A(0), C(0) it is A.
			while (cursor.moveToNext()) {
				if (cursor.isFirst()) {
					int idxPhoneNb;
					idxPhoneNb = cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					phnoneNb = cursor.getString(idxPhoneNb);
					findFirst = true;
				}
				int isDefaultNb;
				isDefaultNb = cursor.getInt(indexSuper);
				if (isDefaultNb != 0) {
					int idxPhoneNb;
					idxPhoneNb = cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					phnoneNb = cursor.getString(idxPhoneNb);
					findDefault = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields "", the same result as a contact without numbers.
			return "";
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// findFirst is set by any row, so this holds only when the contact has no phone rows.
		if (!findDefault && !findFirst) {
			return "";
		}
		return phnoneNb;
	}

	/**
	 * Returns a string with the names for the contacts that contain a certain
	 * phone number. If no contacts exist with the target phone number, the
	 * phone number itself is returned.
	 * 
	 * @param currentPhoneNumber
	 *            The phone number that is searched into contacts database.
	 * @return String containing formatted list of names.
	 */
	public static String getContactsNamesForPhonenumber(Context ctx,
			String currentPhoneNumber) {
		String names = currentPhoneNumber;
		StringBuffer namesBuffer = new StringBuffer();

		List<CrnContact> contactsWithPhone = getContactsForNumber(ctx,
				currentPhoneNumber);
		// Names are joined as a readable list: [A, B, C] gives "A, B & C ", [A, B] gives "A & B "
		// and [A] gives "A ".
		for (int i = 0; i <= contactsWithPhone.size() - 1; i++) {
			namesBuffer.append(contactsWithPhone.get(i).getName());
			if (i < contactsWithPhone.size() - 2) {
				namesBuffer.append(", ");
			} else if (i == contactsWithPhone.size() - 2) {
				namesBuffer.append(" & ");
			}
		}

		// The trailing space is added only when names were found. With none, the number is
		// returned exactly as passed.
		if (!contactsWithPhone.isEmpty()) {
			namesBuffer.append(" ");
			names = namesBuffer.toString();
		}
		return names;
	}

	/**
	 * Returns a List of {@link CrnContact} objects matching a specific Phone
	 * Number.
	 * 
	 * @param context
	 *            The Android context of the running application.
	 * @param aPhoneNumber
	 *            The phone number for which we try to match any contacts.
	 * @return A list of {@link CrnContact} objects having the phone number.
	 */
	public static List<CrnContact> getContactsForNumber(Context context,
			String aPhoneNumber) {
		List<CrnContact> contactsForPhone = new ArrayList<CrnContact>();

		// First query for any contact ids that have a phone number
		// similar to the desired one.
		List<Long> listOfids = findIdsByNumber(aPhoneNumber, context);

		CrnLog.trace(TAG, ".getContactsForNumber() # There are "
				+ listOfids.size() + " contacts that have " + aPhoneNumber
				+ " as phone number!");
		CrnContact c;
		for (int i = 0; i < listOfids.size(); i++) {
			long currentId = listOfids.get(i);
			Cursor pCur = null;
			try {
				// Query failures are not caught here and reach the caller. The cursor is still
				// closed in finally.
				pCur = context.getContentResolver()
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
								new String[] { currentId + "" }, null);

				// Only the first phone row is read, because each row carries the contact's
				// DISPLAY_NAME. An id with no phone rows left is skipped.
				if (pCur.moveToNext()) {
					int idxName = pCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					String currentName = pCur.getString(idxName);

					try {
						c = CrnContact.createKnownContact(currentId,
								currentName);
						// The duplicate check relies on CrnContact.equals.
						if (!contactsForPhone.contains(c)) {
							contactsForPhone.add(c);
						}
					} catch (Exception e) {
						CrnLog.error(TAG, ".getContactsForNumber() # Could not create a new contact object! OE="
								+ e);
					}
				}
			} finally {
				if (pCur != null) {
					pCur.close();
				}
			}
		}
		return contactsForPhone;
	}

	/**
	 * Returns a list of {@link PhoneNumber} objects available for a target
	 * contact.
	 * 
	 * @param context
	 *            The context of the Android application.
	 * @param contactId
	 *            The id obtained from the Android contact book.
	 * @return A list of {@link PhoneNumber} objects.
	 */
	public static List<PhoneNumber> getPhoneNumbers(Context context,
			long contactId) {
		List<PhoneNumber> numbers = new ArrayList<PhoneNumber>();
		Cursor cursor = null;

		String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID
				+ " = " + contactId;

		cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				where, null, null);

		try {
			while (cursor.moveToNext()) {

				int phoneNumberCol = cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				int phoneTypeCol = cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
				String number = cursor.getString(phoneNumberCol);

				String type = (String) ContactsContract.CommonDataKinds.Phone
						.getTypeLabel(context.getResources(),
								cursor.getInt(phoneTypeCol), "");

				CrnLog.trace(TAG, "Found number : " + number + " of type : "
						+ type);
				// Null or blank numbers are dropped, and the rest keep the provider's row order.
				if (null != number && number.trim().length() > 0) {
					numbers.add(new PhoneNumber(number, type));
				}
			}
		} finally {
			cursor.close();
		}
		return numbers;
	}

	/**
	 * Returns the list of contact ids that have a phone number that is similar
	 * with the given phone number.
	 * 
	 * @param phoneNumber
	 *            the phone number that is searched into contacts database.
	 * @param context
	 *            The application's context.
	 * @return List of ids that have the target phone number in their phone
	 *         number list.
	 */
	public static List<Long> findIdsByNumber(String phoneNumber, Context context) {
		long startTime = System.currentTimeMillis();
		List<Long> listOfIds = new ArrayList<Long>();

		String[] projection = new String[] { Phone.CONTACT_ID, Phone.NUMBER };

		Cursor contactCursor = null;

		try {
			// Matching is done in Java by CrnUtils.comparePhoneNumbers, so the query has no
			// selection and reads every phone row on the device. Time grows with the size of the
			// phone book, and errors reach the caller after the cursor is closed.
			contactCursor = context.getContentResolver().query(
					Phone.CONTENT_URI, projection, null, null, null);
			CrnLog.trace(TAG, ".findIdByNumber() # a cursor was created on contacts db!");

			while (contactCursor.moveToNext()) {
				String number = contactCursor.getString(contactCursor
						.getColumnIndex(projection[1]));
				if (CrnUtils.comparePhoneNumbers(phoneNumber, number)) {
					try {
						long bigId = Long
								.parseLong(contactCursor
										.getString(contactCursor
												.getColumnIndex(projection[0])));
						// A contact with several matching numbers is added once, at the position
						// of its first match.
						if (!listOfIds.contains(Long.valueOf(bigId))) {
							listOfIds.add(Long.valueOf(bigId));
						}
					} catch (NumberFormatException nfe) {
						// A non-numeric contact id skips only this row.
						CrnLog.error(TAG, ".findIdByNumber() # Error when parsing number to obtain contact id!");
					}
				}
			}
		} finally {
			if (contactCursor != null) {
				contactCursor.close();
			}
		}
		long endTime = System.currentTimeMillis();
		CrnLog.trace(TAG, "findIdsByNumber () # method fihished in : "
				+ (endTime - startTime) + " milis.");
		return listOfIds;
	}
}
