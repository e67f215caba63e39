package com.dalrolor.android.callreminder.persistence.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrolor.android.callreminder.utils.CRLog;

/**
 * Preferences kept as key/value rows in one SQLite table, one row per key, behind a single shared
 * instance.
 */
public class PrefsManager {

	private final static String TAG = "PrefsManager";
	private static boolean onCreateWasCalled = false;
	private PrefsManagerSQLHeper dbHelper;
	
	/** Whether the window is shown after a call */
	public static final String KEY_AFTER_CALL_WINDOW = "after_call_window";
	/** Whether the after call window closes automatically */
	public static final String KEY_AUTO_CLOSE_WINDOW = "auto_close_window";
    /** The length of time we want to display an incoming reminder **/
    public static final String KEY_REMINDER_DISPLAY_DURATION = "reminder_display_duration";
    public static final String KEY_WAS_MANAGER_DISPLAYED = "manage_reminders_first_display";
    /** Per user application identifier */
    public static final String KEY_USER_ID = "user_id";
    /** The single analytics key to be used in the application */
    public static final String KEY_ALLOW_ANALYTICS = "allow_analytics";
	/** The end user license agreement key (if the user has accepted the EULA or not) */
	public static final String KEY_EULA_ACCEPTED = "eula_accepted";


    /** The main reference to this object and the only thing that should exist!!!*/
	private static PrefsManager mainManager;
	private static final String TABLE_PREFS = "crn_settings";
	private static final String COL_KEY = "key";
	private static final String COL_VALUE = "value";

    /** Private constructor allowed only internally*/
	private PrefsManager(Context aContext){
		CRLog.i(TAG, ".PrefsManager() # Called... next creating dbHelper...");

		// dbHelper must exist before the import, because put() returns false without writing while
		// dbHelper is null.
		dbHelper = new PrefsManagerSQLHeper(aContext);
		// Opening the database runs onCreate only when its file is new, so the old values are
		// imported once and never over the ones the user has stored since.
		dbHelper.getWritableDatabase();
		if (onCreateWasCalled) {
			importOldPreferences(aContext);
		}
	}
	
	
	/** Get method to be used for retrieving the main prefs manager*/
	public static PrefsManager getInstance(Context aContext) {
		// Returns null only when no instance exists and no context is given; once created, later
		// contexts are ignored.
		if (mainManager == null && aContext == null) {
			return null;
		} else if (mainManager == null) { // Create it with the first context supplied.
			mainManager = new PrefsManager(aContext);
		}
		return mainManager;
	}


