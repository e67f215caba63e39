/*
 * Runs the reminder editor screen, where a reminder is opened, edited and saved. onCreate builds
 * the layout, wires the done button, then fills the message box and the four editor components
 * from one of three intent shapes: a parcelled reminder, a bare phone number matched against the
 * phone book, or a reminder spread over separate extras. That reminder is kept in
 * reminderFromIntent, and its id later decides whether saving adds new reminders or updates one
 * and adds the others. On the done click the current values are read back into a builder,
 * validated, expanded per attached contact and handed to PersistenceController, with each failure
 * mapped to its own toast.
 */
package com.dalrolor.android.callreminder.activitys.editorscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalrolor.android.callreminder.CrnUtils;
import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.editorscreen.components.ButtonAttachContact;
import com.dalrolor.android.callreminder.activitys.editorscreen.components.ButtonCategory;
import com.dalrolor.android.callreminder.activitys.editorscreen.components.ButtonSetAlarm;
import com.dalrolor.android.callreminder.activitys.editorscreen.components.CheckboxAlwaysActive;
import com.dalrolor.android.callreminder.activitys.editorscreen.components.ToastMessage;
import com.dalrolor.android.callreminder.exceptions.AlarmSlotTaken;
import com.dalrolor.android.callreminder.exceptions.CrnException;
import com.dalrolor.android.callreminder.exceptions.ReminderMessageEmpty;
import com.dalrolor.android.callreminder.log.CrnLog;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.persistence.PhoneBookProxy;
import com.dalrolor.android.callreminder.pojo.CrnContact;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import java.util.List;

/**
 * Implements the functionality for reminder editing.
 */

public class EditorActivity extends Activity {

    /**
     * The message text of the reminder; read back as-is on save, so an empty box reaches
     * builder.validate() unchanged.
     */
    private EditText inputBox;

    private ButtonSetAlarm setAlarmButton;
    private ButtonAttachContact attachContactButton;
    private CheckboxAlwaysActive alwaysActiveButton;
    private ButtonCategory categoryButton;

    private static final String TAG = "CrnApplication.EditorActivity";

