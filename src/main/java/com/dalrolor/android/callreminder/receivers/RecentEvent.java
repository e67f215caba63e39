package com.dalrolor.android.callreminder.receivers;

import com.dalrolor.android.callreminder.utils.CRConstants;
import com.dalrolor.android.callreminder.utils.CRLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Class RecentEvent shows the phone call, which caused a reminder to be displayed.
 * It would be always related to a list of ids which have associated at least 1 reminder in the db.
 */
class RecentEvent {   
  /** The Constant TAG that will be added before all the log messages. */
  private static final String TAG = "ReventEvent";  
  
   /** Holds the list of ids which matched the phone call of the ongoing event. */
   private List<Long> listOfIds = null;  
   
   /** Shows whether the displaying of the reminders should stop. */
   private int stop = 0;//1 means that the displaying will be attempted to stop.
   
   /** The initializing call type of the call - ringing/outgoing */
   private int callType = CRConstants.CALL_UNKNOWN;
   
   /**
    * Instantiates a new recent event.
    *
    * @param idsList the ids list
    * @param stop the stop
    * @param callType the recent call type
    */
   public RecentEvent(List<Long> idsList, int stop,int callType){
	   // A null list is replaced so getContactId never returns null. areEqual calls size() on the
	   // result.
	   if (idsList == null){
		   CRLog.w(TAG,".RecentEvent() # The list of ids is null, a new EMPTY list will be created!");
		   this.listOfIds = new ArrayList<Long>();
	   } else{
	     // The list is stored as given, not copied, so later changes by the caller show here.
	     this.listOfIds = idsList;
	   }
	   // 0 lets the display run. startSession always passes 0.
	   this.stop = stop; 
	   this.callType = callType;
   }
   
   /**
    * Gets the contact id shows the ids that match the phone number of the event.
    *
    * @return the contact id
    */
   public List<Long> getContactId(){
	   return listOfIds;
   }
   
   /**
    * Gets the stop.
    *
    * @return the stop
    */
   public int getStop(){
	   return stop;
   }
   
   /**
    * Sets the stop displaying.
    */
   public void setStopDisplaying(){
	   // This change is one-way. Nothing resets stop to 0, so a stopped event stays stopped until
	   // a new RecentEvent replaces it.
	   stop = 1; 
   } 
      
   /**
    * 1 marks an outgoing call and 2 an incoming one, as the receivers pass them.
    */
   public int getCallType(){
	   return callType;
   } 
   
}
