package com.dalrolor.android.callreminder;

/**
 * Contains constants that are used in various places throughout the application.
 */
public final class CrnConstants {

    //Explicit private constructor:
    private CrnConstants() {}

    /**
     * Contains settings of the user.
     */
    public static final class Settings {

        /**
         * These are keys into the map from PersistenceController.loadValuesOfSettings. Values come
         * back as strings, and CrnToast parses TOAST_COLOR, TEXT_SIZE, POSITION and
         * COLOR_TRANSPARENCY with Integer.parseInt.
         */
        public static final String IS_EULA_ACCEPTED = "is_eula_accepted", SOUND_NAME = "sound_name", SOUND_URI = "sound_uri", COLOR_TRANSPARENCY = "color_transparency", TEXT_SIZE = "text_size", POSITION = "toast_position",
            TOAST_COLOR = "color_for_toast", AFTER_CALL_WINDOW = "enable_after_call_window", DISPLAY_TIME = "display_time", ALLOW_ANALYTICS = "allow_analytics", NEED_IMPORT_FROM_V4 = "need_import_from_v4",
            AUTO_DELETE = "auto_delete_reminders", CLOSE_AFTER_CALL_WINDOW = "close_after_call_window", SHOW_SHARE = "show_share_btn";

        public static final String HELP_HOME_1 = "help_home_1", HELP_HOME_2 = "help_home_2", HELP_CALL_LOG_1 = "help_call_log_1", HELP_CATEGORY_1 = "help_category_1", HELP_SETTINGS_1 = "help_settings_1",
            HELP_SETTINGS_2 = "help_settings_2";

    }

    /**
     * Contains key for passing additional parameters in an intent.
     */
    public static final class Extras {

        public static final String THE_REMINDER = "the_reminder", ACTIVE_PHONE_NUMBER = "active_phone_number", ACTIVE_REMINDER_IDS = "active_reminders_ids";

    }

    /**
     * Contains magic number.
     */
    public static final class MagicNumber {

        /**
         * 3700 ms.
         */
        public static final int TOAST_LONG_MILLIS = 3700;

        //Constant for indicating that there hasn't been a real ID for an object by now:
        public static final int NO_ID = -2147483648, CATEGORY_GENERAL = -1;

        /**
         * 120,000 ms.
         */
        public static final long TWO_MINUTES = 1000 * 60 * 2; //Two minutes!

        /**
         * ONE_HOURS is 3,600,000 ms and TWO_HOURS is 7,200,000 ms; both still fit in an int.
         */
        public static final int ONE_HOURS = 1000 * 60 * 60, TWO_HOURS = ONE_HOURS * 2;

    }
}