    /**
     * Stays null when the intent carries none of the three recognised extras;
     * saveReminderToPersistence treats null and an id of Long.MIN_VALUE the same way, as a brand
     * new reminder.
     */
    private CrnReminder reminderFromIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Must run before any initUiWithReceivedValues call, because that method writes into the
        // views looked up here.
        initUI();
        // Now check if the activity is started because of editing an existing reminder
        // or because of the need to create a new one based on a phone number
        if(getIntent().hasExtra("the_reminder")){
            // the case when we wish to edit an already existing reminder
            initUiWithReceivedValues((CrnReminder)getIntent().getParcelableExtra("the_reminder"));
        }
        else if(getIntent().hasExtra("PHONE_NUMBER")){
            // the case of a new reminder for a phone number, matched against the phone book
            String phoneNumber = getIntent().getStringExtra("PHONE_NUMBER");
            CrnReminder.Builder builder = new CrnReminder.Builder();
            // The phone book is queried directly from the UI thread, and the resulting list
            // decides whether the reminder is tied to a stored contact.
            List<CrnContact> contacts = PhoneBookProxy.getContactsForNumber(this, phoneNumber);
            // With no match the raw number becomes the display name and the type marks the contact
            // as unknown; otherwise only the first match is used, even if several contacts share
            // the number, and no message or alarm is set.
            if(contacts.isEmpty()) {
                builder.setNameOrPhone(phoneNumber);
                builder.setType(CrnReminder.Type.WITH_UNKNOWN_CONTACT);
            }
            else{
                builder.setNameOrPhone(contacts.get(0).getName());
                builder.setContactId(contacts.get(0).getContactId());
                builder.setType(CrnReminder.Type.WITH_CONTACT);
            }
            initUiWithReceivedValues(builder.build());
        }
        else if(getIntent().hasExtra("REMINDER_PHONE_NAME")){
            // the reminder values are passed as separate extras; the reminder keeps the stored id,
            // so saving updates the stored reminder in place
            long idFromNotification = getIntent().getLongExtra("REMINDER_ID",
                                                                        Long.MIN_VALUE);
            CrnReminder.Builder builder = new CrnReminder.Builder();
            builder.setNameOrPhone(getIntent().getStringExtra("REMINDER_PHONE_NAME"));
            builder.setId(idFromNotification);
            builder.setMessage(getIntent().getStringExtra("REMINDER_MSG"));
            builder.setType(CrnReminder.Type.fromString(getIntent().getStringExtra("REMINDER_TYPE")));
            // Missing extras fall back to defaults: category 0, and Long.MIN_VALUE for both alarm
            // time and contact id.
            builder.setCategory(getIntent().getIntExtra("REMINDER_CATEGORY", 0));
            builder.setAlarmTime(getIntent().getLongExtra("REMINDER_ALARM", Long.MIN_VALUE));
            builder.setContactId(getIntent().getLongExtra("REMINDER_CID", Long.MIN_VALUE));
            builder.setStatus(CrnReminder.Status.fromString(getIntent().getStringExtra("REMINDER_AACTIV")));

            initUiWithReceivedValues(builder.build());
        }
    }

    private void initUI(){
        this.setContentView(R.layout.editor_activity);
        // The casts only hold while these layout ids are the custom components; their
        // onFinishInflate has already run inside setContentView, so their inner buttons are in
        // place.
        inputBox = (EditText) this.findViewById(R.id.input_box);
        inputBox.setTextSize(CrnUtils.getPreferredTextSize(this));
        setAlarmButton = (ButtonSetAlarm) this.findViewById(R.id.layer_02);
        alwaysActiveButton = (CheckboxAlwaysActive) this.findViewById(R.id.layer_03);
        categoryButton = (ButtonCategory) findViewById(R.id.layer_04);
        attachContactButton = (ButtonAttachContact) findViewById(R.id.layer_01);
        View button = findViewById(R.id.done_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Saving comes first; finish and the success toast are reached only when no
                    // CrnException is thrown, so on failure the editor stays open with the user's
                    // input and an error toast.
                    saveReminderToPersistence();
                    finish();
                    showSuccessToast();
                } catch (CrnException e) {
                    CrnLog.error(TAG,".doneButtonClicked(): Failed to save reminders! ", e);
                    showErrorToast(e);
                }
            }
        });
    }

    /**
     * Will initialize the UI with the values received by the intent.
     */
    private void initUiWithReceivedValues(CrnReminder reminder){
        // Kept so the save step can tell an edit of a stored reminder, which has a real id, from a
        // new one.
        reminderFromIntent = reminder;
        inputBox.setText(reminderFromIntent.getMsgText());
        attachContactButton.loadValuesFrom(reminderFromIntent);
        setAlarmButton.loadValuesFrom(reminderFromIntent);
        alwaysActiveButton.loadValuesFrom(reminderFromIntent);
        categoryButton.loadValuesFrom(reminderFromIntent);
    }

    /**
     * Shows an error toast matching the kind of the failure.
     */
    private void showErrorToast(CrnException ex) {
        // AlarmSlotTaken and ReminderMessageEmpty get dedicated messages; any other CrnException
        // falls through to the generic save error.
        if (ex instanceof AlarmSlotTaken) {
            new ToastMessage(this, R.string.title_failed, R.string.erro_editor_alarm_slot_taken).show();
        }
        else if(ex instanceof ReminderMessageEmpty){
            new ToastMessage(this, R.string.title_failed, R.string.erro_editor_message_empty).show();
        }
        else {
            new ToastMessage(this, R.string.title_failed, R.string.erro_editor_save).show();       // default
        }
    }

    /**
     * Shows the success toast.
     */
    private void showSuccessToast() {
        new ToastMessage(this, R.string.title_done, R.string.success_editor_save).show();
    }


    /**
     * Commits the changes to persistence.
     */
    private void saveReminderToPersistence() throws CrnException{
        CrnReminder.Builder reminderBuilder = initializeBuilderFromValues();
        // This is the component's own list, not a copy. It may be empty, as when the editor starts
        // with no intent extras and no contact is picked.
        List<CrnContact> assignedContacts = attachContactButton.getFieldValue();
        // Example: an edit started from REMINDER_PHONE_NAME extras with REMINDER_ID 12 goes to the
        // else branch. The same start without REMINDER_ID gives Long.MIN_VALUE and adds instead.
        if(reminderFromIntent == null || reminderFromIntent.getId() == Long.MIN_VALUE) {
            List<CrnReminder> reminders = CrnReminder.assignRemindersToContacts(reminderBuilder, assignedContacts);
            CrnLog.trace(TAG, ".saveReminderToPersistence(): Sending to persistence a list with " + reminders.size() + " reminders!");
            PersistenceController.addReminders(getApplication(), reminders);
        }
        else{
            // The original reminder is passed along with the builder so the first entry can keep
            // the stored id, which updateOneAddOthers then updates while adding the rest.
            List<CrnReminder> reminders = CrnReminder.assignRemindersToContactsIgnoreFirst(reminderFromIntent, reminderBuilder, assignedContacts);
            CrnLog.trace(TAG, ".saveReminderToPersistence(): Sending to persistence a list with " + reminders.size() + " reminders!");
            PersistenceController.updateOneAddOthers(getApplication(), reminders);
        }
    }

    /**
     * Collects the current UI state into a fresh builder. No id, type or contact is set here;
     * those come from the contact list in the assign calls.
     */
    private CrnReminder.Builder initializeBuilderFromValues() throws ReminderMessageEmpty{
        String message = inputBox.getText().toString();
        // Returns -1 when no alarm was ever chosen or loaded, and that -1 is stored as the alarm
        // time unchanged.
        long alarm = setAlarmButton.getFieldValue();
        boolean active = alwaysActiveButton.getFieldValue();
        // This is a category id, not a list position; ButtonCategory translates its index into the
        // id.
        int category = categoryButton.getFieldValue();
        CrnReminder.Builder builder = new CrnReminder.Builder();
        // The checkbox maps to ALWAYS_ACTIVE when ticked and to plain ACTIVE otherwise; no other
        // status can come out of the editor.
        builder.setMessage(message).setAlarmTime(alarm).setStatus(active ?
                                                            CrnReminder.Status.ALWAYS_ACTIVE :
                                                            CrnReminder.Status.ACTIVE)
                                   .setCategory(category);
        // The only call here that can raise ReminderMessageEmpty, which aborts the save before
        // anything reaches persistence.
        builder.validate();
        return builder;
    }

    public enum StartingPoint{

        /* From where was the editor activity started? There are 3 possible cases:
            1. From home
            2. From the after call window
            3. From the call log
         */
        HOME, AFTER_CALL_WINDOW, CALL_LOG;

        /**
         * Compares against the constant names, since toString is not overridden. "CALL_LOG" gives
         * CALL_LOG, but null, "call_log" or any unknown text gives HOME.
         */
        public static StartingPoint fromString(String string){
            if(AFTER_CALL_WINDOW.toString().equals(string)) return AFTER_CALL_WINDOW;
            else if(CALL_LOG.toString().equals(string)) return CALL_LOG;
            else return HOME; // this is for the default value
        }
    }
}
