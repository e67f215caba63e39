package com.dalrolor.android.callreminder.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.dalrolor.android.callreminder.activitys.editreminderscreen.QuickEditActivity;
import com.dalrolor.android.callreminder.persistence.prefs.PrefsManager;
import com.dalrolor.android.callreminder.utils.CRConstants;
import com.dalrolor.android.callreminder.utils.CRLog;

/**
 * The Class PhoneStateChangedReciver is a broadcast receiver whose objects are used for listening to changes 
 * of the phones state. After all the dust settles, the reciver will be created every time when one of the following events 
 * happen : ringing, offhook or idle. The events will use the information about the current phone number and pass it to the
 * ElHefe object for further usage.
 */
public class PhoneStateChangedReciver extends BroadcastReceiver { 
   
  /** The Constant TAG that will be added before all the log messages. */
  private static final String TAG = "PhoneStateChangedReciver";
  
  /* (non-Javadoc)
 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
 */
@Override
   public void onReceive(Context context, Intent intent) {
      CRLog.i(TAG,".onReceive() # Intent="+intent.getAction()+" with extras : ");   
      for ( String extra : intent.getExtras().keySet() ){
    	  CRLog.i(TAG,".onReceive() # \t"+extra+"="+intent.getExtras().getString(extra));
      }

      Bundle extras = intent.getExtras();
      // Only RINGING starts an incoming session (type 2). No timer is set here, so the reminder
      // shows until the call is answered or ends.
      if(extras.getString(TelephonyManager.EXTRA_STATE).compareTo(TelephonyManager.EXTRA_STATE_RINGING) == 0){
    
    	  CRLog.i(TAG,".onReceive() # State=RINGING  BroadcatReciver="+toString()+"current time="+System.currentTimeMillis());
    	  String incomingNumber = extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
    	  CRLog.i(TAG, ".onReceive() # Incoming phone number is : "+incomingNumber);
    	  //2 marks an incoming call
    	  ElHefe.start(context,incomingNumber,CRConstants.CALL_INCOMING); 
      }
      
      if(extras.getString(TelephonyManager.EXTRA_STATE).compareTo(TelephonyManager.EXTRA_STATE_OFFHOOK) == 0){
	      
	      // The timer is started at OFFHOOK only for sessions begun by an incoming call and not
	      // set to limitless (2). Outgoing sessions got their timer in startSession, and -1 (no
	      // session) starts none.
	      int disDuration = ElHefe.getUsersPreferedDuration(context);
	      int callType    = ElHefe.getCurrentEventCallType();
	      
		  CRLog.d(TAG, "onReceive() # current event call type"+ callType);
		  CRLog.d(TAG, "onReceive() # OFHOOK");	
    	  
		// Setting a timer after which the session will be stopped, but only for incoming calls (ringing) 	  
    	  if (callType == CRConstants.CALL_INCOMING && disDuration != CRConstants.DURATION_UNTIL_CALL_ENDS){
    		  CRLog.d(TAG, "onReceive() # new DisplayTimer will be created from object="+toString());
    		  CRLog.i(TAG, "onReceive() # duration="+disDuration+" callType="+callType);
    		  Thread timer = new Thread(new ElHefe.DisplayTimer(context,disDuration));
    		  timer.start();
    	  }  	  
    	  
      }
      
      if(extras.getString(TelephonyManager.EXTRA_STATE).compareTo(TelephonyManager.EXTRA_STATE_IDLE) == 0){
    	  CRLog.d(TAG, "IDLE ");
    	  
    	  // The stop flag is set first so the display loop exits and releases syncObj, which
    	  // deactivateReminder waits on before clearing currentEvent.
    	  ElHefe.stopSession(context);  	  

    	  //Starting Deactivation of reminders for contacts, which match the phone number in the latest call log record.
    	  Thread deactWorker = new Thread(new DeactivationWorker(context,ElHefe.getActivePhoneNumber()));
    	  deactWorker.start();
    	  
    	  //Starting the Quick Mode here if it are enabled.
    	  boolean quickModeValue = PrefsManager.getInstance(context).getBoolean("after_call_window",false);
    	  
    	  //getActivePhoneNumber will be called here
    	  CRLog.w(TAG, "getActivePhoneNumber will be called again from onRecieve at current time: "+System.currentTimeMillis());
    	  // The quick-mode dialog opens only when the after_call_window preference is on and this
    	  // call recorded a number.
    	  if ( quickModeValue && ElHefe.getActivePhoneNumber() != null){
    		 //getActivePhoneNumber will be called here 
    		 CRLog.w(TAG, "getActivePhoneNumber will be called the third timefrom onRecieve at current time: "+System.currentTimeMillis());
    	     startQuickModeForAddReminder(context,ElHefe.getActivePhoneNumber());	  
    	  }
    	  else {
    	  //getActivePhoneNumber will be called here
    	  CRLog.w(TAG, "getActivePhoneNumber will be called the fourth time from onRecieve at current time: "+System.currentTimeMillis());
    	  CRLog.w(TAG, "onReceive() # QuickMode could not be activated quickModeValue="+quickModeValue+" activePhoneNumber="+ElHefe.getActivePhoneNumber());
    	  }
    	  CRLog.w(TAG, "onReceive() #the active phone number is about to be cleared activePhoneNumber="+ElHefe.getActivePhoneNumber());
    	  // Cleared last, after every read of the active number in this handler.
    	  ElHefe.clearActivePhoneNumber();
      }
      
   }
   
   /**
    * The method startQuickModeForAddReminder() is used to start the Activity for adding a quick reminder.
    *
    * @param aContext the context
    * @param activePhoneNumber the active phone number
    */
   private void startQuickModeForAddReminder(Context aContext,String activePhoneNumber){
	  CRLog.d(TAG, "Starting quick mode "+System.currentTimeMillis());

	  Intent theIntent = new Intent(aContext, QuickEditActivity.class);
	  // NEW_TASK is required because the activity is started from a receiver's context, not from
	  // an Activity.
	  theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  theIntent.putExtra("active_phone_number", activePhoneNumber);
	  PendingIntent.getActivity(aContext, 0, theIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	  CRLog.i(TAG,".startQuickModeForAddReminder() # Intent ="+theIntent+" was created!");
	  
	  aContext.startActivity(theIntent);
		   
   }

}
