package com.dalrolor.android.callreminder;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.dalrolor.android.callreminder.CrnConstants.Settings;
import com.dalrolor.android.callreminder.activitys.homescreen.HomeActivity;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.pojo.Category;
import com.dalrolor.android.callreminder.pojo.CrnReminder;
import com.dalrolor.android.callreminder.pojo.PhoneNumber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 * Utilities and Helper methods:
 */
public class CrnUtils {

    /** We need at least MIN_CALL_DURATION to assume that the user really got through to a person! */
    private static final int MIN_CALL_DURATION = 2;

    /**
     * Reads raw text file and returns the content as a String.
     *
     * @param ctx
     *            The application context.
     * @param resId
     *            The resource id of the file.
     * @return The content of the file or null in case of error.
     */
    public static String readRawTextFile( Context ctx, int resId ) {
        InputStream inputStream = null;
        BufferedReader buffreader = null;

        StringBuilder text = new StringBuilder();
        String s = null;
        try {
            inputStream = ctx.getResources().openRawResource( resId );
            buffreader = new BufferedReader( new InputStreamReader( inputStream, "UTF-8" ) );
            String line;
            // Every line gets a '\n' appended, the last one included. Any IOException makes the
            // method return null.
            while ( ( line = buffreader.readLine() ) != null ) {
                text.append( line );
                text.append( '\n' );
            } // end while
            s = text.toString();
        } // end try
        catch ( IOException e ) {
            s = null;
        } // end catch

        finally {
            // Both closes are attempted and their failures ignored, so a close error never
            // replaces the result.
            if ( inputStream != null ) {
                try {
                    inputStream.close();
                } catch ( IOException ignorable ) {
                }
            }
            if ( buffreader != null ) {
                try {
                    buffreader.close();
                } catch ( IOException ignorable ) {
                }
            }
        } // end finally
        return s;
    }

    public static Calendar getCalendarForEditor() {
        Calendar c = Calendar.getInstance(); //object
        // Before half past, rounds to the next full hour, otherwise to the one after, e.g. 14:10
        // gives 15:00 and 14:40 gives 16:00. Only the minute is zeroed.
        if ( c.get( Calendar.MINUTE ) < 30 ) {
            c.setTimeInMillis( c.getTimeInMillis() + CrnConstants.MagicNumber.ONE_HOURS );
            c.set( Calendar.MINUTE, 0 );
        } else {
            c.setTimeInMillis( c.getTimeInMillis() + CrnConstants.MagicNumber.TWO_HOURS );
            c.set( Calendar.MINUTE, 0 );
        }
        return c;
    }

    public static String mergeMessages( final List<CrnReminder> reminders ) {
        final StringBuilder builder = new StringBuilder();
        // The list must not be empty, since get(0) throws on an empty list. Two or more messages
        // each get a leading marker character and a trailing newline.
        if ( reminders.size() > 1 ) {
            for ( int i = 0; i < reminders.size(); i++ ) {
                builder.append( "\u2981 " ).append( reminders.get( i ).getMsgText() ).append( "\n" );
            }
        } else {
            builder.append( reminders.get( 0 ).getMsgText() );
        }
        return builder.toString();
    }

    public static boolean containsIgnoreCase( String contactName, String charSequence ) {
        if ( ( contactName == null ) || ( charSequence == null ) || contactName.length() == 0 || charSequence.length() == 0 ) {
            return false;
        }
        contactName = contactName.toLowerCase();
        // Matches the text anywhere in the name, ignoring case. A null or empty argument gives
        // false.
        return contactName.indexOf( charSequence.toLowerCase() ) == -1 ? false : true;
    }

    public static String trimLeft( String textSequence ) {
        // Removes all leading whitespace, e.g. "  ab" becomes "ab".
        return textSequence.replaceFirst( "^\\s+", "" );
    }

    public static boolean comparePhoneNumbers( String string1, String string2 ) {
        // Null gives false without ever reaching PhoneNumberUtils.compare.
        return ( ( string1 == null ) || ( string2 == null ) ) ? false : PhoneNumberUtils.compare( string1, string2 );
    }

    public static String prettyPrintList( List<PhoneNumber> phoneNumbers ) {
        StringBuilder builder = new StringBuilder();

        for ( PhoneNumber no : phoneNumbers ) {
            builder.append( no.getNumber() ).append( ", " );
        }

        // E.g. "1", "2" builds "1, 2, " and is returned as "1, 2"; an empty list returns "".
        return builder.length() > 2 ? builder.substring( 0, builder.length() - 2 ) : ""; // -2 to trim the last ", " and prevent String-Index-Out-Of-Bounds!
    }

