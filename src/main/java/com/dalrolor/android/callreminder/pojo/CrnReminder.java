/*
 * Holds one reminder: its message, target contact id or phone, optional alarm time, status, type
 * and category. It is Parcelable so it can travel between Android components. Instances are made
 * through the nested Builder, or restored from a Parcel through CREATOR. The static assign methods
 * turn one builder and a contact list into one reminder per contact, or a single note when the
 * list is empty. NO_ALARM and NO_ID are both Long.MIN_VALUE and mean "none"; any non-negative
 * alarm time counts as a set alarm. compareTo orders by type only, with notes first.
 */
package com.dalrolor.android.callreminder.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrolor.android.callreminder.CrnConstants;
import com.dalrolor.android.callreminder.exceptions.AlarmSlotTaken;
import com.dalrolor.android.callreminder.exceptions.ReminderMessageEmpty;

import java.util.ArrayList;
import java.util.List;

public class CrnReminder implements Parcelable, Comparable<CrnReminder> {

    /**
     * Negative, so hasAlarm, which tests alarmTime >= 0, is false for it.
     */
    public static final long NO_ALARM = Long.MIN_VALUE;
    /**
     * Same value as NO_ALARM. CrnContact also uses it to mark unknown contacts.
     */
    public static final long NO_ID = Long.MIN_VALUE;

    private String msgText;
    private long contactId;
    private String nameOrPhone;
    private long alarmTime;
    private boolean selected;
    private Status status;
    private Type type;
    /**
     * Identifier of the reminder, NO_ID if it has none.
     */
    private long id;
    /**
     * The Builder defaults this to CrnConstants.MagicNumber.CATEGORY_GENERAL. The widget compares
     * it with the id of the selected category.
     */
    private int category;

    /**
     * Creates a reminder holding only the given id.
     *
     * @param id the reminder id
     */
    public CrnReminder(long id) {
        // All other fields keep Java defaults: null strings, null status and type, and alarmTime
        // 0, which hasAlarm reports as a set alarm.
        this.id = id;
    }

    /**
     * Passes null, so no reminder id is copied onto the results.
     */
    public static List<CrnReminder> assignRemindersToContacts(CrnReminder.Builder builder,
                                                              List<CrnContact> contacts) throws AlarmSlotTaken {
        return assignRemindersToContactsIgnoreFirst(null, builder, contacts);
    }

    /**
     * Reuses one builder for every contact. Each result inherits the builder's message, alarm,
     * status, category and id, while type, contact id and name or phone are overwritten per
     * contact. The builder stays mutated with the last contact's values. If reminderFromIntent is
     * non-null, the first result takes its id.
     */
    public static List<CrnReminder> assignRemindersToContactsIgnoreFirst(CrnReminder reminderFromIntent, CrnReminder.Builder builder,
                                                                         List<CrnContact> contacts) throws AlarmSlotTaken {
        List<CrnReminder> finalReminders = new ArrayList<>();

        boolean first = true;
        for (CrnContact c : contacts) {
            // Sets the status to the value the builder already holds, so the status is unchanged.
            builder.setStatus(builder.getStatus())
                    .setType(c.isKnownContact() ? Type.WITH_CONTACT : Type.WITH_UNKNOWN_CONTACT)
                    .setContactId(c.getContactId())
                    .setNameOrPhone(c.getName());

            finalReminders.add(builder.build());

            // The first flag makes sure only index 0 receives the intent's id; later reminders
            // keep the builder's id.
            if (first && reminderFromIntent != null) {
                finalReminders.get(0).id = reminderFromIntent.id;
                first = false;
            }

            // With an alarm and more than one contact, this throws right after the first reminder
            // is built. The partial list is then lost with the exception. Example: alarm set and 2
            // contacts gives one build, then AlarmSlotTaken.
            if (builder.alarmTime != CrnReminder.NO_ALARM &&
                    contacts.size() > 1) {
                throw new AlarmSlotTaken("Builder contains an alarm but there's more than 1 contact to which we need to assign the reminder!");
            }
        }

        //must register one anyway, since might be a note
        if (contacts.isEmpty()) {
            // With no contacts, one reminder is still produced, as a NOTE with its status forced
            // to ACTIVE.
            builder.setType(Type.NOTE).setStatus(CrnReminder.Status.ACTIVE);
            finalReminders.add(builder.build());

            // first is still true here because the loop never ran.
            if (first && reminderFromIntent != null) {
                finalReminders.get(0).id = reminderFromIntent.id;
            }
        }
        return finalReminders;
    }

