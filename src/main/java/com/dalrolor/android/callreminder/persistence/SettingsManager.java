package com.dalrolor.android.callreminder.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.dalrolor.android.callreminder.CrnUtils;
import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.log.CrnLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class responsable to provide various methods to CRUD settings.
 * 
 */
class SettingsManager {

	/**
	 * Class' TAG for logging actions.
	 */
	private static final String TAG = "CrnApplication.SettingsManager";

	/**
	 * Name of the table that stores the settings' values.
	 */
	private static final String TABLE_PREFS = "settings_values";

	/**
	 * Name for the key column.
	 */
	private static final String COL_KEY = "key";

	/**
	 * Name for the value column.
	 */
	private static final String COL_VALUE = "value";

	/**
	 * Creates a new instance of this helper class.
	 */
	private SettingsManager() {
	}

	/**
	 * Finds the boolean value of a target key. If the value is not present in
	 * the settings then the defaultValue is returned.
	 * 
	 * @param ctx
	 *            The application's context.
	 * @param key
	 *            The key for the desired settings.
	 * @param defaultValue
	 *            The value that must be returned if the desired setting does not
	 *            exists.
	 * @return The boolean value of the desired key.
	 */
	public static boolean getBoolean(Context ctx, String key,
			boolean defaultValue) {
		// Each call opens the database through a new helper and closes it in finally, so no
		// connection is held between calls.
		SQLiteOpenHelper dbHelper = new SettingsSqlHelper(
				ctx.getApplicationContext());
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = dbHelper.getWritableDatabase();
			String where = COL_KEY + "= ?";
			cursor = db.query(TABLE_PREFS, new String[] { COL_VALUE }, where,
					new String[] { key }, null, null, null);

			if (cursor.moveToNext()) {
				// Boolean(String) is true only for "true", ignoring case. Any other stored text,
				// such as "1", yields false rather than defaultValue.
				defaultValue = new Boolean(cursor.getString(0));
			}
		} catch (Exception e) {
			// On failure the caller's defaultValue is returned unchanged.
			CrnLog.error(TAG, new StringBuilder().append(".getBoolean(): ")
					.append("Failed to find value for ").append("key=")
					.append(key == null ? "null" : key).toString(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return defaultValue;
	}
	
	/**
	 * Inserts a new pair of a key/value in the settings table.
	 * 
	 * @param ctx
	 *            The application's context.
	 * @param key
	 *            The value for the key column.
	 * @param value
	 *            The value for the value.
	 */
	public static void put(Context ctx, String key, Object value) {
		SQLiteOpenHelper dbHelper = new SettingsSqlHelper(
				ctx.getApplicationContext());
		SQLiteDatabase db = null;
		try {
			ContentValues data = new ContentValues();
			data.put(COL_KEY, key);
			// A null value throws here, and the error is only logged.
			data.put(COL_VALUE, value.toString());
			db = dbHelper.getWritableDatabase();
			// key is the table's primary key, so inserting an existing key fails.
			// SQLiteDatabase.insert reports that by returning -1 rather than throwing, and the
			// stored value stays. saveValues is the method that replaces values.
			db.insert(TABLE_PREFS, null, data);
		} catch (Throwable t) {
			CrnLog.error(TAG, new StringBuilder().append(".put(): ")
					.append("Failed to insert ").append("key=")
					.append(key == null ? "null" : key).append(" and ")
					.append("value=").append(value == null ? "null" : value)
					.toString(), t);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Returns the values of all the application's settings as a map of key/value
	 * pairs.
	 * 
	 * @param ctx
	 *            The Android application's context.
	 * @return Map containing all the setting that were found as a map of
	 *         key/values.
	 */
	public static Map<String, String> getValues(Context ctx) {
		Map<String, String> values = new HashMap<String, String>();

		SQLiteOpenHelper dbHelper = new SettingsSqlHelper(
				ctx.getApplicationContext());
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = dbHelper.getWritableDatabase();
			// Columns are read by position, which relies on the key-then-value column order from
			// onCreate.
			cursor = db.query(TABLE_PREFS, null, null, null, null, null, null);

			while (cursor.moveToNext()) {
				values.put(cursor.getString(0), cursor.getString(1));
			}

			// Only missing keys get defaults, and stored values are kept as read. If reading fails
			// before this call, the map is returned without defaults.
			validateLoadedValues(ctx, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return values;
	}

	/**
	 * Method responsable with ensuring that any loaded preference has the
	 * default value in case something went wrong when reading data.
	 * 
	 * @param ctx
	 *            The Android's application context.
	 * @param values
	 *            Map containing the values from the saved preferences.
	 */
	private static void validateLoadedValues(Context ctx,
			Map<String, String> values) {

		// Defaults are strings, matching how values are saved and read back.
		if (!values.containsKey("display_time"))
			values.put("display_time", "0");

		if (!values.containsKey("text_size"))
			values.put("text_size", "1");

		if (!values.containsKey("color_for_toast"))
			values.put("color_for_toast", "4");

		if (!values.containsKey("color_transparency"))
			values.put("color_transparency", "100");

		if (!values.containsKey("toast_position"))
			values.put("toast_position", "0");

		if (!values.containsKey("auto_delete_reminders"))
			values.put("auto_delete_reminders", "false");

		if (!values.containsKey("sound_uri"))
			values.put("sound_uri", CrnUtils.getDefaultNotificationSound());

		if (!values.containsKey("sound_name"))
			values.put("sound_name",
					ctx.getString(R.string.default_notification_sound));

		if (!values.containsKey("allow_analytics"))
			values.put("allow_analytics", "true");

		if (!values.containsKey("show_share_btn"))
			values.put("show_share_btn", "false");

		if (!values.containsKey("enable_after_call_window"))
			values.put("enable_after_call_window", "0");

		if (!values.containsKey("close_after_call_window"))
			values.put("close_after_call_window", "0");

	}

	/**
	 * Saves the given settings, replacing any existing values for their keys.
	 * 
	 * @param ctx
	 *            The Android's application context.
	 * @param settingsHolder
	 *            The map containing the pairs of key-value to be saved in the
	 *            database.
	 * @return true if the values were saved, false otherwise.
	 */
	public static boolean saveValues(Context ctx,
			Map<String, String> settingsHolder) {
		SQLiteOpenHelper dbHelper = new SettingsSqlHelper(
				ctx.getApplicationContext());
		SQLiteDatabase db = null;
		try {			
			db = dbHelper.getWritableDatabase();
			// The delete and the inserts run in one transaction. Unless setTransactionSuccessful
			// is reached, endTransaction rolls back, so a failure (such as a null value rejected
			// by bindString) keeps the old values and returns false.
			db.beginTransaction();
			StringBuilder builder = new StringBuilder();
			builder.append("(");
			for (String s : settingsHolder.keySet()) {
				builder.append("?,");
			}
			// Removes the last comma, so three keys give "(?,?,?)".
			builder.deleteCharAt(builder.length() - 1);
			builder.append(")");
			// Deleting these keys first lets the plain INSERT below pass the primary key check.
			// Keys that are not in the map keep their stored values.
			db.delete(TABLE_PREFS, COL_KEY + " IN " + builder.toString(),
					settingsHolder.keySet().toArray(new String[0]));

			SQLiteStatement stmt = db.compileStatement("INSERT INTO "
					+ TABLE_PREFS + " (" + COL_KEY + "," + COL_VALUE
					+ ") VALUES (?,?)");
			for (String s : settingsHolder.keySet()) {
				stmt.bindString(1, s);
				stmt.bindString(2, settingsHolder.get(s));
				stmt.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			// finally still runs, ending the transaction and closing the database.
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		 return true;
	}

	/**
	 * Simple SQL helper for managing an SQLite database
	 */
	private static class SettingsSqlHelper extends SQLiteOpenHelper {

		/**
		 * Name of the settings' database.
		 */
		private static final String DB_NAME = "crn_settings.sqlite";

		/**
		 * Current version of the database.
		 */
		private static final int VERSION = 1;

		/**
		 * Creates a new instance of this helper class.
		 * 
		 * @param context
		 *            Application's context.
		 */
		public SettingsSqlHelper(Context context) {
			super(context, DB_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The PRIMARY KEY allows one row per setting, and NOT NULL on value makes an insert
			// with a null value fail.
			String sqlQuery = "CREATE TABLE IF NOT EXISTS settings_values (key TEXT NOT NULL PRIMARY KEY, value TEXT NOT NULL)";
			db.execSQL(sqlQuery);
		}

		/**
		 * Nothing is migrated here, so raising VERSION leaves the existing table and its rows as
		 * they are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Class used for holding the old SQLHelper class.
	 */
	@Deprecated
	private static class PrefsManagerSQLHeper extends SQLiteOpenHelper {

		public PrefsManagerSQLHeper(Context context) {
			super(context, "crn_shared_prefs.sqlite", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
