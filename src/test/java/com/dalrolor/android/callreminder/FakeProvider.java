/*
 * Serves in-memory contact and call-log rows to the app through a ContentProvider registered with
 * Robolectric under the platform authorities. Tests call contacts() or callLog() once, then chain
 * contact or call to add rows. query copies the table named by the URI path, filters, sorts and
 * projects the copy into a MatrixCursor. Inserts, updates and deletes change nothing.
 */
package com.dalrolor.android.callreminder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Robolectric has no contacts or call-log provider: this small one answers the queries the app
 * makes, from rows the test adds. It honours the projection, a single "column = value" or
 * "column = ?" selection and a "column [ASC|DESC]" order.
 */
public class FakeProvider extends ContentProvider {

    /**
     * Group 1 is the column and group 2 is either "?" or a literal of word characters, dots, plus
     * and minus signs, e.g. "contact_id = ?" or "_id=7"; any other selection fails to match and
     * leaves rows unfiltered.
     */
    private static final Pattern EQUALS = Pattern.compile("^\\s*(\\w+)\\s*=\\s*(\\?|[\\w.+-]+)\\s*$");

    /**
     * Keyed by the URI path without its leading slash ("contacts", "data/phones", "calls"); each
     * row maps column name to value.
     */
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();

    public static FakeProvider contacts() {
        // Each call registers a new provider instance with an empty table map.
        return Robolectric.setupContentProvider(FakeProvider.class, ContactsContract.AUTHORITY);
    }

    public static FakeProvider callLog() {
        return Robolectric.setupContentProvider(FakeProvider.class, CallLog.AUTHORITY);
    }

    /** A contact with one phone number. */
    public FakeProvider contact(long id, String name, String number) {
        // The contacts row says the contact has a phone; the matching phones row is a mobile
        // number that is not super-primary. Calling this twice with one id gives that contact two
        // numbers.
        row("contacts", ContactsContract.Contacts._ID, id, ContactsContract.Contacts.DISPLAY_NAME, name,
                ContactsContract.Contacts.HAS_PHONE_NUMBER, 1);
        row("data/phones", Phone.CONTACT_ID, id, Phone.DISPLAY_NAME, name, Phone.NUMBER, number,
                Phone.TYPE, Phone.TYPE_MOBILE, Phone.IS_SUPER_PRIMARY, 0);
        return this;
    }

    /** A logged call. */
    public FakeProvider call(String number, String cachedName, long date, int durationSeconds) {
        // Stored under "calls", the path of CallLog.Calls.CONTENT_URI.
        row("calls", CallLog.Calls.NUMBER, number, CallLog.Calls.CACHED_NAME, cachedName,
                CallLog.Calls.DATE, date, CallLog.Calls.DURATION, durationSeconds);
        return this;
    }

    private void row(String table, Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        // Arguments alternate key and value; the LinkedHashMap keeps that order, which a null
        // projection later uses as the column order.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        tables.computeIfAbsent(table, t -> new ArrayList<>()).add(row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Copied, so the filtering and sorting below never change the stored table; an unknown
        // path yields an empty list.
        List<Map<String, Object>> rows = new ArrayList<>(tables.getOrDefault(uri.getPath().substring(1), new ArrayList<>()));
        Matcher m = selection == null ? null : EQUALS.matcher(selection);
        if (m != null && m.matches()) {
            // Only selectionArgs[0] is ever used, since the pattern allows one condition.
            String value = m.group(2).equals("?") ? selectionArgs[0] : m.group(2);
            // Values are compared as strings, so a stored long 7 matches "7"; a row without the
            // column compares as "null".
            rows.removeIf(r -> !String.valueOf(r.get(m.group(1))).equals(value));
        }
        if (sortOrder != null) {
            // "date DESC" sorts on date in reverse; one word sorts ascending, and words past the
            // second are ignored.
            String[] order = sortOrder.trim().split("\\s+");
            Comparator<Map<String, Object>> byColumn = Comparator.comparing(r -> (Comparable) r.get(order[0]));
            rows.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
        }
        // With no projection the first row's keys become the columns; an empty result then has
        // zero columns.
        String[] columns = projection != null ? projection
                : rows.isEmpty() ? new String[0] : rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> r : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // A projected column a row lacks is returned as null.
                values[i] = r.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as ready to take queries.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