    public static String prettyPrintDate( final Context context, final long date ) {
        final long second = 1000, minute = 60 * second, hour = 60 * minute, day = 24 * hour, week = 7 * day;
        final long now = System.currentTimeMillis();

        String s;
        // A future date gives a negative delta and falls into the minutes branch. Integer division
        // truncates, so 90 minutes prints as 1 hour.
        long delta = now - date;

        if ( delta < hour ) {
            delta = delta / minute;
            s = delta + " " + context.getString( R.string.ago_min );
        } else if ( delta < day ) {
            delta = delta / hour;
            s = delta + " " + context.getString( delta <= 1 ? R.string.ago_hour : R.string.ago_hours );
        } else if ( delta < week ) {
            delta = delta / day;
            s = delta + " " + context.getString( ( delta <= 1 ) ? R.string.ago_day : R.string.ago_days );
        } else {
            DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat( context );
            s = dateFormat.format( new Date( date ) );
        }

        return s;
    }

    public static String prettyPrintTimeAndDate( final Context context, final long alarmTime ) {
        Date date = new Date( alarmTime );
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat( context );
        DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat( context );

        return timeFormat.format( date ) + "\n" + dateFormat.format( date );
    }

    public static String prettyPrintTimeAndDateShort( final Context context, final long alarmTime ) {
        Date date = new Date( alarmTime );
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat( context );
        DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat( context );
        String on = context.getString( R.string.on );
        String at = context.getString( R.string.at );

        return on + " " + dateFormat.format( date ) + " " + at + " " + timeFormat.format( date );
    }

    /**
     * Add for each category of given list of reminders a non-editable reminder to display the category!
     *
     * @param ctx
     * @param listOfReminders
     */
    public static void addDummyCategoryReminders( Context ctx, List<CrnReminder> listOfReminders ) {

        // Categories are collected before any title is added, so only categories that already have
        // reminders get one. Titles are appended at the end, and sortRemindersByDefaultOrder moves
        // each one above its group.
        final Set<Integer> usedCt = extractCategories( listOfReminders );

        if ( !listOfReminders.isEmpty() ) {

            // Create objects needed:
            List<Category> categories = PersistenceController.getCategories( ctx );
            CrnReminder.Builder builder = new CrnReminder.Builder();
            builder.setType( CrnReminder.Type.DUMMY_CATEGORY );

            //Generate new reminders to be shown as category titles:
            for ( Category ct : categories ) { //For all available categories:

                if ( usedCt.contains( ct.getId() ) ) { //Check if this category id is in use!

                    //Then add a dummy reminder with suitable data and the category-id for ordering:
                    builder.setNameOrPhone( ct.toString() );
                    builder.setCategory( ct.getId() );
                    listOfReminders.add( builder.build() );
                }
            }
        }
    }

    /**
     * Extract all category id's.
     *
     * @param listOfReminders
     * @return All category id's as unique values of a given collection.
     */
    private static Set<Integer> extractCategories( List<CrnReminder> listOfReminders ) {
        Set<Integer> set = new HashSet<Integer>();

        //Extract category id's (unique!):
        for ( CrnReminder r : listOfReminders ) {
            set.add( r.getCategory() );
        }

        return set;
    }

    /**
     * Sort reminders by the following criterion: category id, category title first, alarm, alarm time, type, then name
     *
     * @param remindersToSort
     * @return The given list, sorted in place.
     */
    public static List<CrnReminder> sortRemindersByDefaultOrder( List<CrnReminder> remindersToSort ) {
        Collections.sort( remindersToSort, new Comparator<CrnReminder>() {

                @Override
                public int compare( CrnReminder r1, CrnReminder r2 ) {
                    final int rval;
                    // Resulting order: category id ascending, then the category title first within
                    // its category, alarms before none, earlier alarm first, NOTE before other
                    // types, then by name.
                    if ( r1.equals( r2 ) ) {
                        rval = 0;
                    } else if ( ( r1.getCategory() == r2.getCategory() ) && ( r1.getType() == CrnReminder.Type.DUMMY_CATEGORY ) ) {
                        //Put the category-title on top of the reminders of its category:
                        rval = -1;
                    } else if ( ( r1.getCategory() == r2.getCategory() ) && ( r2.getType() == CrnReminder.Type.DUMMY_CATEGORY ) ) {
                        rval = +1;
                    } else if ( r1.getCategory() != r2.getCategory() ) {
                        // Comparing instead of subtracting keeps the sign right even for extreme
                        // ids such as NO_ID.
                        rval = r1.getCategory() >= r2.getCategory() ? +1 : -1; //Order by category-id!
                    } else if ( r1.hasAlarm() && !r2.hasAlarm() ) {
                        rval = -1;
                    } else if ( !r1.hasAlarm() && r2.hasAlarm() ) {
                        rval = +1;
                    } else if ( r1.getAlarmTime() != r2.getAlarmTime() ) {

                        //Order alarms such that -1 represents oldest alarm first:
                        rval = r1.getAlarmTime() >= r2.getAlarmTime() ? +1 : -1;

                    } else if ( r1.getType() != r2.getType() ) {

                        if ( r2.getType() == CrnReminder.Type.NOTE ) {
                            rval = +1;
                        } else if ( r1.getType() == CrnReminder.Type.NOTE ) {
                            rval = -1;
                        } else {
                            rval = r1.getNameOrPhone().compareTo( r2.getNameOrPhone() );
                        }

                    } else {
                        rval = r1.getNameOrPhone().compareTo( r2.getNameOrPhone() );
                    }
                    return rval;
                }
            } );

        return remindersToSort;
    }

