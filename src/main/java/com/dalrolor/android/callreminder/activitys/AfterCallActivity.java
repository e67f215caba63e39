/*
 * Shows a window right after a call that lets the user act on the reminders tied to that call. The
 * incoming intent carries the phone number and a ";"-separated list of reminder ids, and showCall
 * turns these into fields and click handlers. A setting can close the window at once, and another
 * can close it automatically by timer. Each button either changes stored reminders through
 * PersistenceController or hands off to another activity, then finishes the window. A new intent
 * while the window is open cancels the old timer and rebuilds everything for the new call.
 */
package com.dalrolor.android.callreminder.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalrolor.android.callreminder.CrnConstants;
import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.editorscreen.EditorActivity;
import com.dalrolor.android.callreminder.activitys.editorscreen.components.ToastMessage;
import com.dalrolor.android.callreminder.log.CrnLog;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.persistence.PhoneBookProxy;
import com.dalrolor.android.callreminder.pojo.CrnContact;
import com.dalrolor.android.callreminder.pojo.CrnReminder;
import com.dalrolor.android.callreminder.utils.CRConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity, which is shown immediately after the call to give user options
 * what to do with the reminders.
 * 
 * <br/> The tasks which can be done are:
 * <ul>
 *   <li>add new reminder;</li>
 *   <li>remove reminder;</li>
 *   <li>add the reminder notes to the calendar;</li>
 *   <li>add number to users phone book;</li>
 *   <li>send message;</li>
 *   <li>send email;</li>
 *   <li>snooze the reminders;</li>
 * </ul>
 */
public class AfterCallActivity extends Activity {

  private static final String TAG = "CrnApplication.AfterCallActivity";

  /**
   * Number of the call now shown, replaced on each showCall; the click handlers read this field
   * when clicked, so they always use the latest call.
   */
  private String phoneNumber;
  /**
   * Set when a call is shown; read only by CloseTask for its log line.
   */
  private long startingTime;
  /**
   * Null until startTimer first runs; a fresh Timer is made for each call because a cancelled
   * Timer cannot schedule again.
   */
  private Timer scheduler;

