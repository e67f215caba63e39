package com.dalrolor.android.callreminder;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import com.dalrolor.android.callreminder.exceptions.CrnException;
import com.dalrolor.android.callreminder.log.CrnLog;
import com.dalrolor.android.callreminder.persistence.PersistenceController;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <pre>
 * Starts upgrades and setups the global WakeLock.
 */
public class CrnApplication extends Application {

    // Debugging:
    public static final String TAG = "CrnApplication";

    /** Internal: ONLY used by {@link #acquireWakeLock(Context)} and {@link #releaseWakeLock()} */
    private static PowerManager.WakeLock wakeLock;

    /**
     * <pre>
     * Global Lock:
     * It lets our "Upgrade-Thread" indicate if our DB-Upgrading is done or in progress!
     */
    public static final ReentrantLock UPGRADE_LOCK = new ReentrantLock();

    /**
     * Will do initialization logic and starts the "Upgrade-Thread".
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        // Env is initialised here on the main thread, before the upgrade thread starts, so the
        // first getInstance call fixes the display values.
        super.onCreate();

        Env.getInstance( this ); //Do this: Init Env-Constant!

        //Start a new Thread for doing system intensive DB-Upgrade logic:
        Thread t = new Thread( new Runnable() {

                @Override
                public void run() {
                    //Monitor Time for Thread:
                    final long start = System.nanoTime();

                    // The lock is held for the whole upgrade; waitForUpgraderToFinish polls
                    // isLocked, so readers block until the unlock below.
                    UPGRADE_LOCK.lock(); //When locked we do our work, then unlock!

                    try {

                        //Upgrade Database to new version and if not done before check for imports:
                        PersistenceController.upgradeDbToVersion5( getApplicationContext() );

                    } catch ( CrnException e ) {
                        // A failed upgrade is only logged. It is not retried here, and the thread
                        // still runs on to the timing trace.
                        CrnLog.error( TAG, ".onCreate(): Failed importing old reminders!", e );
                    } finally {
                        // Unlocking in finally releases the lock even when the upgrade throws an
                        // unchecked exception; otherwise waitForUpgraderToFinish would poll
                        // forever.
                        UPGRADE_LOCK.unlock();
                    } //End: try-catch

                    //Output Time for Thread:
                    CrnLog.trace( TAG, ".onCreate(): UpgradeChecker-Thread finished in: "
                            + TimeUnit.NANOSECONDS.toMillis( System.nanoTime() - start )
                            + " ms." );
                }
            },
            "UpgradeChecker-Thread" );
        t.start(); //Finally start Thread.
        // Readers poll isLocked, so they may only start once the thread holds the lock (or is done).
        while ( !UPGRADE_LOCK.isLocked() && t.isAlive() ) {
            Thread.yield();
        }
    }

    /**
     * Acquire a wakeLock from the OS to keep the device awake long enough so we can do our job. Note, don't forget to
     * release it again afterwards. Otherwise we will produce a leak!
     *
     * @param context
     *            Has to be an application-context!
     */
    public static void acquireWakeLock( Context context ) {
        PowerManager pm = (PowerManager) context.getSystemService( Context.POWER_SERVICE );
        // A lock that is still held is kept, so the one releaseWakeLock call frees it.
        if ( wakeLock == null || !wakeLock.isHeld() ) {
            wakeLock = pm.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK, context.getString( R.string.app_name ) );
            wakeLock.acquire();
        }
    }

    /**
     * Release a wakeLock from the OS. Otherwise we will produce a leak!
     */
    public static void releaseWakeLock() {

        //Only release the wakeLock if we actually have one from the OS:
        if ( wakeLock != null && wakeLock.isHeld() ) {
            // The isHeld check matters because releasing a wake lock that is not held throws a
            // RuntimeException.
            wakeLock.release();
        }
    }
}
