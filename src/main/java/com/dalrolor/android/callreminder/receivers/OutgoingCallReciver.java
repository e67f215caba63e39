package com.dalrolor.android.callreminder.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalrolor.android.callreminder.utils.CRConstants;
import com.dalrolor.android.callreminder.utils.CRLog;

/**
 * The Class OutgoingCallReciver is used to catch all the events generated from sending an intent for
 * initiating a new call. The receiver SHOULD catch the event when any call is made, even if the user cancels the
 * call. The logic in the receiver is wrapped up in the ElHefe object.
 */
public class OutgoingCallReciver extends BroadcastReceiver { 
   
  /** The Constant TAG that will be added before all the log messages. */
  private static final String TAG = "OutgoingCallReciver";  
  
  /* (non-Javadoc)
 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
 */
@Override
   public void onReceive(Context context, Intent intent) {
      CRLog.i(TAG,".onReceive() # Intent="+intent.getAction());
      // Without extras no session starts.
      Bundle extras = intent.getExtras();
      if (extras != null) {
    	      
         // EXTRA_PHONE_NUMBER carries the dialed number, as the user entered it.
         String outgoingNumber = (String)extras.get(Intent.EXTRA_PHONE_NUMBER);
         CRLog.i(TAG,".onReceive() # Outgoing phone number is : "+outgoingNumber);
         //1 marks an outgoing call
         ElHefe.start(context, outgoingNumber,CRConstants.CALL_OUTGOING);
      }        
   }
}
