package com.dalrolor.android.callreminder.model;

import com.dalrolor.android.callreminder.exception.InvalidContactArgumentException;

/**
 * Instances come only from createNewContact, so the name is non-empty and the id is positive or
 * ID_QUICK_REMINDER.
 */
public class Contact
{

    // the name of the contact
    private String name = null;
    private long id;
    // use to flag if the user selected this contact
    // is used for multiple selection mode
    private boolean selected = false; 
    
    /**
     * The only non-positive id createNewContact accepts.
     */
    public final static int ID_QUICK_REMINDER = -28072011; // special ID for the quick reminder
    
    private Contact()
    {
       
    }
    
    // get the name of this contact
    public String getName()
    {
        return name;
    }
    
    // toggle the selection state
    // if it was selected then deselect it
    // and vice versa
    public void toggleSelected()
    {
        selected = !selected;
    }
    
    
    // is the current contact selected
    public boolean isSelected()
    {
        return selected;
    }
    
    
    
    public  long getContactId()
    {
        return id;
    }
    

    
    public String toString()
    {
        return "Contact (" + id + "," + name + ")";
    }
    
    
    /**
     * Equal only when both id and name match; the name comparison is case-sensitive.
     */
    public  boolean equals(Object obj)
    {
        if (obj instanceof Contact)
        {
            Contact temp = (Contact) obj;
            if ((temp.getContactId() == this.getContactId())
                  && 
               (temp.getName().compareTo(getName()) == 0))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Made from the id and the name, as equals compares them.
     */
    public int hashCode()
    {
        return 31 * (int) (id ^ (id >>> 32)) + (name == null ? 0 : name.hashCode());
    }
    
    
    public static Contact createNewContact( long id, String name) throws InvalidContactArgumentException
    {
        
        Contact theContact = new Contact();
        
        // Checked in order: null name, empty name, then id; the first failure is reported.
        if (name == null )
            throw new InvalidContactArgumentException("The name of the contact is null");
        else if (name.equals(""))
            throw new InvalidContactArgumentException("The name of the contact is an empty String");
        
        else if ((id <= 0) && (id != Contact.ID_QUICK_REMINDER))
            throw new InvalidContactArgumentException("The name or the id of the contact are not valid!");
        
            theContact.name = name;
            theContact.id = id;
            
            return theContact;
        
    }
    
}
