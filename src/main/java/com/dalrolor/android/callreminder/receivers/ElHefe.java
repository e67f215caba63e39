package com.dalrolor.android.callreminder.receivers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.dalrolor.android.callreminder.model.CRToast;
import com.dalrolor.android.callreminder.model.CallReminderApplication;
import com.dalrolor.android.callreminder.model.Helper;
import com.dalrolor.android.callreminder.model.Reminder;
import com.dalrolor.android.callreminder.persistence.db.RemindersDBManager;
import com.dalrolor.android.callreminder.persistence.prefs.PrefsManager;
import com.dalrolor.android.callreminder.utils.CRConstants;
import com.dalrolor.android.callreminder.utils.CRLog;
import com.dalrolor.android.callreminder.utils.LocalyticsConstatnts;

import java.util.ArrayList;
import java.util.List;

/**
 * The class ElHefe is responsible for starting,managing or stopping the sessions of displaying a reminder message.
 * A session starts in the method start() which is called from both the PhoneStateChangedReciver and OutgoingCallReciver
 * broadcast receivers. 
 * A session lasts until there is a new incoming or outgoing call or until the session timer exceeds its limit, which
 * is determined from the users preferences, which containt the selected time frame for displaying a reminder
 */

public class ElHefe {	 

	/** The tag. */
	private static final String TAG = "ElHefe";
	
	/** The Constant MIN_CALL_DURATION shows the minimum call duration that is allowed for 
	 * a reminder to be deactivated.*/
	private static final int MIN_CALL_DURATION = 2; //sec
	
	/** The current event that is displayed. */
	private static RecentEvent currentEvent = null;  
	
	/** The active phone number shows the number of the phone which has incoming or outgoing call in progress */
	private static String activePhoneNumber = null;

	/** A static synchronization object which is used for synchroniation of the AsyncTasks 
	 * that display the reminders. This object will be accessed from the MessageDisplayer.doInBackground()
	 * and deactivateReminder() */
	private static final Object syncObj = new Object();
	
	/**
	 * This method finds all the contact ids which match the number that is passed as argument. The numbers 
	 * in the database get extracted and checked whether they match the phone number using the helper class.
	 * 
	 * @param phoneNumber the phone number
	 * @param context the context
	 * @return the list of long
	 */
	public static List<Long> findIdsByNumber(String phoneNumber,Context context){
		
		// Used only for the timing written to the log below.
		long start = System.currentTimeMillis();
		List<Long> listOfIds = new ArrayList<Long>();
        
		final String [] projection =      { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
						                    ContactsContract.CommonDataKinds.Phone.NUMBER,
		};
	
		Cursor cursor = null;

		try{
			ContentResolver contentResolver = context.getContentResolver();

		// No selection is given, so every phone row in the contacts provider is read and matching
		// is done here by Helper.isPhoneIncluded. The cost grows with the size of the address
		// book.
		cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				        null, null,
						null);
		
		CRLog.i(TAG, ".findIdByNumber() # a cursor was created on contacts db!");
		//Locating the phone and returning the contactid of the phone number
		while (cursor.moveToNext()) {
		   
			String phoneNumberOnCurrentCursor =  cursor.getString(cursor.getColumnIndex(projection[1]));
			
			if (Helper.isPhoneIncluded(phoneNumber, phoneNumberOnCurrentCursor)){
				//matching phones
				try {
				  // CONTACT_ID is read as a string and parsed. A value that does not parse is
				  // logged and reported, only that row is skipped, and the scan goes on.
				  long contactId = Long.parseLong(cursor.getString(cursor.getColumnIndex(projection[0])));
				  
				  // A contact with several matching numbers is added only once. areEqual compares
				  // list sizes, so these lists must not hold duplicates.
				  if (!listOfIds.contains(contactId) ){				 
					 listOfIds.add(contactId); 
				  }
				  
				} catch (NumberFormatException e){
					//OMG this should never happen
					CRLog.e(TAG, ".findIdByNumber() # Error when parsing number to obtain contact id!");
					CallReminderApplication.tagCRSession("ERROR",LocalyticsConstatnts.getErrorLocalyticsInfo(TAG + ".findIdByNumber() # Error when parsing number to obtain contact id!"),context);
				}
			}
		}
		}finally{
        // The cursor is closed on every exit, including when the scan throws.
        if (cursor != null){
			cursor.close();
		}
		}				
		
