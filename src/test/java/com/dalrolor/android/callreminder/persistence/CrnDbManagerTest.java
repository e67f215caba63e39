/*
 * Robolectric tests of CrnDbManager's static calls on the application context, each run after
 * setUp waits for the CrnUtils upgrader. Reminders go in through addBulkReminders, which writes
 * the new ids into the very objects passed, and come back by id, by alarm, in bulk and by caller
 * match. The fixed counts asserted hold only if each test starts with no reminders and just the
 * General category.
 */
package com.dalrolor.android.callreminder.persistence;

import android.app.Application;

import com.dalrolor.android.callreminder.CrnConstants;
import com.dalrolor.android.callreminder.CrnUtils;
import com.dalrolor.android.callreminder.pojo.Category;
import com.dalrolor.android.callreminder.pojo.CrnContact;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The reminder store's contracts its callers rely on. */
@RunWith(RobolectricTestRunner.class)
public class CrnDbManagerTest {

    /**
     * T is a multiple of 60,000, so it starts a minute; the alarm-slot test relies on T+5000 and
     * T+20000 sharing that minute and T+60000 opening the next.
     */
    private static final long T = 1_900_000_020_000L; // a whole minute

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CrnUtils.waitForUpgraderToFinish();
    }

    @Test
    public void insertSetsIdsAndReadsBackFromSeveralThreads() throws Exception {
        CrnReminder a = reminder(CrnReminder.Type.NOTE, CrnReminder.Status.ACTIVE, CrnReminder.NO_ID, "", T);
        // An alarm of -1 keeps b out of getRemindersWithAlarm, which is expected to return only a.
        CrnReminder b = reminder(CrnReminder.Type.WITH_UNKNOWN_CONTACT, CrnReminder.Status.ALWAYS_ACTIVE, CrnReminder.NO_ID, "555", -1);
        CrnDbManager.addBulkReminders(app, new ArrayList<>(Arrays.asList(a, b)));
        assertTrue(a.getId() >= 0 && b.getId() >= 0);
        assertNotEquals(a.getId(), b.getId());
        assertEquals(a, CrnDbManager.getReminderById(app, a.getId()));
        assertEquals(b, CrnDbManager.getReminderById(app, b.getId()));
        // An id that no insert issued gives null, not an exception.
        assertNull(CrnDbManager.getReminderById(app, b.getId() + 100));
        assertEquals(Arrays.asList(a), CrnDbManager.getRemindersWithAlarm(app));

        Thread[] threads = new Thread[3];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new Thread(() -> {
                for (int j = 0; j < 10; j++) {
                    try {
                        CrnDbManager.addBulkReminders(app, new ArrayList<>(Arrays.asList(
                                reminder(CrnReminder.Type.NOTE, CrnReminder.Status.ACTIVE, CrnReminder.NO_ID, "", -1))));
                        CrnDbManager.getAllReminders(app);
                    } catch (Exception e) {
                        // An exception here only ends this thread; the test then fails at the
                        // count below rather than at the throw.
                        throw new RuntimeException(e);
                    }
                }
            });
            threads[i].start();
        }
        for (Thread t : threads) {
            // After 20 s join returns anyway, so a hung thread shows up as a short count.
            t.join(20000);
        }
        // 2 from the first insert plus 3 threads × 10 inserts each.
        assertEquals(32, CrnDbManager.getAllReminders(app).size());
    }

    @Test
    public void categoriesStartWithGeneralAndGetStoreIds() {
        List<Category> categories = CrnDbManager.getUserCategories(app);
        assertEquals(1, categories.size());
        assertEquals(CrnConstants.MagicNumber.CATEGORY_GENERAL, categories.get(0).getId());
        CrnDbManager.addNewCategory(app, new Category("Work"));
        categories = CrnDbManager.getUserCategories(app);
        // A new category is listed after General and prints as its name.
        assertEquals("Work", categories.get(1).toString());
        assertTrue(categories.get(1).getId() >= 0);
        // Removing the listed object, which carries the stored id, brings the list back to one.
        CrnDbManager.removeCategory(app, categories.get(1));
        assertEquals(1, CrnDbManager.getUserCategories(app).size());
    }

    @Test
    public void alarmSlotCheckIgnoresTheReminderItself() throws Exception {
        CrnReminder stored = reminder(CrnReminder.Type.NOTE, CrnReminder.Status.ACTIVE, CrnReminder.NO_ID, "", T + 5000);
        CrnDbManager.addBulkReminders(app, new ArrayList<>(Arrays.asList(stored)));
        // Passing the stored reminder's own id leaves it out of the clash check, so its own minute
        // counts as free.
        assertTrue(CrnDbManager.isAlarmSlotFree(app, stored.getId(), T + 20000));
        // With NO_ID the stored T+5000 alarm blocks the whole minute, so T+20000 is taken.
        assertFalse(CrnDbManager.isAlarmSlotFree(app, CrnReminder.NO_ID, T + 20000));
        // T+60000 is only 55 s after the stored alarm but lies in the next minute, and is expected
        // free.
        assertTrue(CrnDbManager.isAlarmSlotFree(app, CrnReminder.NO_ID, T + 60000));
    }

    @Test
    public void activeRemindersMatchByContactAndByNumber() throws Exception {
        CrnReminder ann = reminder(CrnReminder.Type.WITH_CONTACT, CrnReminder.Status.ACTIVE, 7, "Ann", -1);
        CrnReminder annAlways = reminder(CrnReminder.Type.WITH_CONTACT, CrnReminder.Status.ALWAYS_ACTIVE, 7, "Ann", -1);
        CrnReminder number = reminder(CrnReminder.Type.WITH_UNKNOWN_CONTACT, CrnReminder.Status.ACTIVE, CrnReminder.NO_ID, "0721-000-111", -1);
        // Of these seven rows, the inactive Ann, Bob (contact 8), the number differing in its last
        // digit and the note must not match.
        CrnDbManager.addBulkReminders(app, new ArrayList<>(Arrays.asList(ann, annAlways, number,
                reminder(CrnReminder.Type.WITH_CONTACT, CrnReminder.Status.INACTIVE, 7, "Ann", -1),
                reminder(CrnReminder.Type.WITH_CONTACT, CrnReminder.Status.ACTIVE, 8, "Bob", -1),
                reminder(CrnReminder.Type.WITH_UNKNOWN_CONTACT, CrnReminder.Status.ACTIVE, CrnReminder.NO_ID, "0721000112", -1),
                reminder(CrnReminder.Type.NOTE, CrnReminder.Status.ACTIVE, CrnReminder.NO_ID, "", -1))));

        List<CrnContact> contacts = Arrays.asList(CrnContact.createKnownContact(7, "Ann"));
        // Ann matches by contact id 7 whether ACTIVE or ALWAYS_ACTIVE, the dashed number matches
        // the bare digits, and order follows insertion.
        assertEquals(Arrays.asList(ann, annAlways, number), CrnDbManager.getActiveReminders(app, contacts, "0721000111"));
        // With no contacts only the number match remains.
        assertEquals(Arrays.asList(number), CrnDbManager.getActiveReminders(app, new ArrayList<CrnContact>(), "0721000111"));
        // A null number with no contacts gives an empty list, not an exception.
        assertTrue(CrnDbManager.getActiveReminders(app, new ArrayList<CrnContact>(), null).isEmpty());
    }

    private static CrnReminder reminder(CrnReminder.Type type, CrnReminder.Status status, long contactId, String name, long alarm) {
        return new CrnReminder.Builder().setType(type).setStatus(status).setContactId(contactId).setNameOrPhone(name)
                .setMessage("note " + name).setAlarmTime(alarm).build();
    }
}
