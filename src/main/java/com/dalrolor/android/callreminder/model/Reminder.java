package com.dalrolor.android.callreminder.model;

import android.content.Context;

import com.dalrolor.android.callreminder.exception.InvalidContactArgumentException;
import com.dalrolor.android.callreminder.exception.InvalidReminderArgumentException;
import com.dalrolor.android.callreminder.utils.CRLog;

/**
 * Built only through loadReminder, createReminder or loadQuicReminder, which always set a contact
 * and a non-null message. NO_ALARM (-1900) is the sentinel that hasAlarm compares against.
 */
public class Reminder
{
  
    // reset to initial
    public static final int NO_ALARM            =   -1900;
    
    // is the data from a normal reminder
    public static final int REMINDER_TYPE_CLASSIC = 100;
    // is the data from a quick reminder
    // it has to be converted to a normal reminder by adding a person to it
    public static final int REMINDER_TYPE_QUICK   = 200;
    
    // flag to show that the reminder was deleted
    public final static int INACTIVE = 0;
    // reminder is active
    public final static int ACTIVE   = 1;


    
    // associated contact
    private Contact contact;
    // current message
    private String message;
    // old message
    private String oldMessage;
    // message id
    private long messageId;
    // creation date
    private long T0;    
    // last modification date
    private long T1;
    // the state of this reminder. can be either active or inactive(deleted)
    private int state = ACTIVE;
    // for selection purposes
    private boolean selected = false;  
    
    // when is the reminder going to set off the alarm
    // -1900 means no alarm
    private long alarmDate = NO_ALARM;
    // the type of this reminder. can be either
    // classic or quick reminder
    private int type = -1;

    
    
    /**
     * Private so every instance passes a factory's checks; type stays -1 until a factory sets it.
     */
    private Reminder()
    {
        // can't instantiate from the outside 
    }
 
    // return the contact ID
    public long getContactId()
    {
        // if contact is not a null object
        if (contact != null)
        return contact.getContactId(); 
        else
            return -1;
    }

    
    // return the contact name
    public String getPersonsName()
    {
        if (contact != null)
        return contact.getName();
        else
            return "";
    }
    
    // get the reminder message
    public String getRemeinderMessage()
    {
        return message;
    }
    
    
    // get the state of this reminder: ACTIVE or INACTIVE
    public int getState()
    {
        return state;
    }
    
    
    // set the state: INACTIVE if requested,
    // ACTIVE for any other value
    public void setState(int newState)
    {
        if (newState == INACTIVE)
        {
            state = INACTIVE;
        }
        else
        {
            state = ACTIVE;
        }
    }
    
    
    
    public long getT0()
    {
        return T0;
    }
    
    
    public long getT1()
    {
        return T1;
    }
    
    
    /**
     * A null message is ignored. The replaced message moves to oldMessage, so hasOldMessage is
     * true after any accepted call.
     */
    public void setMessage(String message)
    {
        if (message !=null)
        {
            // save the old message
            oldMessage = this.message;
            // update the latest message
            this.message = message;
        }
    }
    
    
    public void setT1(long newT1)
    {
        T1 = newT1;
    }
    
    
    public long getMessageId()
    {
        return messageId;
    }
    
    
    public void setMessageId(long newId)
    {
        messageId = newId;
    }
    
    
    // generate a nice String which represents the current Reminder
    @Override
    public String toString()
    {
        StringBuilder build = new StringBuilder();
        build.append("Type : ");
        build.append(getType());
        build.append(" Name : ");
        // Assumes the contact is set, which every factory guarantees.
        build.append(contact.getName());
        build.append(" ContactId : ");
        build.append(contact.getContactId());
        build.append(" MsgId : ");
        build.append(messageId);
        
        build.append(" Msg : ");
        build.append(message);
        build.append(" State : ");
        build.append(state);        
        build.append(" (T0,T1) : (");
        build.append(T0);
        build.append(",");
        build.append(T1);
        build.append(")");
        
        // if it has an alarm associated
        if (hasAlarm())
        {
            build.append(" Alarm : ");
            build.append(alarmDate);
        }
        
        return build.toString();
    }
    
    
    
    // the invert value for "state"
    public void toggleActive(Context context)
    {
        // if the reminder was INACTIVE switch it to ACTIVE
        // if reminder was ACTIVE update it to INACTIVE
        
        if (state == ACTIVE)
        {
            // Only ACTIVE and INACTIVE can occur here, since setState maps every other value to
            // ACTIVE.
            state =  INACTIVE;
            
        }
        else
        {
            state = ACTIVE;
        }
    }
    
    
    
    /////
    // return weather the current Reminder is selected 
    /////
    public boolean isSelected()
    {
        return selected;
    }
    
    
    
    //////
    // invert selection state of the current Reminder
    ///// 
    public void toggleSelected()
    {
        selected = !selected;
    }
    
    
    
    ////
    // Check if this reminder has an alarm associated
    ////
    public boolean hasAlarm()
    {
        // if the alarmDate does not have the initial value
        // then a new alarm has been set for this reminder
        if (alarmDate != NO_ALARM)
            return true;
        
        
        return false;
    }
    
    
    
