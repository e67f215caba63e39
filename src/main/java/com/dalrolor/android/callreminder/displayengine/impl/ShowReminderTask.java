/*
 * Shows the reminders that are active for a call as a toast that repeats. run loads the settings
 * and the contacts for the number, then the active reminders, and returns at once if there are
 * none. Otherwise it merges the messages and keeps posting the toast to the main thread in a sleep
 * loop. The loop ends when the Session no longer allows a toast or the time limit is used up. For
 * outgoing calls the limit applies from the start; for incoming calls it applies only once the
 * call is answered.
 */
package com.dalrolor.android.callreminder.displayengine.impl;

import android.content.Context;
import android.os.Handler;

import com.dalrolor.android.callreminder.CrnConstants;
import com.dalrolor.android.callreminder.CrnToast;
import com.dalrolor.android.callreminder.CrnUtils;
import com.dalrolor.android.callreminder.log.CrnLog;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.persistence.PhoneBookProxy;
import com.dalrolor.android.callreminder.pojo.Category;
import com.dalrolor.android.callreminder.pojo.CrnContact;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShowReminderTask implements Runnable {

    private static final String TAG = "CrnApplication.ShowReminderTask";

    private final DisplayEngine.CallType callType;
    private final String phoneNo;

    private final Context ctx;

    /**
     * Volatile so that a thread calling getActiveReminders sees the list that run assigns; until
     * then the list is empty.
     */
    private volatile List<CrnReminder> activeReminders = new ArrayList<CrnReminder>();

    private final Session session;
    private Map<String, String> settings;

    public ShowReminderTask(Context ctx, String phoneNo, DisplayEngine.CallType type, Session session) {
        this.ctx = ctx;
        this.phoneNo = phoneNo;
        this.callType = type;
        this.session = session;
    }

    @Override
	public void run() {
        long startTime = System.currentTimeMillis();
        CrnLog.trace(TAG, ".run() Starting to display the toast... ID=" + this);

        settings = PersistenceController.loadValuesOfSettings(ctx);

        List<CrnContact> contacts = PhoneBookProxy.getContactsForNumber(ctx, phoneNo);
        activeReminders = PersistenceController.getActiveReminders(ctx, contacts, phoneNo);

        if (activeReminders.isEmpty()) {
            CrnLog.trace(TAG, ".run() No active reminders found, quiting after " + (System.currentTimeMillis() - startTime) + " ms. ID=" + this);
            return;
        }

        final List<Category> listOfCategories = PersistenceController.getCategories(ctx);

        final String finalMessage = CrnUtils.mergeMessages(activeReminders);
        String category = "";
        // A category label is set only for a single reminder; with several reminders, or with no
        // matching id, it stays empty. The loop has no break, so the last matching category wins.
        if (activeReminders.size() == 1) {
            CrnReminder rem = activeReminders.get(0);
            for (Category ct : listOfCategories) {
                if (rem.getCategory() == ct.getId()) {
                    category = ct.toString();
                }
            }
        }

        long timeFromBegining = 0;
        long durationFromSettings = getUsersPreferredDuration();

        // Integer.MIN_VALUE means no limit, so for incoming calls the time spent ringing is not
        // counted.
        long actualDuration = Integer.MIN_VALUE;
        if (callType == DisplayEngine.CallType.OUTGOING) {
            actualDuration = durationFromSettings;
        }

        // The toast is shown repeatedly, every 3.7 sec, until the session no longer allows it or
        // the configured duration has elapsed. A duration of Integer.MIN_VALUE means no time limit.
        while (session.canDisplayToast() && (actualDuration == Integer.MIN_VALUE || timeFromBegining < actualDuration)) {
            // Time is only added while a limit applies, so for an incoming call the count starts
            // at zero on the first pass after the answer.
            if (this.callType == DisplayEngine.CallType.INCOMING && session.wasAnswered()) {
                // incoming call was answered: from now on the user's duration applies
                actualDuration = durationFromSettings;
            }

            displayToast(finalMessage, category);

            // Time accounting only when a duration limit applies
            if (actualDuration != Integer.MIN_VALUE) {
                // long toast display time plus a 200 msec margin
                int toastDisplayTime = 3500;

                toastDisplayTime += 200;

                // Example with the 10 second setting: passes start at 0, 3700 and 7400 ms, and the
                // total then reaches 11100, which ends the loop after three toasts. With 25
                // seconds, seven toasts are shown.
                timeFromBegining += toastDisplayTime;
            }

            // wait one toast cycle before showing it again
            try {
                Thread.sleep(CrnConstants.MagicNumber.TOAST_LONG_MILLIS);
            } catch (InterruptedException e) {
                // An interrupt ends the display early, and the trace below still runs.
                break;
            }
        }

        CrnLog.trace(TAG, ".run(): Stopping after " + (System.currentTimeMillis() - startTime) + " ms. ID=" + this);
    }

    /**
     * Reads settings, which only run assigns, so run must have loaded it first. A missing or
     * non-numeric display_time makes parseInt throw.
     */
    public int getUsersPreferredDuration() {
        // 0 = no limit, 1 = 10 sec, anything else = 25 sec
        int closeTime = Integer.parseInt(settings.get("display_time"));

        return (closeTime == 0) ? Integer.MIN_VALUE : (closeTime == 1 ? 10000 : 25000);
    }

    private void displayToast(final String finalMessage, final String category) {
        // A fresh Handler and Runnable are built on each call, so theToast is always created anew.
        // post returns at once, and the toast appears later on the main looper's thread.
        Handler mainHandler = new Handler(ctx.getMainLooper());

        Runnable myRunnable = new Runnable() {
            public CrnToast theToast;

            @Override
            public void run() {
                if (theToast == null) {
                    theToast = new CrnToast(ctx, finalMessage, category);
                }

                theToast.show();
            }
        };
        mainHandler.post(myRunnable);
    }

    public List<CrnReminder> getActiveReminders() {
        return activeReminders;
    }
}