  /** {@inheritDoc} */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.aftercall_activity);
    // All setup lives in showCall so that onNewIntent can run the same steps for a later call.
    showCall();
  }

  /**
   * Reads the number and the reminder ids of the current intent and wires the buttons for them.
   */
  private void showCall() {
    startingTime = System.currentTimeMillis();
    // Both extras are strings; the ids are joined by ";". For example "12;x;" splits into "12" and
    // "x" (split drops trailing empties), and only id 12 survives the parse below.
    phoneNumber = getIntent().getExtras().getString("active_phone_number");
    String ids = getIntent().getExtras().getString("active_reminders_ids");
    final String[] allIds = ids.split(";");
    // Holds id-only reminders, with no text or alarm, which is enough for deletion and for the
    // reloads by id.
    final List<CrnReminder> listOfIds = new ArrayList<CrnReminder>();
    for (String i : allIds) {
      try {
        long id = Long.parseLong(i);
        listOfIds.add(new CrnReminder(id));
      } catch (Exception e) {
        // ok
      }
    }
    Map<String, String> settings = PersistenceController.loadValuesOfSettings(this);
    // Settings are stored as strings and parsed here; 0 in the first means the window is not
    // wanted at all.
    final int enabled = Integer.parseInt(settings.get("enable_after_call_window"));
    final int closeTime = Integer.parseInt(settings.get("close_after_call_window"));
    if (enabled == 0) {
      // Finishes before any button is wired, so nothing else in showCall runs for this call.
      finish();
    } else {
      // close the window after ...sec
      if (closeTime != 2) {
        startTimer(closeTime);
      }
      findViewById(R.id.add_reminder).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Stops the pending auto-close so it cannot fire while the editor is being opened.
          cancelTimer();
          Intent theIntent = new Intent(AfterCallActivity.this, EditorActivity.class);
          // for editor, which should be opened, set builder with info about calling person
          CrnReminder.Builder builder = new CrnReminder.Builder();
          List<CrnContact> contacts =
              PhoneBookProxy.getContactsForNumber(AfterCallActivity.this, phoneNumber);
          // With no matching contact the raw number becomes the name; otherwise only the first
          // match is used.
          if (contacts.isEmpty()) {
            builder.setNameOrPhone(phoneNumber);
            builder.setType(CrnReminder.Type.WITH_UNKNOWN_CONTACT);
          } else {
            builder.setNameOrPhone(contacts.get(0).getName());
            builder.setContactId(contacts.get(0).getContactId());
            builder.setType(CrnReminder.Type.WITH_CONTACT);
          }
          theIntent.putExtra("the_reminder", builder.build());
          startActivity(theIntent);
          finish();
        }
      });
      findViewById(R.id.delete_reminder).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // With an empty id list, for example when every id failed to parse, nothing is removed
          // and a failure toast is shown.
          if (!listOfIds.isEmpty()) {
            PersistenceController.removeReminders(AfterCallActivity.this, listOfIds);
            new ToastMessage(AfterCallActivity.this, R.string.title_success, R.string.reminder_deleted)
                .show();
          } else {
            new ToastMessage(AfterCallActivity.this, R.string.title_failed,
                R.string.no_reminders_to_delete).show();
          }
          finish();
        }
      });
      // Contacts are looked up once per shown call and shared by the calendar and add-contact
      // actions.
      final List<CrnContact> matchingContacts = PhoneBookProxy.getContactsForNumber(this, phoneNumber);
      findViewById(R.id.add_to_calendar).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          Calendar cal = Calendar.getInstance();
          Intent intent = new Intent(Intent.ACTION_EDIT);
          intent.setType("vnd.android.cursor.item/event");
          intent.putExtra("beginTime", cal.getTimeInMillis());
          // The event runs one hour from now.
          intent.putExtra("endTime", cal.getTimeInMillis() + CrnConstants.MagicNumber.ONE_HOURS);
          StringBuilder sb = new StringBuilder();
          sb.append("Call Reminder Notes for: ");
          // Names are joined with a trailing space each, so two matches give "Call Reminder Notes
          // for: Ann Bob "; the number is used only when nothing matched.
          for (CrnContact c : matchingContacts) {
            sb.append(c.getName());
            sb.append(" ");
          }
          if (matchingContacts.isEmpty()) {
            sb.append(phoneNumber);
          }
          intent.putExtra("title", sb.toString());
          StringBuilder notes = new StringBuilder();
          // Parses the raw ids again rather than using listOfIds, so a bad id is logged here
          // instead of being skipped silently.
          for (String s : allIds) {
            try {
              CrnReminder rem =
                  PersistenceController.getReminderById(AfterCallActivity.this, Long.parseLong(s));
              if (rem != null) { // already deleted, e.g. by auto-delete
                notes.append(rem.getMsgText());
                notes.append("; ");
              }
            } catch (NumberFormatException e) {
              CrnLog.error(TAG, ".addToCalendar(): Can't parse the id: " + s, e);
            }
          }
          intent.putExtra("description", notes.toString());
          // Catches any Throwable so a device with no calendar handler just logs the failure; the
          // window finishes either way.
          try {
            startActivity(intent);
          } catch (Throwable e) {
            CrnLog.error(TAG, ".addToCalendar(): Can't start calendar activity!");
          }
          finish();
        }
      });
      findViewById(R.id.add_new_contact).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // The create-contact screen opens only when the number has no phone book match;
          // FORCE_CREATE asks for a new contact and not for an existing one.
          if (matchingContacts.isEmpty()) {
            Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", Uri
                .parse("tel:" + phoneNumber));
            intent.putExtra("com.android.contacts.action.FORCE_CREATE", true);
            try {
              startActivity(intent);
            } catch (Throwable e) {
              CrnLog.error(TAG, ".addNewContact(): Can't start contact activity!");
            }
          } else {
            new ToastMessage(AfterCallActivity.this, R.string.title_failed,
                R.string.phone_allready_in_phone_book).show();
          }
          finish();
        }
      });
      findViewById(R.id.email_button).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Reloads at click time, so reminders deleted since the window opened are left out of
          // the mail text.
          List<CrnReminder> fullRem = loadReminderById(listOfIds);
          StringBuilder builder = new StringBuilder();
          for (CrnReminder r : fullRem) {
            builder.append(r.getMsgText());
            builder.append("\n");
          }
          Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
          emailIntent.setType("plain/text");
          emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
          emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, builder.toString());
          startActivity(Intent.createChooser(emailIntent, "Send mail..."));
          finish();
        }
      });
      findViewById(R.id.sms_button).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
          smsIntent.setType("vnd.android-dir/mms-sms");
          smsIntent.putExtra("address", phoneNumber);
          startActivity(smsIntent);
          finish();
        }
      });
      // Loaded once while the call is shown; the snooze handler changes and saves these same
      // objects.
      final List<CrnReminder> fullRem = loadReminderById(listOfIds);
      Button snoozeBtn = (Button) findViewById(R.id.snooze_button);
      if (altLeastOneWithAlarm(fullRem)) {
        snoozeBtn.setVisibility(View.VISIBLE);
        snoozeBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            boolean snoozedAny = false;
            for (CrnReminder r : fullRem) {
              if (r.hasAlarm()) {
                long time = r.getAlarmTime();
                // An alarm already in the past is snoozed from now: an alarm 5 minutes ago becomes
                // now plus SNOOZE_TIME, while a future alarm is pushed back by SNOOZE_TIME.
                if (time < System.currentTimeMillis()) {
                  time = System.currentTimeMillis();
                }
                r.setAlarmTime(time + CRConstants.SNOOZE_TIME);
                PersistenceController.updateReminder(AfterCallActivity.this, r);
                snoozedAny = true;
              }
            }
            if (snoozedAny) {
              new ToastMessage(AfterCallActivity.this, R.string.title_done, R.string.info_snooze)
                  .show();
            } else {
              new ToastMessage(AfterCallActivity.this, R.string.title_failed,
                  R.string.no_reminders_with_alarm).show();
            }
            finish();
          }
        });
      } else {
        // The listener is cleared as well as hidden because a later call may reuse this view after
        // an earlier call set a handler.
        snoozeBtn.setOnClickListener(null);
        snoozeBtn.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Returns on the first reminder with an alarm; an empty list gives false.
   */
  private boolean altLeastOneWithAlarm(List<CrnReminder> fullRem) {
    for (CrnReminder r : fullRem) {
      if (r.hasAlarm()) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Replaces the stored intent so that getIntent in showCall reads the new call's extras.
    setIntent(intent);
    // The window now shows the new call: the earlier call's close timer and handlers are replaced.
    cancelTimer();
    showCall();
  }

  private void cancelTimer() {
    if (scheduler != null) {
      scheduler.cancel();
    }
  }

  private void startTimer(int closeTime) {
    scheduler = new Timer();
    CloseTask task = new CloseTask();
    // The delay is in milliseconds.
    scheduler.schedule(task, closeTime == 0 ? 5 * 1000 : 10 * 1000);
  }

  /**
   * Makes one lookup per id and keeps the order of the input list; ids no longer stored are left
   * out.
   */
  private List<CrnReminder> loadReminderById(final List<CrnReminder> listOfIds) {
    List<CrnReminder> fullRem = new ArrayList<CrnReminder>();
    for (CrnReminder r : listOfIds) {
      // One persistence lookup per id, in list order.
      CrnReminder fr = PersistenceController.getReminderById(AfterCallActivity.this, r.getId());
      if (fr != null) { // already deleted, e.g. by auto-delete
        fullRem.add(fr);
      }
    }
    return fullRem;
  }

  /**
   * Is the timer task object, which closes the window after the scheduled delay.
   */
  private class CloseTask extends TimerTask {

    /** {@inheritDoc} */
    @Override
    public void run() {
      // Runs on the Timer's own thread. The logged value is the time elapsed since the call was shown.
      CrnLog.trace(TAG, "CloseTask.run() Closing window after "
          + (System.currentTimeMillis() - startingTime) + " ms.");
      // Called from the timer's own thread.
      finish();
    }
  }
}
