package com.dalrolor.android.callreminder.persistence;

import android.content.Context;
import android.content.Intent;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.exceptions.AlarmSlotTaken;
import com.dalrolor.android.callreminder.exceptions.CrnException;
import com.dalrolor.android.callreminder.pojo.Category;
import com.dalrolor.android.callreminder.pojo.CrnContact;
import com.dalrolor.android.callreminder.pojo.CrnReminder;
import com.dalrolor.android.callreminder.widget.CrnWidgetProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Responsible for all data retrieval tasks for this app.
 *
 */
public final class PersistenceController {

    /**
     * Order matters. Validation can throw before anything is written, alarms start only after the
     * insert succeeds, and the widget is refreshed last.
     */
    public static void addReminders(Context ctx, List<CrnReminder> reminders) throws CrnException {
        validate(ctx, reminders);

        CrnDbManager.addBulkReminders(ctx, reminders);

        // if the statement above did not fail it means the data was saved in the DB successfully
        startAlarms(ctx, reminders);

        // lastly update the widget if there was one
        ctx.sendBroadcast(new Intent(ctx, CrnWidgetProvider.class));
    }

    /**
     * Updates the reminders that already have an id and adds the others.
     *
     * @param ctx Context for application
     * @throws CrnException Thrown in case of error
     */
    public static void updateOneAddOthers(Context ctx, List<CrnReminder> reminders) throws CrnException {
        // NO_ID marks a reminder that was never saved. All others are updated in place
        // through updateReminder, which also cancels an alarm the edit removed.
        validate(ctx, reminders);

        List<CrnReminder> toAdd = new ArrayList<CrnReminder>();
        List<CrnReminder> toUpdate = new ArrayList<CrnReminder>();

        for (CrnReminder r : reminders) {
            if (r.getId() != CrnReminder.NO_ID) {
                toUpdate.add(r);
            } else {
                toAdd.add(r);
            }
        }

        for (CrnReminder r : toUpdate) {
            updateReminder(ctx, r);
        }

        CrnDbManager.addBulkReminders(ctx, toAdd);

        // Alarms are started for the whole list. Reminders whose id is still negative are skipped
        // by startAlarms.
        startAlarms(ctx, reminders);

        // lastly update the widget if there was one
        ctx.sendBroadcast(new Intent(ctx, CrnWidgetProvider.class));
    }

    /**
     * Each reminder that has an alarm is checked against the database. Reminders without an alarm,
     * and an empty list, always pass.
     */
    private static void validate(Context ctx, List<CrnReminder> reminders) throws CrnException {
        // make sure no two reminders share the same alarm slot
        for (CrnReminder rem : reminders) {
            if (rem.hasAlarm() && !isAlarmSlotFree(ctx, rem)) {
                throw new AlarmSlotTaken("More than one reminder on the same alarm slot!");
            }
        }
    }

    /**
     * The id >= 0 check keeps unsaved reminders (id Long.MIN_VALUE) from getting an alarm.
     */
    private static void startAlarms(Context ctx, List<CrnReminder> reminders) {
        for (CrnReminder r : reminders) {
            if (r.hasAlarm() && r.getId() >= 0) {
                AlarmManagerProxy.createOrUpdate(ctx, r);
            }
        }
    }

    private static void stopAlarms(Context ctx, List<CrnReminder> reminders) {
        for (CrnReminder r : reminders) {
            if (r.hasAlarm()) {
                AlarmManagerProxy.cancel(ctx, r);
            }
        }
    }

    public static void removeReminder(Context ctx, CrnReminder reminder) {
        List<CrnReminder> list = new ArrayList<CrnReminder>(1);
        list.add(reminder);
        removeReminders(ctx, list);

        // lastly update the widget if there was one
        ctx.sendBroadcast(new Intent(ctx, CrnWidgetProvider.class));
    }

    /**
     * The database rows are removed first, then any alarms are cancelled.
     */
    public static void removeReminders(Context ctx, List<CrnReminder> reminders) {
        CrnDbManager.removeReminder(ctx, reminders);

        stopAlarms(ctx, reminders);

        // lastly update the widget if there was one
        ctx.sendBroadcast(new Intent(ctx, CrnWidgetProvider.class));
    }

    // updates reminder as well as the alarm if exists
    public static void updateReminder(Context ctx, CrnReminder rem) {
        // The alarm is changed only when the database update succeeds. The widget is refreshed
        // either way.
        boolean result = CrnDbManager.updateReminder(ctx, rem);

        if (result) {
            if (rem.hasAlarm()) {
                AlarmManagerProxy.createOrUpdate(ctx, rem);
            } else {
                // The reminder no longer has an alarm, so any alarm still scheduled for it is
                // cancelled.
                AlarmManagerProxy.cancel(ctx, rem);
            }
        }

        // lastly update the widget if there was one
        ctx.sendBroadcast(new Intent(ctx, CrnWidgetProvider.class));
    }

