package com.dalrolor.android.callreminder.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.mainmenuscreen.MainMenuActivity;
import com.dalrolor.android.callreminder.utils.CRLog;

/**
 * The splash screen of CallReminder application.
 * 
 */

public class SplashScreenActivity extends Activity {

	private static final String TAG = "SplashScreenActivity";
	/**
	 * Two switch periods: 2 × 750 ms = 1.5 s, matching the two sleeps in doInBackground.
	 */
	private static final long SPLASH_SCREEN_TIME = 2 * 750;
	private static final long SWITCH_SPLASH_SCREEN_TIME = 750;
	private SplashScreenTask task;

	private RelativeLayout background;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CRLog.e(TAG, "#onCreate()");
		// Get rid of the predefine title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);
		background = (RelativeLayout) findViewById(R.id.splash_image);

		task = new SplashScreenTask();
		task.execute();

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	

	@Override
	public void onBackPressed() {
		// BACK is ignored while the splash screen is shown
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		Window window = getWindow();
		// Render the window in 32 bits per pixel.
		window.setFormat(PixelFormat.RGBA_8888);
	}

	private class SplashScreenTask extends AsyncTask {

		@Override
		protected void onPostExecute(Object result) {
			CRLog.e(TAG,"# onPostExecute () MM will start");
			// Finishing first keeps the splash out of the back stack, so BACK from the main menu
			// does not return here.
			SplashScreenActivity.this.finish();
			// Start the Main Menu activity
			Intent intent = new Intent(SplashScreenActivity.this, MainMenuActivity.class);
			SplashScreenActivity.this.startActivity(intent);
		}

		@Override
		protected Object doInBackground(Object... params) {
				// Hide SplashScreen after two switch periods
			CRLog.e(TAG,"# doInBackground () ");

				// after the first part of splash
				try {
					// If interrupted, the wait is cut short and the sequence simply continues.
					Thread.sleep(SWITCH_SPLASH_SCREEN_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// publish the modification
				publishProgress(null);

				// countinue second part of the splash screen
				try {
					Thread.sleep(SWITCH_SPLASH_SCREEN_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				// change image on the second message!
				background.setBackgroundResource(R.drawable.splash_image_second);
			}
		}

}
