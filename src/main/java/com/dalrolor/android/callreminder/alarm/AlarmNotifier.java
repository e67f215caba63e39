package com.dalrolor.android.callreminder.alarm;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.dalrolor.android.callreminder.utils.CRLog;

/**
 * Perform sound and vibration notification for the alarm
 */
public class AlarmNotifier implements MediaPlayer.OnErrorListener {

    /**
     * log tag
     */
    private static final String TAG = "AlarmNotifier";

    /**
     * vibration time
     */
    private static final int VIBRATE_TIME = 10000;

    /**
     * main notifier object
     */
    private static AlarmNotifier mainNotifier = null;

    /**
     * activity context
     */
    private Context context = null;

    /**
     * audio player object
     */
    private MediaPlayer audioPlayer = null;

    /**
     * audio manager object
     */
    private AudioManager audioManager = null;

    /**
     * vibration object
     */
    private Vibrator vibratManager;

    /**
     * default melody uri
     */
    private Uri defaultMelody;

    /**
     * Constructor is private so it can not be instantiated
     */
    private AlarmNotifier(Context aContext) {
        context = aContext;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        vibratManager = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // find the default melody uri
        defaultMelody = findDefaultMelody();
    }

    /**
     * Create single instance of the class
     *
     * @param aContext activity context
     * @return AlarmNotifier object instance
     */
    public static AlarmNotifier getInstance(Context aContext) {
        // Returns null for a null context. Otherwise every call returns one shared instance built
        // from the first non-null context, and later contexts are ignored.
        AlarmNotifier notifier = null;
        if (aContext != null) {
            // if main notifier is not instantiated, make it
            if (mainNotifier == null) {
                mainNotifier = new AlarmNotifier(aContext);
            }
            notifier = mainNotifier;
        }
        return notifier;
    }

    /**
     * Start notification for alarm
     */
    public void startNotification() {
        // stop the old playing audio
        stopNotification();

        // create the audio player
        if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
            // Reached only when the alarm stream volume is above zero, so a muted stream gets
            // vibration only. Any failure here is logged, and vibration still starts.
            try {
                // create new audio player
                audioPlayer = new MediaPlayer();
                audioPlayer.setDataSource(context, defaultMelody);
                // Playing on the alarm stream makes the sound follow the alarm volume checked
                // above. The melody loops until stopNotification.
                audioPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                audioPlayer.setLooping(true);
                audioPlayer.setOnErrorListener(this);
                audioPlayer.prepare();
                audioPlayer.start();
            } catch (Exception e) {
                CRLog.e(TAG, "Faild to create player! OE=" + e);
            }
        }

        // start vibration
        if (vibratManager != null) {
            // Vibrates once for 10000 ms (10 seconds). It does not repeat, even though the sound
            // loops.
            vibratManager.vibrate(VIBRATE_TIME);
        }
    }

    /**
     * Stop notification for alarm
     */
    public void stopNotification() {
        // Also called at the start of startNotification, so a new alarm never overlaps the
        // previous sound. Nulling the field makes repeated stops harmless.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }

        // stop vibrator
        if (vibratManager != null) {
            vibratManager.cancel();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        CRLog.e(TAG, "Something went wrong ");
        if (audioPlayer != null) {
            audioPlayer.release();
        }

        // Returning true marks the error as handled, so MediaPlayer does not go on to call an
        // OnCompletionListener.
        return true;
    }

    /**
     * Find the default melody to use for the alarm
     *
     * @return default melody to use
     */
    private Uri findDefaultMelody() {
        // Falls back from alarm to notification to ringtone. The ringtone lookup can still give
        // null.
        Uri melodyUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

        if (melodyUri == null) {
            melodyUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (melodyUri == null) {
                melodyUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                CRLog.i(TAG, ".findDefaultMelody() # Using RINGTONE melody!");
            } else {
                CRLog.i(TAG, ".findDefaultMelody() # Using NOTIFICATION melody!");
            }
        } else {
            CRLog.i(TAG, ".findDefaultMelody() # Using ALARM melody!");
        }

        return melodyUri;
    }
}
