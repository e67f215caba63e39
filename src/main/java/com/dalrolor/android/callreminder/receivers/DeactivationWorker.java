package com.dalrolor.android.callreminder.receivers;

import android.content.Context;

import com.dalrolor.android.callreminder.utils.CRLog;

/**
 *  A DeactivationWorker class will be created from the PhoneStateChangedReciver class. It is created 
 * on in case the phone state has changed to IDLE. It is used to to check the call log and
 * to determine whether a phone call had been finished, and in such case to deactivate all the active reminders for
 * the contacts, which are associated with the phone number in the last call record. 
 * 
 * The call sequence is PhoneStateChangedReciver ==> DeactivationWorker ==> ElHefe.deactivateReminder.
 *
 */

class DeactivationWorker implements Runnable {	
	
	/** The maximum wait time. */
	private static final int MAX_WAIT_TIME = 3000;	
	
	/** The tag. */
	private static final String TAG = "DeactivateWorker";    
	
    /** The context. */
    private Context context = null;
    
    /** The phone number. */
    private String phoneNumber = null;
    
    /**
     * Instantiates a new deactivation worker.
     *
     * @param aContext the context
     * @param activePhoneNumber the active phone number
     */
    public DeactivationWorker(Context aContext, String activePhoneNumber) {
        context = aContext;
        phoneNumber = activePhoneNumber;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        //Sleep for a while, so the CallLog can be updated with the recent call
        CRLog.i(TAG + " #"+Thread.currentThread().getId(),".run() : Starting deactivation process...");
        try {
            // The 3 s pause lets the call log record the call that just ended, because
            // deactivateReminder reads only the newest call-log record.
            Thread.sleep(MAX_WAIT_TIME);
        } catch (Exception oe) {
            // An interrupted sleep is only logged. Deactivation still runs, just earlier than
            // planned.
            CRLog.e(TAG,".run() : DeactivationWorker was stoped from sleeping because... OE="+oe);
        }
        
        // This runs on the worker thread, so the call-log and database queries stay off the
        // receiver's thread.
        ElHefe.deactivateReminder(context,phoneNumber);
        CRLog.i(TAG + " #"+Thread.currentThread().getId(),".run() : Process ended.");
    }       
}
