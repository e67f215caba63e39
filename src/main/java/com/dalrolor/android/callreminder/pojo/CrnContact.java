/*
 * Represents the person a reminder is for. A known contact has a contact id and display name. An
 * unknown contact keeps CrnReminder.NO_ID as its id and holds a phone number in its name. The
 * constructor is private, so instances come only from the two factory methods, and only the
 * selection flag can change afterwards.
 */
package com.dalrolor.android.callreminder.pojo;

public class CrnContact {

    private String name;
    private long id = CrnReminder.NO_ID; //if id == NO_ID, then it is an unknown contact.
    private boolean selected = false;

    private CrnContact() {
    }

    // GETTERS & SETTERS
    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public long getContactId() {
        return id;
    }

    public boolean isKnownContact() {
        return id != CrnReminder.NO_ID;
    }

    // OVERRIDES

    @Override
    public String toString() {
        return "CrnContact (" + id + "," + name + ")";
    }

    @Override
    public boolean equals(Object o) {
        // Two contacts are equal when both the id and the name match. The selection flag is
        // ignored. The argument's name must not be null, since compareTo is called on it.
        if (o instanceof CrnContact) {
            CrnContact temp = (CrnContact) o;
            if (temp.getContactId() == getContactId() &&
                    temp.getName().compareTo(getName()) == 0) {
                return true;
            }
        }
        return false;
    }

    // AUXILIARY METHODS

    public static CrnContact createKnownContact(long contactID, String name) {
        CrnContact theContact = new CrnContact();
        theContact.name = name;
        theContact.id = contactID;
        return theContact;
    }

    /**
     * The id is left at NO_ID, so isKnownContact returns false for this contact.
     */
    public static CrnContact createUnknownContact(String phoneNumber) {
        CrnContact theContact = new CrnContact();
        theContact.name  = phoneNumber;
        return theContact;
    }

    public void setSelection(boolean selected) {
        this.selected = selected;
    }
}
