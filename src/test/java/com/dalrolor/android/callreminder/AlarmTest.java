/*
 * Robolectric tests of the whole alarm path. Saving a reminder with an alarm through
 * PersistenceController must schedule it in AlarmManager. Sending that PendingIntent must reach
 * AlarmBroadcastReceiver and start AlarmActivity with the reminder's id. The screen's dismiss,
 * snooze, call and back actions must then update the stored reminder, the schedule, the wake lock,
 * the media player and the toast. fire() drives each ring by hand, and a boot broadcast must
 * re-arm every stored alarm.
 */
package com.dalrolor.android.callreminder;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import com.dalrolor.android.callreminder.activitys.alarmscreen.AlarmActivity;
import com.dalrolor.android.callreminder.activitys.alarmscreen.AlarmNotifier;
import com.dalrolor.android.callreminder.alarm.AlarmBroadcastReceiver;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: alarms fire through the system AlarmManager into the alarm screen; BOOT_COMPLETED re-arms them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Both sounds get media info in setUp, so ShadowMediaPlayer knows them; any other uri would be
     * unknown to it.
     */
    private static final String SOUND = "content://media/internal/audio/media/42";
    private static final String OTHER_SOUND = "content://media/internal/audio/media/43";
    private Application app;
    /**
     * Holds every MediaPlayer created during a test, in creation order. JUnit makes a new instance
     * per test, so the list starts empty each time.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        // Waits for CrnUtils's upgrader before any reminder is saved.
        CrnUtils.waitForUpgraderToFinish();
        // mainNotifier is static and would otherwise carry over from an earlier test; tearDown
        // clears it again.
        ReflectionHelpers.setStaticField(AlarmNotifier.class, "mainNotifier", null);
        for (String sound : Arrays.asList(SOUND, OTHER_SOUND)) {
            // MediaInfo(1000, 0) gives each sound a duration of 1000 ms and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(sound)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every test starts with SOUND as the chosen alarm sound.
        PersistenceController.saveSettingsValues(app, Collections.singletonMap("sound_uri", SOUND));
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(AlarmNotifier.class, "mainNotifier", null);
    }

    @Test
    public void firedAlarmShowsTheReminderAndDismissRemovesTheAlarm() throws Exception {
        // Set one hour ahead so the alarm is still in the future when it is scheduled.
        long at = System.currentTimeMillis() + 3_600_000;
        CrnReminder rem = save("5551234", "Bring the keys", at);
        ScheduledAlarm alarm = onlyAlarm();
        // The scheduled time is exactly the stored time, with no rounding.
        assertEquals(at, alarm.triggerAtTime);

        AlarmActivity screen = fire(alarm, rem.getId());
        assertEquals("Bring the keys", ((TextView) screen.findViewById(R.id.input_box)).getText().toString());
        assertEquals("5551234", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // The ring created one player, playing SOUND, and took a wake lock.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertEquals(DataSource.toDataSource(app, Uri.parse(SOUND)), shadowOf(players.get(0)).getDataSource());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        screen.findViewById(R.id.dismiss).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Dismiss clears the alarm both in the stored reminder and in AlarmManager. The player
        // ends in the END state, meaning it was released.
        assertFalse(PersistenceController.getReminderById(app, rem.getId()).hasAlarm());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertToast(R.string.info_dismiss);
    }

    @Test
    public void snoozeSchedulesTheAlarmTenMinutesLaterAndCallDialsTheContact() throws Exception {
        // FakeProvider gives contact 7 a number, and save() gives WITH_CONTACT reminders contact
        // id 7, so the call button can find that number.
        FakeProvider.contacts().contact(7, "Ann Smith", "5557777");
        CrnReminder rem = save(CrnReminder.Type.WITH_CONTACT, "Ann Smith", "Return the book", System.currentTimeMillis() + 3_600_000);
        AlarmActivity screen = fire(onlyAlarm(), rem.getId());
        assertEquals("Ann Smith", ((TextView) screen.findViewById(R.id.title)).getText().toString());

        // before and after bracket the click because snooze reads the clock itself. The new time
        // must be 600_000 ms, ten minutes, after some instant between them.
        long before = System.currentTimeMillis();
        screen.findViewById(R.id.snooze).performClick();
        long after = System.currentTimeMillis();
        assertTrue(screen.isFinishing());
        assertToast(R.string.info_snooze);
        long stored = PersistenceController.getReminderById(app, rem.getId()).getAlarmTime();
        assertTrue(stored >= before + 600_000 && stored <= after + 600_000);
        ScheduledAlarm snoozed = onlyAlarm();
        // The rescheduled alarm matches the stored time and is again the only one.
        assertEquals(stored, snoozed.triggerAtTime);

        screen = fire(snoozed, rem.getId());
        screen.findViewById(R.id.call).performClick();
        // Call opens the dialer with the contact's number instead of placing the call, and, like
        // dismiss, clears the alarm.
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5557777", dial.getDataString());
        assertFalse(PersistenceController.getReminderById(app, rem.getId()).hasAlarm());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void eachAlarmPlaysTheSoundChosenWhenItRings() throws Exception {
        CrnReminder first = save("5551234", "Bring the keys", System.currentTimeMillis() + 3_600_000);
        fire(onlyAlarm(), first.getId()).findViewById(R.id.dismiss).performClick();
        // The sound changes between the two rings, so the second player shows the sound is read
        // when the alarm rings, not when it is saved.
        PersistenceController.saveSettingsValues(app, Collections.singletonMap("sound_uri", OTHER_SOUND));

        CrnReminder second = save("5554321", "Water the plants", System.currentTimeMillis() + 7_200_000);
        fire(onlyAlarm(), second.getId());
        assertEquals(2, players.size());
        assertEquals(DataSource.toDataSource(app, Uri.parse(OTHER_SOUND)), shadowOf(players.get(1)).getDataSource());
    }

    @Test
    public void backAndASecondAlarmLeaveNoTimerOrWakeLockBehind() throws Exception {
        long at = System.currentTimeMillis() + 3_600_000;
        CrnReminder first = save("5551234", "Bring the keys", at);
        CrnReminder second = save("5554321", "Water the plants", at + 3_600_000);
        List<ScheduledAlarm> both = new ArrayList<>(alarms().getScheduledAlarms());
        // Sorted by trigger time so the earlier alarm is fired with the first reminder's id.
        both.sort(Comparator.comparingLong(a -> a.triggerAtTime));
        AlarmActivity firstScreen = fire(both.get(0), first.getId());
        // Captured now, because after the next fire getLatestWakeLock returns the second screen's
        // lock.
        PowerManager.WakeLock firstLock = ShadowPowerManager.getLatestWakeLock();
        AlarmActivity secondScreen = fire(both.get(1), second.getId());

        // Back counts as a snooze, as the toast shows.
        secondScreen.onBackPressed();
        assertTrue(secondScreen.isFinishing());
        assertToast(R.string.info_snooze);
        Timer timer = ReflectionHelpers.getField(secondScreen, "theTimer");
        // Timer.schedule throws IllegalStateException once the timer is cancelled, which proves
        // that leaving the screen cancelled theTimer.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {}
        }, 60_000));

        // The first screen must release its own lock too, leaving neither lock held.
        firstScreen.findViewById(R.id.dismiss).performClick();
        assertFalse(firstLock.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void alarmForAReminderThatIsGoneOpensNothingLasting() {
        // No reminder saved in this test has the id 4711.
        app.sendBroadcast(new Intent(app, AlarmBroadcastReceiver.class).putExtra(AlarmBroadcastReceiver.REMINDER_ID, 4711L));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The receiver still starts the screen, which must finish at once without holding a wake
        // lock or creating a player.
        AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, started).setup().get();
        assertTrue(screen.isFinishing());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(players.isEmpty());
    }

    @Test
    public void bootSchedulesStoredAlarmsAgainMovingPastOnesToNowThirtySecondsApart() throws Exception {
        long future = System.currentTimeMillis() + 3_600_000;
        // Saved in this order: late1 two hours in the past, coming one hour ahead, late2 one hour
        // in the past.
        CrnReminder late1 = save("111", "first past", System.currentTimeMillis() - 7_200_000);
        CrnReminder coming = save("222", "future", future);
        CrnReminder late2 = save("333", "second past", System.currentTimeMillis() - 3_600_000);
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The list is copied first because cancelling changes the shadow's list.
        for (ScheduledAlarm a : new ArrayList<>(alarms().getScheduledAlarms())) {
            manager.cancel(a.operation); // a reboot forgets every alarm
        }

        // now is read before the broadcast, so the moved times must fall between it and the check
        // below.
        long now = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to 10 s, checking every 50 ms, until three alarms are scheduled.
        for (long end = now + 10_000; alarms().getScheduledAlarms().size() < 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50); // the receiver re-arms on its own thread
        }
        // Idles the main looper again to run anything queued while waiting.
        shadowOf(Looper.getMainLooper()).idle();

        long moved1 = PersistenceController.getReminderById(app, late1.getId()).getAlarmTime();
        long moved2 = PersistenceController.getReminderById(app, late2.getId()).getAlarmTime();
        // Past alarms move to the moment of re-arming and sit 30_000 ms apart, late1 first. For
        // example, if late1 lands at T, late2 lands at T + 30_000, and the future alarm keeps its
        // time.
        assertTrue(moved1 >= now && moved1 <= System.currentTimeMillis());
        assertEquals(moved1 + 30_000, moved2);
        assertEquals(future, PersistenceController.getReminderById(app, coming.getId()).getAlarmTime());
        List<Long> times = new ArrayList<>();
        for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
            times.add(a.triggerAtTime);
        }
        Collections.sort(times);
        // All three alarms are scheduled at exactly their stored times.
        assertEquals(Arrays.asList(moved1, moved2, future), times);
    }

    private void assertToast(int message) {
        // The toast uses a custom view with its text in R.id.message.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals(app.getString(message), text.getText().toString());
    }

    private CrnReminder save(String number, String message, long at) throws Exception {
        // Saves a reminder tied only to a phone number, with no contact id.
        return save(CrnReminder.Type.WITH_UNKNOWN_CONTACT, number, message, at);
    }

    /** Saves as the editor does; a reminder WITH_CONTACT belongs to contact 7. */
    private CrnReminder save(CrnReminder.Type type, String name, String message, long at) throws Exception {
        CrnReminder rem = new CrnReminder.Builder().setType(type).setContactId(type == CrnReminder.Type.WITH_CONTACT ? 7 : CrnReminder.NO_ID).setNameOrPhone(name)
                .setMessage(message).setStatus(CrnReminder.Status.ACTIVE).setAlarmTime(at).build();
        // The test relies on the saved object getting its stored id here, since rem.getId() is
        // read afterwards.
        PersistenceController.addReminders(app, new ArrayList<>(Arrays.asList(rem)));
        return rem;
    }

    private org.robolectric.shadows.ShadowAlarmManager alarms() {
        // Shadow of the app's AlarmManager, used to list and inspect the scheduled alarms.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ScheduledAlarm onlyAlarm() {
        List<ScheduledAlarm> all = alarms().getScheduledAlarms();
        // Fails unless exactly one alarm is scheduled.
        assertEquals(1, all.size());
        return all.get(0);
    }

    private AlarmActivity fire(ScheduledAlarm alarm, long id) throws Exception {
        // Sends the alarm's PendingIntent as AlarmManager would; idling the main looper then runs
        // the receiver.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getLongExtra(AlarmBroadcastReceiver.REMINDER_ID, -1));
        // setup() takes the activity through create, start and resume, as if it had been launched.
        return Robolectric.buildActivity(AlarmActivity.class, started).setup().get();
    }
}
