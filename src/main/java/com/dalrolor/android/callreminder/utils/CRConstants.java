/*
 * Holds the app's fixed values: Intent extra keys, screen class-name suffixes that are appended to
 * SCREENS_HEADER, preference names, timing values, layout ratios, server-message separators and
 * call-direction codes. Every value is a literal except SHARE_SCREEN and SNOOZE_TIME, which are
 * defined from EMPTY_STRING and ONE_MINUTE.
 */
package com.dalrolor.android.callreminder.utils;

/**
 * <i>CRConstants</i> is a container for unchangable variables used in app.
 */

public class CRConstants {

	/**
	 * Screen constants below start with a dot so they can follow this package name to give a full
	 * class name, e.g. SCREENS_HEADER + MAIN_MENU gives
	 * "com.dalrolor.android.callreminder.activitys.mainmenuscreen.MainMenuActivity".
	 */
	public static final String SCREENS_HEADER = "com.dalrolor.android.callreminder.activitys";
	public static final String EMPTY_STRING = "";
	public static final String URI_CONTACTS = "content://contacts/people/";
	public static final String NO_PHONE_NUMBER = "no_phone_number";
	/**
	 * Keys for Intent extras. The sending and receiving screens must both use the same constant,
	 * because a lookup with a different key finds no extra and falls back to null or the default.
	 */
	public static final String INTENT_EXTRA_ACTIVE_PHONE_NUMBER = "active_phone_number";
	public static final String INTENT_EXTRA_STARTED_FROM = "activity_started_from";
	public static final String INTENT_EXTRA_ALARM_MESSAGE_ID = "alarm_message_id";
	public static final String INTENT_EXTRA_ALARM_CONTACT_ID = "alarm_contact_id";
	public static final String INTENT_EXTRA_ALARM_TIMESTAMP = "timeStamp";
	public static final String INTENT_EXTRA_REMINDER_MESSAGE = "reminder_message";
	public static final String INTENT_EXTRA_REMINDER_ALARM = "reminder_alarm";
	public static final String EXTRA_ASSIGNED_CONTACTS = "PRO_extra_assigned_contacts";
	public static final String HELP_MENU_EXTRA = "help menu extra class name";

	public static final String MAIN_MENU = ".mainmenuscreen.MainMenuActivity";
	public static final String CREATE_GOOGLE_TASK = ".gmanager.GTaskActivity";
	public static final String CREATE_GOOGLE_TASK_LIST = ".gmanager.NewTaskListDialogCreator";
	public static final String SETTINGS = ".settings.ShowSettingsActivity";
	public static final String EDIT_REMINDER = ".editreminderscreen.EditReminderActivity";
	public static final String SHOW_REMINDERS = ".showremindersscreen.ShowRemindersActivity";
	public static final String MANAGE_REMINDERS = ".managereminders.ManageRemindersActivity";
	/**
	 * This suffix has no sub-package, so SCREENS_HEADER + ALARM_SCREEN names a class directly in
	 * the activitys package.
	 */
	public static final String ALARM_SCREEN = ".AlarmScreenActivity";
	public static final String ASSIGN_SCREEN = ".assignscreen.AssignPersonsActivity";
	/**
	 * Because this is empty, SCREENS_HEADER + SHARE_SCREEN yields only the package name, not a
	 * class name.
	 */
	public static final String SHARE_SCREEN = EMPTY_STRING;
	public static final String ABOUT_SCREEN = ".about.AboutScreen";
	public static final String FEEDBACK = ".feedback.FeedbackActivity";
	public static final String LINK_FEEDBACK = "http://www.feedback-host.example/app/feedback.php?";
	public static final String PRO_WINDOW = ".editreminderscreen.quickmode.QuickModeDialogActivity";

	public static final String FILE_PREF_ALARM = "file_prefered_alarm";
	public static final String PREF_ALARM = "prefered_alarm";

	/**
	 * The value -1 lies outside the 0 to 2 DURATION codes. CALL_UNKNOWN below uses the same value.
	 */
	public static final int NOT_SET = -1;
	/**
	 * The DURATION values are option codes 0, 1 and 2, not times. The millisecond counts for 5 and
	 * 10 seconds are SLEEP_5s = 5000 and SLEEP_10s = 10000.
	 */
	public static final int DURATION_5s = 0;
	public static final int DURATION_10s = 1;
	public static final int DURATION_UNTIL_CALL_ENDS = 2;
	public static final int SLEEP_5s = 5000;
	public static final int SLEEP_10s = 10000;
	public static final int TOAST_LONG_MILLIS = 3700;

	public static final double RATIO = 0.90;
	public static final double RATIO_LANDSCAPE = 0.50;
	public static final double RATIO_LANDSCAPE_LARGE = 0.60;
	public static final double RATIO2 = 0.125;
	/**
	 * A single "#" separates categories in server messages.
	 */
	public static final String SERVER_MESSAGE_CATEGORY_SEPARATOR = "#";
	public static final String SERVER_RESPONSE_OLD_VERSION = "0##0##";
	public static final String STORE_ADDRESS_SEPARATOR = " : ";
	public static final String PLATFROM = "ANDROID";
	/**
	 * One minute is 60 × 1000 = 60000 ms. SNOOZE_TIME is therefore 10 × 60000 = 600000 ms. Both
	 * are long, so the multiplication is done in long arithmetic.
	 */
	public static final long ONE_MINUTE = 60000;
	public static final long SNOOZE_TIME = 10 * ONE_MINUTE;
	public static final long UPDATE_PERIOD = 500;
	public static final double ADS_POSITION_Y = 0.46;
	public static final int MIN_MSG_LENGTH = 1;
	/**
	 * Codes for call direction: 1 is outgoing, 2 is incoming and -1 is unknown.
	 */
	public static final int CALL_INCOMING = 2;
	public static final int CALL_OUTGOING = 1;
	public static final int CALL_UNKNOWN = -1;
	
}
