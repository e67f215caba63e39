/*
 * Static SQLite access for the reminder and category tables. open() is called only from
 * synchronized methods, so all work on this database file runs under the class lock. Every cursor
 * and database is closed in a finally block. Reminders are written through toValues and read back
 * by queryReminders by column index, and enums are stored by name. On first open, DbHelper creates
 * both tables and the general category.
 */
package com.dalrolor.android.callreminder.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrolor.android.callreminder.CrnConstants;
import com.dalrolor.android.callreminder.CrnUtils;
import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.exceptions.CrnException;
import com.dalrolor.android.callreminder.model.Reminder;
import com.dalrolor.android.callreminder.persistence.db.RemindersDBManager;
import com.dalrolor.android.callreminder.pojo.Category;
import com.dalrolor.android.callreminder.pojo.CrnContact;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores reminders and categories (version 5). Every call opens the database and closes it again,
 * and calls are serialised, since they come from the UI and from several worker threads.
 */
class CrnDbManager {

    /**
     * Name of the file that DbHelper creates and opens.
     */
    private static final String DB_NAME = "crn_reminders.sqlite";
    /**
     * Only its existence is checked here, to decide whether importOldReminders has anything to
     * read.
     */
    private static final String OLD_DB_NAME = "CRDatabase";

    private static final String TABLE_REMINDERS = "reminders", TABLE_CATEGORIES = "categories";
    /**
     * The order matters, because queryReminders reads by index, from 0 for id up to 7 for
     * category.
     */
    private static final String[] REMINDER_COLUMNS = { "id", "msg_text", "contact_id", "name_or_phone", "alarm_time", "status", "type", "category" };

    /** Alarms within the same minute share a slot. */
    private static final long ALARM_SLOT_MILLIS = 60 * 1000;

    /**
     * The class has static members only and no instances.
     */
    private CrnDbManager() {
    }

    /**
     * Inserts all reminders in one transaction. If any insert returns -1, the CrnException skips
     * setTransactionSuccessful, so endTransaction rolls back every row and no reminder gets an id.
     * An empty list commits nothing.
     */
    static synchronized void addBulkReminders(Context ctx, List<CrnReminder> reminders) throws CrnException {
        SQLiteDatabase db = open(ctx);
        try {
            db.beginTransaction();
            long[] ids = new long[reminders.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = db.insert(TABLE_REMINDERS, null, toValues(reminders.get(i)));
                if (ids[i] < 0) {
                    throw new CrnException("Could not store reminder " + reminders.get(i));
                }
            }
            db.setTransactionSuccessful();
            // The ids are set only once all rows are stored.
            for (int i = 0; i < ids.length; i++) {
                reminders.get(i).setId(ids[i]);
            }
        } finally {
            db.endTransaction();
            // endTransaction runs before close on both success and failure.
            db.close();
        }
    }

    /**
     * Writes every column except id to the row with rem's id. Returns true when a row changed and
     * false when no row has that id.
     */
    static synchronized boolean updateReminder(Context ctx, CrnReminder rem) {
        SQLiteDatabase db = open(ctx);
        try {
            return db.update(TABLE_REMINDERS, toValues(rem), "id = ?", args(rem.getId())) > 0;
        } finally {
            db.close();
        }
    }

    /**
     * Deletes each reminder by id as a separate statement, without a transaction. Unknown ids
     * delete nothing, and the CrnReminder objects keep their ids.
     */
    static synchronized void removeReminder(Context ctx, List<CrnReminder> reminders) {
        SQLiteDatabase db = open(ctx);
        try {
            for (CrnReminder r : reminders) {
                db.delete(TABLE_REMINDERS, "id = ?", args(r.getId()));
            }
        } finally {
            db.close();
        }
    }

    static List<CrnReminder> getAllReminders(Context ctx) {
        // Returns every stored reminder in id order. The lock is taken inside queryReminders.
        return queryReminders(ctx, null, null);
    }

    static CrnReminder getReminderById(Context ctx, long id) {
        List<CrnReminder> found = queryReminders(ctx, "id = ?", args(id));
        // Returns null when no row has the id.
        return found.isEmpty() ? null : found.get(0);
    }