    ////
    // Get the alarm associated with this reminder
    ////
    public long getAlarm()
    {
        return alarmDate;
    }
    
    
    /////
    // This method should be used only by the code READING data from DB. 
    // NOTE: from within the application the Reminders can be 
    //       created using the createReminder() method.
    ////
    public static Reminder loadReminder(int type,
                                            long contactID, 
                                            String contactName,
                                            long messageId,
                                            String message,
                                            int aState,
                                            long t0,
                                            long t1,
                                            long alarmDate) 
                                                        throws InvalidReminderArgumentException
    {
        // Checks run in order: type, contact, message. The first failure throws, and no reminder
        // is returned.
        Reminder theReminder = new Reminder();
        
        
        if ((type == REMINDER_TYPE_CLASSIC) || 
            (type == REMINDER_TYPE_QUICK))
        {
            theReminder.type = type;
        }
        else
        {
            throw new InvalidReminderArgumentException("The type of the reminder is unknown!");
        }
        
        
        try
        {
            // initialize the reminder's contact
            theReminder.contact = Contact.createNewContact(contactID, contactName);
        }
        catch (InvalidContactArgumentException exc)
        {
            // The contact's own error text is replaced by this generic message.
            throw new InvalidReminderArgumentException("The contact name or/and id are not valid!");
        }
        
        // initialize the reminder's message
        // for now put no more restrictions on the data 
        if (message == null ) 
        {
            throw new InvalidReminderArgumentException("The message or/and the message id are not valid!");
        }
        
        // set the id of the message
        theReminder.messageId = messageId;
        
        // set the message for which this reminder was created
        theReminder.message = message;
        
        // make this reminder : ACTIVE or INACTIVE
        theReminder.setState(aState);
        
        // set the timestamp of the creation of this reminder
        theReminder.T0 = t0;
        
        // set the last modification timestamp
        theReminder.T1 = t1; 
        
        
        // set the alarm date
        // if it is set to be negative then don't take it into account
        if (alarmDate < 0  )
        {
            // Any negative value, not only NO_ALARM, is stored as NO_ALARM; e.g. -1 loads as
            // -1900.
            theReminder.alarmDate = Reminder.NO_ALARM;
        }
        else
        {
            theReminder.alarmDate = alarmDate;
        }
        

        return theReminder;
    }
    
    
    public int getType() 
    {
        return type;
    }
 
    
    
    public boolean hasOldMessage()
    {
        if (oldMessage != null )
                return true;
            else 
                return false;
    }
    
    /**
     * Inner (non-static) class: each instance holds an enclosing Reminder, which it reaches as
     * Reminder.this.
     */
    public class QuickReminder extends Reminder
    {
        public QuickReminder()
        {
            super();
        }

        /**
         * Returns and clears this reminder's oldMessage; a second call returns null.
         */
        public String getOldMessage()
        {
            String temp = super.oldMessage;
            super.oldMessage  = null;
            
            return temp;
        }
    }


    public static Reminder createReminder(int type,
                                            long contactID, 
                                            String contactName,
                                            String message, long alarmLength)  throws InvalidReminderArgumentException
    {
        
        // New reminders get messageId -1, T0 set to now and T1 set to 0. alarmLength is stored as
        // the alarm date, and a negative value means no alarm.
        return Reminder.loadReminder (
                                        type,
                                        contactID,
                                        contactName,
                                        -1L,
                                        message,
                                        ACTIVE,
                                        System.currentTimeMillis(),
                                        0L, 
                                        alarmLength);
    }
 

    public static QuickReminder loadQuicReminder (
                                    long messageId,
                                    String message,
                                    String phoneNumber,
                                    int aState,
                                    long alarmDate)  throws InvalidReminderArgumentException
    {
        
        // The outer Reminder here only serves as the enclosing instance.
        Reminder theQuickReminder = new Reminder().new QuickReminder();
        
        
        theQuickReminder.type = REMINDER_TYPE_QUICK;
              
        
        
        // The phone number becomes the contact name under ID_QUICK_REMINDER, so it must be
        // non-null and non-empty.
        try
        {
            // initialize the reminder's contact
            theQuickReminder.contact = Contact.createNewContact(Contact.ID_QUICK_REMINDER, phoneNumber);
        }
        catch (InvalidContactArgumentException exc)
        {
            throw new InvalidReminderArgumentException("The contact name or/and id are not valid!");
        }
        
        // initialize the reminder's message
        // for now put no more restrictions on the data 
        if (message == null ) 
        {
            throw new InvalidReminderArgumentException("The message or/and the message id are not valid!");
        }
        
        // set the id of the message
        theQuickReminder.messageId = messageId;
        
        // set the message for which this reminder was created
        theQuickReminder.message = message;
        
        // make this reminder : ACTIVE or INACTIVE
        theQuickReminder.setState(aState);
        
        // quick reminders carry no timestamps
        theQuickReminder.T0 = 0L;
        
        theQuickReminder.T1 = 0L; 
        
        
        // set the alarm date
        // if it is set to be negative then don't take it into account
        if (alarmDate < 0  )
        {
            theQuickReminder.alarmDate = Reminder.NO_ALARM;
        }
        else
        {
            theQuickReminder.alarmDate = alarmDate;
        }
        

        // The cast always holds, since the object was created as a QuickReminder.
        return (QuickReminder) theQuickReminder;
    }

    
    /////
    //  set the alarm date
    /////
    public void setAlarm(long alarmTimestamp)
    {
        // Stored unchecked: a negative value other than NO_ALARM makes hasAlarm return true.
        CRLog.d("Reminder", ".setAlarm() # oldAlarm=" + alarmDate + " new alarm will be=" +alarmTimestamp );
        alarmDate = alarmTimestamp;
    }
    
    
}