    /**
     * Searches the preferences for an integer value
     *
     * @param key          that is searched
     * @param defaultValue value to be returned if not found
     * @return value that was found in the preferences
     */
	public int getInt(final String key, int defaultValue) {
        int value = defaultValue;
        // A null key, a missing row or any query error all give defaultValue.
        if (dbHelper != null && key != null) {
            Cursor cursor = null;
            try {
                cursor = getCursor(key);
                if (cursor.moveToNext()) {
                    value = cursor.getInt(0);
                }

            } catch (Exception e) {
                // I have caught an exception while trying to retrieve a pref!
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return value;
    }


    /**
     * Searches the preferences for an long value
     *
     * @param key          that is searched
     * @param defaultValue value to be returned if not found
     * @return value that was found in the preferences
     */
	public long getLong(final String key, long defaultValue) {
		
		long value = defaultValue;
		if(dbHelper != null && key != null){
			
			Cursor cursor = null;
			try{
				cursor = getCursor(key);
				if (cursor.moveToNext()) {
						value = cursor.getLong(0);
				}
			
			}catch(Exception e){
				// I have caught an exception while trying to retrieve a pref!
			} finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}
		
		return value;
	}

    /**
     * Searches the preferences for an boolean value
     *
     * @param key          that is searched
     * @param defaultValue value to be returned if not found
     * @return value that was found in the preferences
     */
    public boolean getBoolean(final String key, boolean defaultValue) {
        boolean value = defaultValue;
        if(dbHelper != null && key != null){

            Cursor cursor = null;
            try{
                cursor = getCursor(key);
                if (cursor.moveToNext()) {
                    // Booleans are written as 1 or 0; any non-zero value reads as true, and text
                    // that is not a number reads as 0, so false.
                    int restult = cursor.getInt(0);
                    if(restult != 0){
                        value = true;
                    }else{
                        value = false;
                    }
                }

            }catch(Exception e){
                // I have caught an exception while trying to retrieve a pref!
            } finally{
                if(cursor != null){
                    cursor.close();
                }
            }
        }

        return value;
    }

    /**
     * Searches the preferences for an String value
     *
     * @param key          that is searched
     * @param defaultValue value to be returned if not found
     * @return value that was found in the preferences
     */
	public String getString(final String key, String defaultValue) {

		String value = defaultValue;
		if(dbHelper != null && key != null){
			
			Cursor cursor = null;
			try{
				cursor = getCursor(key);
				if (cursor.moveToNext()) {
						// The value column is TEXT, so numbers saved with putInt or putLong come
						// back as their decimal text.
						value = cursor.getString(0);
				}
			
			}catch(Exception e){
				// I have caught an exception while trying to retrieve a pref!
			} finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}
		
		return value;
	}


    /** Queries the value stored for the given key */
	private Cursor getCursor(final String key){
		// The first call creates the database and its table through onCreate.
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// "key" here must match COL_KEY and the column created in onCreate.
		Cursor cursor = database.query(TABLE_PREFS, new String[]{COL_VALUE}, "key=?", new String[]{key}, null, null, null);
		return cursor;
	}


    /** Saves the specified long value */
	public boolean putLong(final String key, final Long value){
		return put(key, value);
	}

    /** Saves the specified boolean value */
	public boolean putBoolean(final String key, final Boolean value){
		return put(key, value);
	}

    /** Saves the specified String value */
	public boolean putString(final String key, final String value){
		return put(key, value);
	}

    /** Saves the specified integer value */
	public boolean putInt(final String key, final Integer value){
		return put(key, value);
	}


    /**
     * Save the value specified in shared prefs. The key can be anything and the value can be anything except NULL
     *
     * @param key   used for retrieving the pref
     * @param value that is to be saved
     * @return the success of the save operation!
     */
	private boolean put(final String key, final Object value) {
		boolean success = false;

		if (dbHelper != null && key != null) {
			try {
				SQLiteDatabase database = dbHelper.getWritableDatabase();
				// first delete the previous value
				int howMany = database.delete(TABLE_PREFS, "key=?", new String[]{key});
				CRLog.i(TAG, ".put() # I have deleted " + howMany + " row(s) for key : " + key);
				// insert the new one
				ContentValues thingsToInsert = new ContentValues();
				thingsToInsert.put(COL_KEY, key);

				if (value instanceof Boolean) {
					thingsToInsert.put(COL_VALUE, ((Boolean) value).booleanValue());
				} else if (value instanceof Long) {
					thingsToInsert.put(COL_VALUE, ((Long) value).longValue());
				}  else if (value instanceof String) {
					thingsToInsert.put(COL_VALUE, (String) value);
                } else if(value instanceof Integer) {
					thingsToInsert.put(COL_VALUE, (Integer) value);
				} else {
					// Only Boolean, Long, String and Integer are stored; any other type, or null,
					// returns false.
					return success;
				}

				// insert returns -1 on failure, such as a NOT NULL violation on value.
				long rowId = database.insert(TABLE_PREFS, null, thingsToInsert);
				if (rowId != -1) {
					success = true;
				}
			} catch (Exception e) {
				// Any database error is printed and the method reports false.
				e.printStackTrace();
			}
		} else {
			CRLog.w(TAG, ".put() # dbHelper or key is/are null!");
		}

		return success;
	}

    /** Imports the old preferences files into the new dbhelper!*/
    private void importOldPreferences(final Context context) {

        CRLog.i(TAG, ".PrefsManagerSQLHeper.importOldPreferences() # Import data...");

        SharedPreferences preferences;
        //terms_accepted is true when user accept the EULA
		preferences = context.getSharedPreferences("prefered_settings", Context.MODE_PRIVATE);
		
		int pref = preferences.getInt("preferfed_close", -1);
        // In the old settings 1 meant enabled; only enabled values are copied, anything else
        // leaves the new default.
        if (pref != -1 && pref == 1) {
				CRLog.i(TAG, ".importOldPreferences() # Autoclose after call window? : Yes");
				putBoolean(PrefsManager.KEY_AUTO_CLOSE_WINDOW, true);

            }

        pref = preferences.getInt("prefered_anaytics", -1);
        if (pref == 1) {
            CRLog.i(TAG, ".importOldPreferences() # Allow analytics? : Yes");
            putBoolean(KEY_ALLOW_ANALYTICS, true);
        }

        // Old duration defaults to 1, so only values other than 1 are copied.
        int preferedDuration = preferences.getInt("prefered_duration", 1);
        if(preferedDuration != 1){
            CRLog.i(TAG, new StringBuilder(".importOldPreferences() # Duration is : ").append(preferedDuration).toString());
            putInt(KEY_REMINDER_DISPLAY_DURATION, preferedDuration);
        }

        pref = preferences.getInt("quick_reminder", -1);
        if (pref == 1) {
            CRLog.i(TAG, ".importOldPreferences() # Allow after call window? Yes");
            putBoolean(KEY_AFTER_CALL_WINDOW, true);
        }

        boolean value = preferences.getBoolean("terms_accepted", false);
        if(value){
            CRLog.i(TAG, ".importOldPreferences() # Eula accepted? Yes");
            putBoolean(KEY_EULA_ACCEPTED, value);
        }

		// The old flag stays true until the window has been shown, so false means it was already
		// displayed.
		value = preferences.getBoolean("the ManageReminder window will be shown for the first time to the user", true);
        if(!value){
            CRLog.i(TAG, ".importOldPreferences() # Was manage reminder displayed? Yes");
            putBoolean(KEY_WAS_MANAGER_DISPLAYED, true);
        }


        // The token and its expiry keep their old key names instead of a KEY_ constant.
        preferences = context.getSharedPreferences("activitys.share.PostToFacebookActivity", Context.MODE_PRIVATE);
        String access_token = preferences.getString("access_token", null);
        if(access_token != null){
            CRLog.i(TAG, ".importOldPreferences() # Facebook access token found");
            putString("access_token", access_token);
        }

        // 0 stands for no value here and for the user id below, so a stored 0 is not imported.
        long longPref = preferences.getLong("access_expires", 0);
        if(longPref != 0){
            CRLog.i(TAG, new StringBuilder(".importOldPreferences() # Facebook expires ").append(longPref).toString());
            putLong("access_expires", longPref);
        }

		preferences = context.getSharedPreferences("CallRemminder application settings", Context.MODE_PRIVATE);
        longPref = preferences.getLong("user_id", 0);
        if(longPref != 0){
            CRLog.i(TAG, new StringBuilder(".importOldPreferences() # user id ").append(longPref).toString());
            putLong(KEY_USER_ID, longPref);
        }
    }





	/** DBHelper that stores all the shared preferences of the app! */
	private class PrefsManagerSQLHeper extends SQLiteOpenHelper {

		/** The name to be used for persisting all the app preferences */
		private static final String DB_NAME = "crn_shared_prefs.sqlite";
		/** The version of the database */
		private static final int VERSION = 1;


		public PrefsManagerSQLHeper(final Context context) {
			super(context, DB_NAME, null, VERSION);

		}
		

		@Override
		public void onCreate(SQLiteDatabase db) {
			CRLog.i(TAG, ".PrefsManagerSQLHeper.onCreate() # Creating the 'pref' table!");
			// Keys are unique and values may not be null, which is why put() deletes before
			// inserting.
			String sqlQuery = "CREATE TABLE IF NOT EXISTS " + PrefsManager.TABLE_PREFS + " (" + PrefsManager.COL_KEY
					+ " TEXT NOT NULL PRIMARY KEY, " + PrefsManager.COL_VALUE + " TEXT NOT NULL)";
			db.execSQL(sqlQuery);
			
			onCreateWasCalled = true;

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists; raising VERSION reaches here and changes nothing in the
            // table.
            CRLog.i(TAG, ".PrefsManagerSQLHeper.onUpgrade() # Nothing to do ???");
		}
	}


}