    /**
     * Copies every builder field. For an INACTIVE status, the check below then replaces any
     * non-negative alarm with NO_ALARM.
     */
    private CrnReminder(Builder builder) {
        this.id = builder.id;
        this.msgText = builder.msgText;
        this.contactId = builder.contactId;
        this.nameOrPhone = builder.nameOrPhone;
        this.alarmTime = builder.alarmTime;
        this.selected = builder.selected;
        this.status = builder.status;
        this.type = builder.type;
        if (this.alarmTime >= 0 &&
                this.status == Status.INACTIVE) { // an inactive reminder
            this.alarmTime = NO_ALARM;            //  keeps no alarm
        }
        this.category = builder.category;
    }

    public Status getStatus() {
        return status;
    }

    public String getMsgText() {
        return msgText;
    }

    public long getContactId() {
        return contactId;
    }

    public String getNameOrPhone() {
        return nameOrPhone;
    }

    public long getAlarmTime() {
        return this.alarmTime;
    }


    public boolean isSelected() {
        return selected;
    }

    /**
     * NO_ALARM is Long.MIN_VALUE, so a cleared alarm reads as false. Zero counts as an alarm.
     */
    public boolean hasAlarm() {
        return this.alarmTime >= 0;
    }

    public Type getType() {
        return type;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcelOut, int flags) {
        // The write order here must match the read order in the Parcel constructor field by field;
        // changing one requires changing the other.
        parcelOut.writeLong(id);
        parcelOut.writeString(msgText);
        parcelOut.writeLong(contactId);
        parcelOut.writeString(nameOrPhone);
        parcelOut.writeLong(alarmTime);
        // The boolean is written as a one-element array and read back into a one-element array.
        parcelOut.writeBooleanArray(new boolean[]{selected});
        // The enums go through writeValue, and are read back with readValue using the enum's class
        // loader.
        parcelOut.writeValue(status);
        parcelOut.writeValue(type);
        parcelOut.writeInt(category);
    }

    /**
     * Reads in exactly the order writeToParcel wrote.
     */
    private CrnReminder(Parcel input) {
        id = input.readLong();
        msgText = input.readString();
        contactId = input.readLong();
        nameOrPhone = input.readString();
        alarmTime = input.readLong();
        boolean[] tmp = new boolean[1];
        input.readBooleanArray(tmp);
        selected = tmp[0];
        status = (Status) input.readValue(Status.class.getClassLoader());
        type = (Type) input.readValue(Type.class.getClassLoader());
        category = input.readInt();
    }

    public static final Parcelable.Creator<CrnReminder> CREATOR = new Parcelable.Creator<CrnReminder>() {
        @Override
        public CrnReminder createFromParcel(Parcel source) {
            return new CrnReminder(source);
        }

        @Override
        public CrnReminder[] newArray(int size) {
            return new CrnReminder[size];
        }
    };

    @Override
    public String toString() {
        return "CrnReminder{" +
                "msgText='" + msgText + '\'' +
                ", contactId=" + contactId +
                ", nameOrPhone='" + nameOrPhone + '\'' +
                ", alarmTime=" + alarmTime +
                ", selected=" + selected +
                ", status=" + status +
                ", type=" + type +
                ", id=" + id +
                ", category=" + category +
                '}';
    }

    public long getId() {
        return this.id;
    }