    /**
     * Returns a list of all CrnReminders stored in the DB.
     *
     * @param ctx Context for App so data can be retreived
     * @return List of CrnReminders
     */
    public static List<CrnReminder> getAllReminders(Context ctx) {
        return CrnDbManager.getAllReminders(ctx);
    }

    public static boolean isAlarmSlotFree(Context ctx, CrnReminder rem) {
        return CrnDbManager.isAlarmSlotFree(ctx, rem.getId(), rem.getAlarmTime());
    }

    public static List<CrnReminder> getRemindersWithAlarm(Context context) {
        return CrnDbManager.getRemindersWithAlarm(context);
    }

    public static void createOrUpdateAlarm(Context ctx, CrnReminder reminder) {
        AlarmManagerProxy.createOrUpdate(ctx, reminder);
    }

    public static List<CrnReminder> getActiveReminders(Context ctx, List<CrnContact> contacts,
                                                       String phoneNumber) {
        return CrnDbManager.getActiveReminders(ctx, contacts, phoneNumber);
    }

    /**
     * ALWAYS_ACTIVE reminders are left unchanged. Every other reminder is saved separately, which
     * sends one widget broadcast per reminder.
     */
    public static void deactivate(Context ctx, List<CrnReminder> activeReminders) {
        for (CrnReminder rem : activeReminders) {
            if (rem.getStatus() != CrnReminder.Status.ALWAYS_ACTIVE) {
                rem.deactivate();
                updateReminder(ctx, rem);
            }
        }
    }

    /**
     * The flag defaults to true, so the import runs when the flag was never stored. It is cleared
     * only after the import and its alarms finish. If the import throws, the flag stays true and
     * the import runs again on the next call.
     */
    public static void upgradeDbToVersion5(Context ctx) throws CrnException {
        boolean needImporting = SettingsManager.getBoolean(ctx, "need_import_from_v4", true);

        if (needImporting) {
            List<CrnReminder> reminders = CrnDbManager.importOldReminders(ctx);
            startAlarms(ctx, reminders);

            SettingsManager.put(ctx, "need_import_from_v4", false);
        }
    }

    public static Map<String, String> loadValuesOfSettings(Context ctx) {
        return SettingsManager.getValues(ctx);
    }

    public static boolean saveSettingsValues(Context ctx, Map<String, String> settingsHolder) {
        return SettingsManager.saveValues(ctx, settingsHolder);
    }

    public static List<Category> getCategories(Context ctx) {
        return CrnDbManager.getUserCategories(ctx);
    }

    public static List<Category> getCategoriesWithAllCategory(Context ctx) {
        List<Category> result = CrnDbManager.getUserCategories(ctx);

        // Id -2 marks the "all" entry. It is only added to the returned list and never written to
        // the database here.
        Category categoryAll = new Category(-2, ctx.getString(R.string.all));
        result.add(0, categoryAll);

        return result;
    }

    public static boolean isEulaAccepted(Context ctx) {
        return SettingsManager.getBoolean(ctx, "is_eula_accepted", false);
    }

    public static void setEulaAsAccepted(Context ctx) {
        SettingsManager.put(ctx, "is_eula_accepted", true);
    }

    public static void addNewCategory(Context ctx, Category ct) {
        CrnDbManager.addNewCategory(ctx, ct);
    }

    /**
     * A setting that was never stored counts as disabled.
     */
    public static boolean isSettingEnabled(Context ctx, String setting) {
        return SettingsManager.getBoolean(ctx, setting, false);
    }

    public static void removeCategory(Context ctx, Category ct) {
        CrnDbManager.removeCategory(ctx, ct);

        // lastly update the widget if there was one
        ctx.sendBroadcast(new Intent(ctx, CrnWidgetProvider.class));
    }

    public static CrnReminder getReminderById(Context ctx, long remId) {
        return CrnDbManager.getReminderById(ctx, remId);
    }

    /**
     * A key that was never stored means the help message has not been shown yet.
     */
    public static boolean shouldDisplayHelpMessage(Context ctx, String key) {
        return SettingsManager.getBoolean(ctx, key, true);
    }

    public static void setHelpMessageAsDisplayed(Context ctx, String key) {
        SettingsManager.put(ctx, key, false);
    }

    /**
     * Filters in memory: every status except INACTIVE, ALWAYS_ACTIVE included, counts as active.
     */
    public static List<CrnReminder> getAllActiveReminders(Context ctx) {
        List<CrnReminder> allActive = new ArrayList<CrnReminder>();

        List<CrnReminder> all = getAllReminders(ctx);
        for (CrnReminder r : all) {
            if (r.getStatus() != CrnReminder.Status.INACTIVE) {
                allActive.add(r);
            }
        }

        return allActive;
    }
}