    static List<CrnReminder> getRemindersWithAlarm(Context ctx) {
        // A negative alarm_time means no alarm, so only rows with 0 or more are returned.
        return queryReminders(ctx, "alarm_time >= 0", null);
    }

    /**
     * @return false when a reminder other than the one with the given id has an alarm in the same
     *         minute.
     */
    static boolean isAlarmSlotFree(Context ctx, long id, long alarmTime) {
        // Rounds down to the start of the minute. For example, 125_000 gives slotStart 120_000, so
        // the query covers [120_000, 180_000). The reminder's own id is excluded so it keeps its
        // slot when edited.
        long slotStart = alarmTime - alarmTime % ALARM_SLOT_MILLIS;
        return queryReminders(ctx, "alarm_time >= ? AND alarm_time < ? AND id <> ?",
                args(slotStart, slotStart + ALARM_SLOT_MILLIS, id)).isEmpty();
    }

    /**
     * @return the reminders that are not inactive and belong to one of the given contacts, or, for
     *         reminders of unknown contacts, to the given phone number.
     */
    static List<CrnReminder> getActiveReminders(Context ctx, List<CrnContact> contacts, String phoneNumber) {
        // Contact ids are gathered into a set so each reminder's lookup is quick.
        Set<Long> contactIds = new HashSet<Long>();
        for (CrnContact c : contacts) {
            contactIds.add(c.getContactId());
        }

        List<CrnReminder> result = new ArrayList<CrnReminder>();
        // Status is filtered in SQL; type and owner are checked in Java, because phone numbers are
        // matched with CrnUtils.comparePhoneNumbers rather than equality.
        for (CrnReminder r : queryReminders(ctx, "status <> ?", new String[] { CrnReminder.Status.INACTIVE.name() })) {
            // WITH_CONTACT rows match by contact id and WITH_UNKNOWN_CONTACT rows by phone number;
            // any other type never matches. An empty contacts list leaves only phone matches.
            if (r.getType() == CrnReminder.Type.WITH_CONTACT ? contactIds.contains(r.getContactId())
                    : r.getType() == CrnReminder.Type.WITH_UNKNOWN_CONTACT && CrnUtils.comparePhoneNumbers(r.getNameOrPhone(), phoneNumber)) {
                result.add(r);
            }
        }
        return result;
    }

    /**
     * Stores the reminders of the version 4 database, if there is one, in one go.
     *
     * @return the stored reminders, with their new ids.
     */
    static List<CrnReminder> importOldReminders(Context ctx) throws CrnException {
        List<CrnReminder> imported = new ArrayList<CrnReminder>();
        // If there is no file under OLD_DB_NAME, there is nothing to import and an empty list is
        // returned.
        if (!ctx.getDatabasePath(OLD_DB_NAME).exists()) {
            return imported;
        }

        CrnReminder.Builder builder = new CrnReminder.Builder();
        for (Reminder old : new RemindersDBManager(ctx).getAll()) {
            // Classic entries keep their contact id. Every other type becomes a phone-number
            // reminder with NO_ID.
            boolean classic = old.getType() == Reminder.REMINDER_TYPE_CLASSIC;
            builder.setType(classic ? CrnReminder.Type.WITH_CONTACT : CrnReminder.Type.WITH_UNKNOWN_CONTACT)
                    .setContactId(classic ? old.getContactId() : CrnReminder.NO_ID)
                    .setNameOrPhone(old.getPersonsName())
                    .setMessage(old.getRemeinderMessage())
                    .setStatus(old.getState() == Reminder.ACTIVE ? CrnReminder.Status.ACTIVE : CrnReminder.Status.INACTIVE)
                    .setAlarmTime(old.getAlarm()) // the Builder takes the old no-alarm value (-1900) as no alarm
                    .setCategory(CrnConstants.MagicNumber.CATEGORY_GENERAL);
            imported.add(builder.build());
        }
        // All imported rows are stored in one transaction. On failure none are kept, and the
        // CrnException goes to the caller.
        addBulkReminders(ctx, imported);
        return imported;
    }

