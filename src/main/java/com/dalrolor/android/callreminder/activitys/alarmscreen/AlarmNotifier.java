package com.dalrolor.android.callreminder.activitys.alarmscreen;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.dalrolor.android.callreminder.CrnApplication;
import com.dalrolor.android.callreminder.log.CrnLog;
import com.dalrolor.android.callreminder.persistence.PersistenceController;

import java.util.Map;

/**
 * Process-wide singleton. The sound is read from "sound_uri" each time an alarm starts.
 */
public class AlarmNotifier implements MediaPlayer.OnErrorListener {

	private static final String TAG = "CrnApplication.AlarmNotifier";
	/**
	 * Keeps the context of the first caller for as long as the process lives.
	 */
	private static AlarmNotifier mainNotifier = null;
	
	private Context context = null;

	private MediaPlayer audioPlayer = null;
	private AudioManager audioManager = null;

	private Vibrator vibratManager;

	int dot = 200;      // Length of a Morse Code "dot" in milliseconds
	int dash = 500;     // Length of a Morse Code "dash" in milliseconds
	int short_gap = 200;    // Length of Gap Between dots/dashes
	int medium_gap = 500;   // Length of Gap Between Letters
	int long_gap = 1000;    // Length of Gap Between Words

	// SOS vibration pattern in Morse code
	long [] pattern = {
	    0,  // start immediately
	    dot, short_gap, dot, short_gap, dot,    // 1st Code For "S"
	    medium_gap,     // Gap Between Letters
	    dash, short_gap, dash, short_gap, dash, // 2nd Letter "O"
	    medium_gap,     // Gap Between Letters
	    dot, short_gap, dot, short_gap , dot,   // 3rd Letter "S"
	    long_gap        // Long Gap at end
	};

	
	private AlarmNotifier(Context aContext){
		
		this.context = aContext;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		vibratManager = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Get the singleton instance
	 * @param aContext
	 * @return the main object or null if the param is null!
	 */
	public static AlarmNotifier getInstance(Context aContext){
		// Returns null for a null context, so callers must pass a non-null one.
		AlarmNotifier notifier = null;
		if(aContext != null){
			if(mainNotifier == null){
				mainNotifier = new AlarmNotifier(aContext);
			}
			notifier = mainNotifier;
		}
		return notifier;
	}
	
	public void startNotification() {
		//first let's stop any previous notification
		stopNotification();
		
		// Acquired after stopNotification, so the release inside that call cannot drop this new
		// lock.
		CrnApplication.acquireWakeLock(context);
		Uri theSound = findAlarmSound(context);
		CrnLog.trace(TAG, ".startNotification(): Sound that will be used for alarm is " + theSound);
		
		/* playing sound */
		if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
			// Plays only when the notification stream volume is non-zero; when muted, no player is
			// created and only the wake lock is taken.
			try {
				audioPlayer = new MediaPlayer();
				audioPlayer.setDataSource(context, theSound);
				// The stream type has to be set before prepare() to take effect.
				audioPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				// Loops until stopNotification; AlarmActivity's timer ends it after 30 s.
				audioPlayer.setLooping(true);
				audioPlayer.setOnErrorListener(this);
				audioPlayer.prepare();
				audioPlayer.start();

			} catch (Exception e) {
				// On failure the wake lock stays held until stopNotification is called.
				CrnLog.error(TAG, "Faild to create player! OE="
						+ e);
			}
		}
	}

	public void stopNotification() {
		/* stop playing */
		if (audioPlayer != null) {
			audioPlayer.release();
			// Nulling makes a repeated stopNotification a no-op for the player.
			audioPlayer = null;
		}
		/* stop vibrating */
		if(vibratManager != null){
			vibratManager.cancel();
		}
		
		CrnApplication.releaseWakeLock();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		CrnLog.error(TAG, "Something went wrong ");
		if (audioPlayer != null) {
			audioPlayer.release();
		}
		CrnApplication.releaseWakeLock();
		// Returning true marks the error as handled, so MediaPlayer does not also call an
		// OnCompletionListener.
		return true;
	}

	private Uri findAlarmSound(Context ctx) {
		Map<String, String> theSettings = PersistenceController.loadValuesOfSettings(ctx);
		Uri result = null;
		
		String soundURL = theSettings.get("sound_uri");
		if(soundURL != null && !soundURL.isEmpty()){
			try{
				result = Uri.parse(soundURL);
			}catch(Throwable t){
				CrnLog.warn(TAG, ".findAlarmSound(): Failed to parse URI " + soundURL, t);
				result = this.findDefaultSound();
			}
		}else{
			//no sound configured, use the system default
			result = this.findDefaultSound();
		}
		
		return result;
		
	}
	
	private Uri findDefaultSound(){
		// Falls back to the notification sound. The result can still be null if neither default
		// exists.
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		//if OS has no ALARM available, then grab the default NOTIFICATION
		if (alert == null) {
			alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		return alert;
	}
}
