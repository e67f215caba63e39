/*
 * Supplies the names and values used to tag analytics events, plus two helpers that build
 * attribute maps from the current user id held by CallReminderApplication. Each helper call
 * creates a new TreeMap, so a caller can add entries without affecting other callers.
 */
package com.dalrolor.android.callreminder.utils;

import com.dalrolor.android.callreminder.model.CallReminderApplication;

import java.util.TreeMap;

public class LocalyticsConstatnts {

	public static final String LOCALYTICS_APP_ID = "YOUR_LOCALYTICS_APP_ID";
	public static final String ON = "ON";
	public static final String OFF = "OFF";

	/**
	 * These are string forms of the two timed options, "5" and "10", meant to be used as attribute
	 * values.
	 */
	public static final String FIVE = "5";
	public static final String TEN = "10";
	
	
	public static final String EVENT_REFER_FACEBOOK = "Refer Facebook";
	public static final String EVENT_REFER_SMS = "Refer SMS";
	public static final String EVENT_ADD_REMINDER = "Add reminder";
	public static final String EVENT_PRO_ASSING = "PRO-Assign Reminder";
	public static final String EVENT_CALEND = "PRO-Create Calendar Event";
	public static final String EVENT_PRO_GOOGLE_TASK = "PRO-Create Google Task";
	public static final String EVENT_CALLBACK = "Callback Alarm";
	public static final String EVENT_AUTOMATICALLY_CLOSE = "Automatically close Pro Window";
	public static final String EVENT_ALLOW_ANALYTICS = "Allow analytics(ON,OFF)";
	public static final String EVENT_ACTIVATE_INACTIVATE="Activate/Inactivate";
	public static final String EVENT_ERROR="ERROR";
	public static final String EVENT_END_OF_CALL_5_10="5-10-end_of_call";
	
	public static final String USER_ID = "user id";
	public static final String END_OF_CALL = "end_of_call";
	
	
	/**
	 * Returns a map with a single entry whose key is USER_ID and whose value is the user id as
	 * text. For example, id 42 gives {"user id"="42"}.
	 */
	public static TreeMap<String, String> getUidLocalyticsInfo() {
		TreeMap<String, String> attr = new TreeMap<String, String>();

		attr.put(USER_ID, String.valueOf(CallReminderApplication.getAppUserId()));
		return attr;
	}
	
	/**
	 * Here the user id text is the key and the error text is the value, the opposite layout to
	 * getUidLocalyticsInfo. For example, id 42 and "timeout" give {"42"="timeout"}.
	 */
	public static TreeMap<String, String> getErrorLocalyticsInfo(String error) {
		TreeMap<String, String> attr = new TreeMap<String, String>();

		attr.put(String.valueOf(CallReminderApplication.getAppUserId()), error);
		return attr;
	}
}