    /**
     * Hashes the decimal text of the id, for example "42" for id 42, to turn the long id into an
     * int.
     */
    public int getIdAsHash() {
        return (id + "").hashCode() ;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setNameOrPhone(String name) {
        this.nameOrPhone = name;
    }

    /**
     * Clears the alarm together with the status, matching what the constructor does for inactive
     * reminders.
     */
    public void deactivate() {
        this.status = Status.INACTIVE;
        this.alarmTime = CrnReminder.NO_ALARM;
    }

    /**
     * Stores the value as given. Unlike Builder.setAlarmTime, 0 or a negative value is not turned
     * into NO_ALARM here.
     */
    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public enum Status {
        ACTIVE,
        INACTIVE,
        ALWAYS_ACTIVE;

        /**
         * Any string that is not the name of ACTIVE or INACTIVE, null included, maps to
         * ALWAYS_ACTIVE.
         */
        public static Status fromString(String status) {
            return ACTIVE.toString().equals(status) ? ACTIVE :
                    INACTIVE.toString().equals(status) ? INACTIVE : ALWAYS_ACTIVE;
        }
    }

    public enum Type {
        WITH_CONTACT,
        WITH_UNKNOWN_CONTACT,
        NOTE,

        DUMMY_CATEGORY;

        /**
         * Anything else, including "NOTE", "DUMMY_CATEGORY" and null, maps to NOTE, so
         * DUMMY_CATEGORY is never returned.
         */
        public static Type fromString(String type) {
            return WITH_CONTACT.toString().equals(type) ? WITH_CONTACT :
                    WITH_UNKNOWN_CONTACT.toString().equals(type) ? WITH_UNKNOWN_CONTACT : NOTE;
        }
    }

    /**
     * Builder for reminders.
     */
    public static final class Builder {
        /**
         * Defaults: no id, empty message, no contact, no alarm, INACTIVE status and NOTE type.
         */
        private long id = CrnReminder.NO_ID;
        private String msgText = "";
        private long contactId = CrnReminder.NO_ID;
        private String nameOrPhone = "";
        private long alarmTime = CrnReminder.NO_ALARM;
        private boolean selected = false;
        /**
         * Because INACTIVE is the default, build drops any alarm unless a caller sets another
         * status.
         */
        private Status status = Status.INACTIVE;
        private Type type = Type.NOTE;
        private int category = CrnConstants.MagicNumber.CATEGORY_GENERAL;

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setMessage(String msg) {
            this.msgText = msg;
            return this;
        }

        public Builder setContactId(long contactId) {
            this.contactId = contactId;
            return this;
        }

        public Builder setNameOrPhone(String name) {
            this.nameOrPhone = name;
            return this;
        }

        public Builder setAlarmTime(long time) {
            // Only positive times are kept. For example 0 or -5 becomes NO_ALARM, which hasAlarm
            // treats as no alarm.
            if (time > 0) {
                this.alarmTime = time;
            } else {
                this.alarmTime = CrnReminder.NO_ALARM;
            }
            return this;
        }

        public Builder setStatus(Status status) {
            this.status = status;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setCategory(int category) {
            this.category = category;
            return this;
        }

        public CrnReminder build() {
            return new CrnReminder(this);
        }

        /**
         * build does not call this, so callers must call it themselves to reject a null or empty
         * message.
         */
        public void validate() throws ReminderMessageEmpty {
            if (msgText == null || msgText.isEmpty()) {
                throw new ReminderMessageEmpty("Reminder message is empty!");
            }
        }

        public Status getStatus() {
            return status;
        }
    }

    /**
     * Gives only ACTIVE or INACTIVE, never ALWAYS_ACTIVE. Unlike deactivate, it leaves alarmTime
     * as it is.
     */
    public void setStatus(boolean active) {
        if (!active) {
            this.status = Status.INACTIVE;
        } else {
            this.status = Status.ACTIVE;
        }
    }

    @Override
    public int compareTo(CrnReminder another) {
        /**
         * Orders reminders by type only: equal types compare as 0,
         * NOTE comes first, the other types follow in declaration order.
         */

        int result = 1;

        // Trace: NOTE vs WITH_CONTACT gives -1. WITH_CONTACT vs NOTE keeps the initial 1.
        // WITH_CONTACT (ordinal 0) vs WITH_UNKNOWN_CONTACT (ordinal 1) gives -1.
        if (another.getType() == type)
            result = 0;
        else if (another.getType() != Type.NOTE) {
            if (type == Type.NOTE) {
                result = -1;
            } else { //different types, WITH_CONTACT / WITH_UNKNOWN_CONTACT
                if (this.type.ordinal() > another.type.ordinal()) {
                    result = 1;
                } else {
                    result = -1;
                }
            }
        }

        return result;

    }

    @Override
    public boolean equals(Object o) {
        // Compares id, contact id, name or phone, message, status, alarm time and type; selection
        // and category are ignored. The argument's nameOrPhone and msgText must not be null.
        if (o instanceof CrnReminder){
            CrnReminder r2 = (CrnReminder)o;
            if (r2.id == this.id &&
                r2.contactId == this.contactId &&
                r2.nameOrPhone.equals(this.nameOrPhone) &&
                r2.msgText.equals(this.msgText)&&
                r2.status == this.status &&
                r2.alarmTime == this.alarmTime &&
                r2.type == this.type )return true;
        }
        return false;
    }

    public int getCategory() {
        return category;
    }
}