    /**
     * @return the stored categories, the general one (-1) first.
     */
    static synchronized List<Category> getUserCategories(Context ctx) {
        List<Category> categories = new ArrayList<Category>();
        SQLiteDatabase db = open(ctx);
        // Rows are sorted by id, so the list order follows the stored ids.
        Cursor c = db.query(TABLE_CATEGORIES, new String[] { "id", "name" }, null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                categories.add(new Category(c.getInt(0), c.getString(1)));
            }
        } finally {
            // The cursor is closed before the database.
            c.close();
            db.close();
        }
        return categories;
    }

    static synchronized void addNewCategory(Context ctx, Category ct) {
        SQLiteDatabase db = open(ctx);
        try {
            ContentValues values = new ContentValues();
            // Only the name is written. The id comes from AUTOINCREMENT and is not set back on ct,
            // which keeps NO_ID.
            values.put("name", ct.toString());
            db.insert(TABLE_CATEGORIES, null, values);
        } finally {
            db.close();
        }
    }

    static synchronized void removeCategory(Context ctx, Category ct) {
        SQLiteDatabase db = open(ctx);
        try {
            // Removes only the category row; reminders in that category are left to the caller.
            db.delete(TABLE_CATEGORIES, "id = ?", args(ct.getId()));
        } finally {
            db.close();
        }
    }

    /**
     * Shared read path. where and whereArgs go straight into the query (null means all rows), and
     * results come back in id order.
     */
    private static synchronized List<CrnReminder> queryReminders(Context ctx, String where, String[] whereArgs) {
        List<CrnReminder> reminders = new ArrayList<CrnReminder>();
        SQLiteDatabase db = open(ctx);
        Cursor c = db.query(TABLE_REMINDERS, REMINDER_COLUMNS, where, whereArgs, null, null, "id");
        try {
            while (c.moveToNext()) {
                // Status and type are rebuilt with fromString from the names that toValues stored.
                CrnReminder r = new CrnReminder.Builder().setId(c.getLong(0)).setMessage(c.getString(1))
                        .setContactId(c.getLong(2)).setNameOrPhone(c.getString(3))
                        .setStatus(CrnReminder.Status.fromString(c.getString(5)))
                        .setType(CrnReminder.Type.fromString(c.getString(6))).setCategory(c.getInt(7)).build();
                // Set after building, so that the stored time is kept as it is.
                r.setAlarmTime(c.getLong(4));
                reminders.add(r);
            }
        } finally {
            c.close();
            db.close();
        }
        return reminders;
    }

    /**
     * There is no id column here, so inserts get a new id and updates keep the row's id. Enums are
     * stored as name().
     */
    private static ContentValues toValues(CrnReminder r) {
        ContentValues values = new ContentValues();
        values.put("msg_text", r.getMsgText());
        values.put("contact_id", r.getContactId());
        values.put("name_or_phone", r.getNameOrPhone());
        values.put("alarm_time", r.getAlarmTime());
        values.put("status", r.getStatus().name());
        values.put("type", r.getType().name());
        values.put("category", r.getCategory());
        return values;
    }

    /**
     * Turns each value into its String.valueOf text for one ? placeholder. For example, args(5L,
     * 9L) gives {"5", "9"}.
     */
    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    private static SQLiteDatabase open(Context ctx) {
        // Uses a new helper on the application context each time, so no activity is kept after the
        // call. getWritableDatabase creates the file and runs onCreate the first time.
        return new DbHelper(ctx.getApplicationContext()).getWritableDatabase();
    }

    private static class DbHelper extends SQLiteOpenHelper {

        /**
         * Kept so onCreate can read the general category's name from resources.
         */
        private final Context ctx;

        DbHelper(Context context) {
            super(context, DB_NAME, null, 1);
            ctx = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every reminder column is NOT NULL, so a reminder with a null message or name fails
            // to insert, and addBulkReminders throws.
            db.execSQL("CREATE TABLE " + TABLE_REMINDERS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, msg_text TEXT NOT NULL, "
                    + "contact_id INTEGER NOT NULL, name_or_phone TEXT NOT NULL, alarm_time INTEGER NOT NULL, "
                    + "status TEXT NOT NULL, type TEXT NOT NULL, category INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE " + TABLE_CATEGORIES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
            // The general category is inserted with its fixed id from CrnConstants rather than a
            // generated one.
            ContentValues general = new ContentValues();
            general.put("id", CrnConstants.MagicNumber.CATEGORY_GENERAL);
            general.put("name", ctx.getString(R.string.category_general));
            db.insert(TABLE_CATEGORIES, null, general);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