    public static float getPreferredTextSize( int idx ) {
        // 0 gives 14, 2 gives 22, 3 gives 24, and every other index, 1 included, gives 18.
        return idx == 0 ? 14f : ( idx == 2 ? 22f : ( idx == 3 ? 24f : 18f ) );
    }

    public static float getPreferredTextSize( Context ctx ) {
        final int textIdx;
        final Map<String, String> settings = PersistenceController.loadValuesOfSettings( ctx );
        textIdx = Integer.parseInt( settings.get( Settings.TEXT_SIZE ) );
        return getPreferredTextSize( textIdx );
    }

    /**
     * Converts density-independent pixel (dp) to viewport/GL pixels (px).
     *
     * @param ctx
     *            Any Android context.
     * @param dp
     *            Density-independent pixels (100% is 160dpi).
     * @return The equivalent number of GL-pixels of the given density-independent pixels.
     */
    public static int dp2px( Context ctx, float dp ) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel, e.g. 10 dp at density 1.5 gives 15 px.
        return Math.round( dp * scale );
    }

    /**
     * Waits as long as {@link CrnApplication#UPGRADE_LOCK} is locked. This assumes that any kind of upgrade-work is done in a thread claiming this lock!
     */
    public static void waitForUpgraderToFinish() {

        //Poll until the lock is released! Then it is safe to query the DB again!
        while ( CrnApplication.UPGRADE_LOCK.isLocked() ) {
            try {
                Thread.sleep( 50 ); //short cycles
            } catch ( InterruptedException e ) {}
        }
    }

    public static List<CrnReminder> newListWithCriteria( final ArrayList<CrnReminder> originalList, final Category category, final HomeActivity.Filter filter ) {
        final ArrayList<CrnReminder> validReminders = new ArrayList<CrnReminder>();
        for ( CrnReminder r : originalList ) {
            // -2 matches reminders of every category
            if ( ( r.getCategory() == category.getId() ) || ( category.getId() == -2 ) ) {
                // A filter other than these three adds nothing. The original list is never
                // changed; a new list is returned.
                if ( filter == HomeActivity.Filter.ALL ) {
                    validReminders.add( r );
                } else if ( ( filter == HomeActivity.Filter.ONLY_WITH_ALARM ) && r.hasAlarm() ) {
                    validReminders.add( r );
                } else if ( ( filter == HomeActivity.Filter.ONLY_WITH_CONTACT ) && ( r.getType() == CrnReminder.Type.WITH_CONTACT ) ) {
                    validReminders.add( r );
                }
            } // end if-then-else
        } // end for
        return validReminders;
    }

    /**
     * @return The current default Android notification sound.
     */
    public static String getDefaultNotificationSound() {
        Uri uri = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );
        return uri.toString();
    }

    public static boolean isCallDurationGood( final Context ctx, String callNumber ) {
        final boolean isCallDurationGood;
        final String[] projection = new String[] { android.provider.CallLog.Calls.NUMBER, android.provider.CallLog.Calls.DURATION };

        final ContentResolver resolver = ctx.getContentResolver();
        final String orderBy = android.provider.CallLog.Calls.DATE + " ASC";

        // Ascending by date, so moveToLast reaches the newest entry, and only that one call is
        // checked.
        final Cursor cur = resolver.query( android.provider.CallLog.Calls.CONTENT_URI, projection, null, null, orderBy );

        if ( cur.moveToLast() ) {
            final String number = cur.getString( 0 );
            // CallLog durations are in seconds, so MIN_CALL_DURATION means 2 seconds.
            final int duration = cur.getInt( 1 );
            isCallDurationGood = comparePhoneNumbers( number, callNumber ) && ( duration >= MIN_CALL_DURATION ); //Filter only if phone-numbers match and call lasted long enough!
        } else {
            isCallDurationGood = false; //Default!
        } // end if-then-else
        cur.close();
        return isCallDurationGood;
    }
}
