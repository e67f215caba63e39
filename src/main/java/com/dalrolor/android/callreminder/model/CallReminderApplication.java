/*
 * Process-wide holder for the app user id, the analytics session, the reminder being worked on and
 * an alarm timestamp, plus thin pass-throughs to the contact and reminder databases. onCreate
 * first loads or creates the user id, then builds the ContactsDBManager that the contact lookups
 * share. The Localytics session lives in a static field: getLocalyticsSession reuses it or creates
 * one, createLocalyticsSession replaces any existing one, and closeLocalyticsSession closes,
 * uploads and clears it. Static state is shared by every caller in the process, while the alarm
 * and contact manager belong to the Application instance.
 */
package com.dalrolor.android.callreminder.model;

import android.app.Application;
import android.content.Context;

import com.dalrolor.android.callreminder.persistence.db.ContactsDBManager;
import com.dalrolor.android.callreminder.persistence.db.RemindersDBManager;
import com.dalrolor.android.callreminder.persistence.prefs.PrefsManager;
import com.dalrolor.android.callreminder.utils.CRLog;
import com.localytics.android.LocalyticsSession;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class CallReminderApplication extends Application
{

    private static final String TAG = "CallReminderApplication";
    /**
     * Shared between screens through the static setter and getter; it stays null until it is set.
     */
    private static Reminder currentReminder = null;
    // if null then uploaded otherwise still has to be uploaded
    private static LocalyticsSession localyticsSession=null; 
    /**
     * Zero until onCreate runs checkUserId; zero also marks an absent stored id.
     */
    private static long userId = 0;
    private ContactsDBManager contactManager;
    /**
     * Starts at Reminder.NO_ALARM, meaning no alarm has been recorded yet.
     */
    private long currentAlarm = Reminder.NO_ALARM;
    /**
     * When false, createLocalyticsSession makes no session and tagCRSession drops events.
     */
    public static boolean allowLocalytics = true;
    
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Loads or generates the persistent user id before any activity can read getAppUserId.
        checkUserId(); 
        contactManager = new ContactsDBManager(this);
    }

    
    public static LocalyticsSession getLocalyticsSession(Context context )
    {
        LocalyticsSession lclSession;
        long start = System.currentTimeMillis();
        if (localyticsSession != null)
        {
            
            long duration = System.currentTimeMillis() - start;
            CRLog.i(TAG," #getLocalyticsSession() session not null, method duration: " + duration);
            lclSession = localyticsSession;
            
        } 
        else // session is null 
        {
            
            long duration = System.currentTimeMillis() - start;
            
            CRLog.w(TAG," #getLocalyticsSession() session null, start creating new one method duration: " + duration);

            // Only reached when no session is cached; it returns null if allowLocalytics is false.
            lclSession = createLocalyticsSession(context);
        } 
        
        return lclSession;
    }    
    
    

    
    public static LocalyticsSession createLocalyticsSession(Context context )
    {

        long start = System.currentTimeMillis();

        if (localyticsSession != null )
        {
            CRLog.i(TAG," #createLocalyticsSession() ,session not null, call closeSession ");
            // The old session is closed and uploaded before its reference is replaced.
            closeLocalyticsSession();
        }
            
        if (allowLocalytics)
        {
            localyticsSession = new LocalyticsSession(context, "YOUR_LOCALYTICS_APP_KEY");
            long duration =System.currentTimeMillis() - start;
            CRLog.i(TAG," #createLocalyticsSession() , method duration: " + duration);
        }
        return localyticsSession;
    }

    
    
    public static void closeLocalyticsSession()
    {
        if (localyticsSession != null)
        {
            // Closes, then uploads, then clears the field so the next getLocalyticsSession call
            // creates a new session.
            localyticsSession.close();
            localyticsSession.upload();
            localyticsSession = null;
        }
    }
    
    
    public static void openAndUploadLocalyticsSession()
    {
        long start = System.currentTimeMillis();
        // Needs a session already created; with the field null this throws NullPointerException.
        localyticsSession.open();
        localyticsSession.upload();
        long duration =System.currentTimeMillis() - start;
        CRLog.i(TAG," #openAndUploadLocalyticsSession() , method duration: " + duration);
    }
    
    public static void tagCRSession(String event, Map<String, String> values, Context context)
    {
        if (allowLocalytics)
        {
            // Creates the session on first use, so tagging works without an earlier explicit
            // create.
            LocalyticsSession session = getLocalyticsSession(context);
            session.tagEvent(event, values);        
        }
        else
            CRLog.w(TAG, "session is null, cannot tag");
    }
    
    
    public static long getAppUserId()
    {
        return userId;
    }
    

    private void checkUserId()
    {        
        PrefsManager prefsMng = PrefsManager.getInstance(this);
        // A stored 0 is treated as no id, the same as a missing key.
        long tempUserId = prefsMng.getLong("user_id", 0);
        if (tempUserId == 0) {
            CRLog.w(TAG, ".checkUserId() # We don't have an user id, need to generate one!" );
            // Seeded with the current time; the result is saved, so later launches reuse the same
            // id.
            Random rand = new Random(System.currentTimeMillis());
            tempUserId =  rand.nextLong();
            prefsMng.putLong( "user_id", tempUserId );
        }
        userId = tempUserId;
        CRLog.i(TAG, ".checkUserId() # The user id is : "+ userId);
    }

    
    
    public List<Reminder> getRemindersList()
    {
        // A new RemindersDBManager is built on each call rather than kept like contactManager.
        RemindersDBManager reminderManager = new RemindersDBManager(this);
        return reminderManager.getAllActiveReminders();
    }

    
    
    public List<Contact> getContactsList()
    {
        return contactManager.getAll_v2();
    }
 
    
    public String getContactsNames(String currentPhoneNumber)
    {
        return contactManager.getContactsNamesForPhonenumber ( currentPhoneNumber );
    }
    
    
    public List<Contact> getContactsForNumber(String phoneNumber)
    {
        return contactManager.getContactsForPhoneNumber(phoneNumber);
    }
    
    
    static public void setCurrentReminder(Reminder aReminder)
    {
        currentReminder = aReminder;
    }

    
    static public Reminder getCurrentReminder()
    {
        CRLog.d(TAG,".getCurrentReminder() # Method was called! currentReminder=" + currentReminder);
        return currentReminder;
    }
    
    
    
    //  remember the current alarm timestamp
    public void setAlarm(long timestamp)
    {
        // The value is only stored here; nothing in this class schedules an alarm.
        currentAlarm = timestamp;
    }
    
    //  get the current alarm timestamp
    public long getAlarm()
    {
        return currentAlarm;
    }   
    
}