		long finish = System.currentTimeMillis();
		CRLog.i(TAG, "findIdsByNumber () # method fihished in : "+(finish-start)+" milis.");
				
		// The result is an empty list, never null, when no number matches.
		return listOfIds;
	}

	/**
	 * The method startSession() will be called from method start(). The method will
	 * take the ids list and out of it generate the text of the reminder by merging the reminder messages.
	 * 
	 * Before that the method will query the list of quick reminders which were added for the phone number and if such
	 * exist, they will be added to the list of other reminders.
	 *
	 * @param context  the application context
	 * @param listOfIds  the list of ids
	 * @param callType the call that caused the session to be started
	 */
	private static void startSession(Context context, List<Long> listOfIds, int callType) { 
	    CRLog.i(TAG,"startSession() #  Started @ "+System.currentTimeMillis());
		// Only one session runs at a time. Later calls are ignored until deactivateReminder clears
		// currentEvent.
		if ( currentEvent != null){
			//A session is already running
			CRLog.w(TAG,".startSession() # There is a currentEvent! Creation of new Session will be aborted! currentEvent="+currentEvent.toString());
		} else {
		    RemindersDBManager manager = new RemindersDBManager(context);
			try {
              //Getting reminder text
				List<Reminder> listOfReminders = manager.getActiveReminders(listOfIds);
				// Quick reminders are looked up by the static active number that start() sets just
				// before calling this method, not by the ids.
				listOfReminders = manager.getActiveQuickRemindersForPhoneNumber(getActivePhoneNumber(), listOfReminders);
				// If merging fails, the toast shows this empty text instead of aborting the
				// session.
				String reminderMessage = "";
			    if (!listOfReminders.isEmpty()){
				
					List<String> messages = new ArrayList<String>();
					
					for (Reminder r : listOfReminders){
						messages.add(r.getRemeinderMessage());					
					}
					
					try {
						reminderMessage = Helper.mergeMessages(messages);				
					} catch (Exception oe){
						//Should never happen!
						CRLog.w(TAG,".startSession() : Could not concatenate all the reminders! OE="+oe);
					}
					
					// currentEvent must be set before the displayer starts. Its loop runs only
					// while currentEvent holds these same ids with stop 0, and otherwise it could
					// end before showing anything.
					currentEvent = new RecentEvent(listOfIds, 0,callType);
					//Here the message to display is published from an AsyncTask
					new MessageDisplayer().execute(context,manager,reminderMessage,listOfIds);
					
					//Here a timer thread must be started, someone has to stop the toast from being displayed
					int duration = getUsersPreferedDuration(context);
					
					// Only outgoing calls (type 1) get their timer here. For incoming calls (type
					// 2) PhoneStateChangedReciver starts it at OFFHOOK, so the reminder shows for
					// the whole time the phone rings. A preference value of 2 means no timer, and
					// display lasts until stopSession at IDLE.
					if (duration != CRConstants.DURATION_UNTIL_CALL_ENDS  && callType ==  CRConstants.CALL_OUTGOING){//the value 2 means limitless
					   //Start the timer
					   Thread timer = new Thread(new DisplayTimer(context,duration));
					   timer.start();
			        }
					
				}else{
					CRLog.w(TAG,".startSession() # There are no reminders, method will return! current time="+System.currentTimeMillis());
				}
			}catch (Throwable e){
				CRLog.e(TAG,"startSession() #DB exception "+System.currentTimeMillis()+". The throwable is:"+e);
				CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts.getErrorLocalyticsInfo(TAG + "startSession() #DB exception "+System.currentTimeMillis()+". The throwable is:"+e), context);
			}
		}		
	}

	/**
	 * Retutns the duration that is parefered by the user for displaying a reminder.
	 *
	 * @param context the context
	 * @return the user prefered duration
	 */
	public static int getUsersPreferedDuration(Context context) {
		// Returns 1 when the preference is unset. DisplayTimer turns 0 into 5 s and any other
		// value into 10 s.
		return PrefsManager.getInstance(context).getInt("reminder_display_duration", CRConstants.DURATION_10s);
	}
	
	/**
	 * Stop session will be called from the PhoneStateChangedreciver in the IDLE state 
	 * and in the DisplayTimer in order to stop the displaying.
	 *
	 * @param context the context
	 */
	public static void stopSession(Context context){
		CRLog.w(TAG, ".stopSession() # Stoping session...");
		//Set the stop variable of the current event to 1 ...
		if ( currentEvent != null ){
			// This only sets a flag. The display loop sees it after at most one 3.7 s sleep, and
			// currentEvent stays set until deactivateReminder clears it.
			currentEvent.setStopDisplaying();
		}
	}

	/**
	 * The method deactivateReminder is called from the DeactivationWorker when the
	 * phone goes to IDLE state and it is used to query the call log and deactivate the reminders for the latest
	 * made call. The method checks the call log to see what was reported as
	 * latest entry in the call log. The latest entry should match the last call from current activity!
	 * If they do not match == > the contact reminders are not deactivated.
	 * 
	 * @param context the context
	 * @param phoneNumber the number of the phone that was active before the event happened
	 */
	public static void deactivateReminder(Context context,String phoneNumber) {
		CRLog.i(TAG,".deactivateReminder() # deactivation started from thread-id : "+Thread.currentThread().getId());
		
		//Constants for the CallLog.Calls.CONTENT_URI
		final String [] projection =      { CallLog.Calls.NUMBER,
			                                CallLog.Calls.DURATION};
		
		ContentResolver resolver = context.getContentResolver();
		
		// Sorting by date ascending makes moveToLast land on the newest call record.
		String orderBy = CallLog.Calls.DATE+" ASC";   
		
		Cursor cur  = resolver.query( CallLog.Calls.CONTENT_URI,
		                projection, 
		                null,
		                null,
		                orderBy);

		
		// An empty call log skips deactivation, but currentEvent is still cleared below.
		if ( cur.moveToLast() ){
			//Getting the values from the record
			String number = cur.getString(0);
			int duration = cur.getInt(1);	
			//Matching e.g. the call log record numbers
			List<Long> listOfIds = findIdsByNumber(number,context);
			
			//Duration is at least MIN_CALL_DURATION seconds
			if (duration >= MIN_CALL_DURATION && currentEvent != null){
				// Contact reminders are deactivated only when the contacts matching the newest
				// logged number are exactly the session's contacts. The empty-list check stops a
				// session with only quick reminders and no contacts from passing, since two empty
				// lists compare equal.
				if (areEqual(currentEvent.getContactId(), listOfIds) && !listOfIds.isEmpty()){
					CRLog.i(TAG, ".deactivateReminder() # Deactivating using the following parameters : Number="+number+" duration="+duration+"  eventid="+currentEvent.getContactId());
					RemindersDBManager manager = new RemindersDBManager(context);
					manager.deactivateReminder(currentEvent.getContactId());			    
				}else {
					CRLog.e(TAG, ".deactivateReminder() # The list of ids (from address book and current event) for phone number :"+number+" do not match! Possible that the last call was not written in DB yet or there was a quick reminder for a person we don't know!");								
				}
				//Deactivating quick reminder here.
				RemindersDBManager manager = new RemindersDBManager(context);
				// Quick reminders are deactivated only when the newest logged call is the number
				// handed to the worker.
				if (Helper.isPhoneIncluded(number, phoneNumber)) {
					manager.deactivateQuickReminder(phoneNumber);   
				}
			}else {
				CRLog.i(TAG, ".deactivateReminder() # duration="+duration+" currentEvent==null-->"+(currentEvent == null)+" from thread-id : "+Thread.currentThread().getId());
			}
		}else{
			CRLog.e(TAG,".deactivateReminder() # The cursor isEmpty! Probably the last call record was not written to DB yet! from thread-id : "+Thread.currentThread().getId());			
		}
		cur.close();
		
		// doInBackground holds syncObj for its whole display loop, so this block waits until that
		// loop ends. Clearing currentEvent on every path is what lets the next call start a
		// session.
		synchronized(syncObj){
		if( currentEvent != null ){
			CRLog.i(TAG,".deactivateReminder() # Making currentEvent="+currentEvent.toString()+" NULL! from thread-id : "+Thread.currentThread().getId());
		}
		currentEvent = null;
		} 

		CRLog.i(TAG,".deactivateReminder() # deactivation ended. from thread-id : "+Thread.currentThread().getId());
	}
	
	/**
	 * Are equal method is used to check the equality of two lists of longs.
	 *
	 * @param list1 the list1
	 * @param list2 the list2
	 * @return true, if are equal
	 */
	private static boolean areEqual(List<Long> list1, List<Long> list2) {
		
		// Order is ignored: [5,7] equals [7,5]. Repeated ids are not counted, so this is set
		// equality only for lists without duplicates, like those from findIdsByNumber.
		if (list1.size() == list2.size()){
			
		for (long id1 : list1){
			boolean any = false;
			for (long id2 : list2){
				if (id1 == id2){
					any = true;
				}
			}
			if (!any){
				//Id from list1 is not in list2
				return false;
			}
		}
		return true;
		}else {
		return false;	
		}
	}
	
	public static int getCurrentEventCallType(){
	    // Returns -1 when no session is running.
	    return (currentEvent != null) ? currentEvent.getCallType() : CRConstants.CALL_UNKNOWN;
	}
	
	public static void clearActivePhoneNumber(){
		CRLog.w(TAG, ".clearActivePhoneNumber() # the value of activephonenumber before clearing it"+ activePhoneNumber);
		activePhoneNumber = null;
		CRLog.w(TAG, ".clearActivePhoneNumber() # Active phone number was reseted!");
	}
	
	public static String getActivePhoneNumber(){
		CRLog.w(TAG,".getActivePhoneNumber() # the value of activephonenumber before returning it"+activePhoneNumber + "aat current time"+ System.currentTimeMillis());
		return activePhoneNumber;
	}
	
	public static void setActivePhoneNumer(String phoneNumber){
		activePhoneNumber = phoneNumber;
		CRLog.i(TAG, ".setActivePhoneNumer() # Active phone number is set to : ==>"+activePhoneNumber+ "<=="+ "at current time"+System.currentTimeMillis());
	}
	
	public static void start(Context context,String phoneNumber, int callType){
		CRLog.i(TAG, ".start() # is called at current time: "+System.currentTimeMillis());
     // The number is stored before anything else. startSession reads it for quick reminders, and
     // the IDLE handler reads it after the call.
     setActivePhoneNumer(phoneNumber);
     
     RemindersDBManager manager = new RemindersDBManager(context); 
     boolean hasQuickReminders = manager.hasPhonenumberQuickReminders(phoneNumber);
     List<Long> listOfIds = findIdsByNumber(phoneNumber,context);
     
		CRLog.i(TAG, ".start() # The phone number : "+phoneNumber+" has at least 1 quick reminder : "+hasQuickReminders);				
		CRLog.i(TAG, ".start() # Found "+listOfIds.size()+" contacts that match the phone number : "+phoneNumber);
		CRLog.i(TAG, ".start() # Ids are : "+listOfIds);
		
		// A session can start with an empty id list when the number has only quick reminders.
		if (!listOfIds.isEmpty() || hasQuickReminders){
				
		//There could be case without any contact but just a Quick Mode reminder
		startSession(context, listOfIds,callType);
				
		}
	}
	
	/**
	 * Sleeps 5 s when the preference is 0 and 10 s otherwise, then flags the current session to
	 * stop.
	 */
	static class DisplayTimer implements Runnable {
		
		/** The tag. */
		private static final String TAG  = "DisplayTimer";
		
		
		private Context context = null;
		private int duration;
		
		public DisplayTimer(Context aContext, int aDuration){
			context = aContext;
			duration = aDuration;
		}
		
		public void run() {
		try {
			if (duration == CRConstants.DURATION_5s){
				Thread.sleep(CRConstants.SLEEP_5s);
			}else {
				//10 secs is default!
				Thread.sleep(CRConstants.SLEEP_10s);
			}
			
			CRLog.i(TAG,"run() # The session will be stoped from displayTimer="+toString()+" current thread is : "+Thread.currentThread());
			ElHefe.stopSession(context);
		}catch (Exception e){
			CRLog.e(TAG, "run() # Exception occured when trying to stop toast display from "+ toString()+" Current thread is : "+Thread.currentThread()+" OE="+e); 
		}
		}		
	}
	
	/**
	 * Expects exactly four params in the order context, manager, message, ids. Any other count
	 * ends the task at once without showing anything.
	 */
	private static class MessageDisplayer extends AsyncTask<Object, Object, Void>{
		@Override
		protected Void doInBackground(Object... params) {
			
			CRLog.d(TAG,toString()+" Background... STARTED");
			
			if (params.length != 4) {
				CRLog.d(TAG,"Can clear current event now!");
				return null;
			} else {
				
				Context context = (Context) params[0];
				String reminderMessage = (String) params[2];
				
				List<Long> listOfIds =  null;
				try {
					listOfIds =  (ArrayList<Long>)params[3];
				} catch (Throwable e){
				   CRLog.e(TAG, ".doInBackground() # FATAL EXCEPTION! Could not cast to List<Long>! Null will be returned and reminder displaying will be stoped!");
				   CallReminderApplication.tagCRSession("ERROR",LocalyticsConstatnts.getErrorLocalyticsInfo(TAG + ".doInBackground() # FATAL EXCEPTION! Could not cast to List<Long>! Null will be returned and reminder displaying will be stoped!"),context);
				   CRLog.d(TAG,"Can clear current event now!");
				   return null;
				}
				
				synchronized(syncObj){
				// The toast is shown again every 3.7 s while the same session is current and not
				// flagged to stop. syncObj is held the whole time, so deactivateReminder waits
				// here before clearing currentEvent.
				while( (ElHefe.currentEvent != null && listOfIds != null) && ( ElHefe.areEqual(ElHefe.currentEvent.getContactId(),listOfIds) && ElHefe.currentEvent.getStop() == 0)){
					CRLog.i(TAG, "Checking stopvariable from currentEvent="+ElHefe.currentEvent.toString());
					// publishProgress passes the toast to onProgressUpdate, which AsyncTask runs
					// on the UI thread.
					publishProgress(context,reminderMessage);
					try {
						Thread.sleep(CRConstants.TOAST_LONG_MILLIS);
					} catch (InterruptedException e) {
						CRLog.w(TAG," run() Thread="+toString()+" was interrupted! Thread will exit! OE="+e);
						CRLog.d(TAG,"Can clear current event now!");
						return null;
					}
				}
				}
			}
			CRLog.d(TAG,toString()+" Background... ENDED");
			return null;
		}
		
		
        @Override
        protected void onProgressUpdate(Object... values ) {
        	
        	CRLog.i("MessageDisplayer", toString()+" Display... STARTED");
        	if ( values == null ){
            	CRLog.e(TAG, "#onProgressUpdate() : values is null!! how comw??");
            }
        	Context context = (Context) values[0];
            String message  = (String)values[1];
            
            if ( context == null ){
            	CRLog.e(TAG, "#onProgressUpdate() : context is null!! how comw??");
            }
            
            if ( message == null ){
            	CRLog.e(TAG, "#onProgressUpdate() : message is null!! how comw??");
            }
        	
        	CRLog.i(TAG,".onProgressUpdate() : Displaying a new toast!");
            new CRToast(context,message);
            
        	CRLog.i("MessageDisplayer", toString()+" Display... ENDED");
        }		
	}
	
}
