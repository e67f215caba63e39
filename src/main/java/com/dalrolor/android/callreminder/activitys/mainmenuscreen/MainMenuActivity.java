/*
 * Runs the app's main menu. On creation it opens an analytics session and looks for a license
 * record saved on this device; if none decodes correctly, it asks the license server through
 * LicenseChecker. The callback either saves a fresh record or shows a dialog that ends the
 * activity. It then lays out six menu buttons, resizes spacer views by screen height in portrait,
 * and shows the EULA until the user accepts it, keeping that flag in PrefsManager. onCreate,
 * isLicenseValid and storeLicenseInfo each rebuild the same device-derived key material, so they
 * must stay in step or a saved record will never decode.
 */
package com.dalrolor.android.callreminder.activitys.mainmenuscreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.android.vending.licensing.ValidationException;
import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.CallReminderGradientActivity;
import com.dalrolor.android.callreminder.activitys.about.AboutScreen;
import com.dalrolor.android.callreminder.activitys.editreminderscreen.EditReminderActivity;
import com.dalrolor.android.callreminder.activitys.FeedbackActivity;
import com.dalrolor.android.callreminder.activitys.managereminders.ManageRemindersActivity;
import com.dalrolor.android.callreminder.activitys.settings.ShowSettingsActivity;
import com.dalrolor.android.callreminder.activitys.share.PostToFacebookActivity;
import com.dalrolor.android.callreminder.model.CallReminderApplication;
import com.dalrolor.android.callreminder.persistence.prefs.PrefsManager;
import com.dalrolor.android.callreminder.utils.CRLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MainMenuActivity extends CallReminderGradientActivity implements
		View.OnClickListener {

	private final static String TAG = MainMenuActivity.class.getSimpleName();

	private Button btnAddReminder;
	private Button btnManage;
	private Button btnSettings;
	private Button btnFeedback;
	private Button btnAbout;
	private Button btnShare;

	/**
	 * Stays null when the saved license record is valid, because no server check is started;
	 * onDestroy checks for null before releasing it.
	 */
	private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiwciojoiL/MrihPIqSoexuSyHsj0aBXdL7QCGGM+zNYeNRpDLt3ZivYeS/J9Oba2jY7KK0ojHHNyqCTkUKlLjzh1fujShpkn5H12yubbT7riteVUZuh8SZ3AzdPOH7XKkrY0wumozWZo1cyEj6p2lnzim8o3wTfs8zjS5lty61Hce3AzOFyhD2jDlv3vKxu5BSkNZh+UYieG7fv1QKeR+yPjy7axDBp9hVx5DLGspwTMb27w6LolYD2xV2vDFJKyS6HS00x3y+0aAl+BK1nPQuf8oKnOpRtvAvcHRqnUrJ8FD1POBGN6/1lsLoWT84EOS4BS5lOQ0PzhD9i5Orq/ZwIDAQAB"; // your
																									// public
																									// key
	
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private static final String KEY_LICENSE = "sdiG9vcx43jw0FA";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CallReminderApplication.createLocalyticsSession(this);
		if (CallReminderApplication.allowLocalytics) {
			CallReminderApplication.openAndUploadLocalyticsSession();
		}
		// The server round trip is skipped whenever a record saved by an earlier allow() decodes
		// correctly on this device.
		if (!isLicenseValid()) {
			TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tManager.getDeviceId();
			// The id is split at length/2, so a 15-character id gives a first part of 7 characters
			// and a second part of 8. The key material is part1 + ANDROID_ID + whole id + part2,
			// and this order must match isLicenseValid and storeLicenseInfo.
			String deviceIdPart1 = deviceId.substring(0, deviceId.length() / 2);
			String deviceIdPart2 = deviceId.substring(deviceId.length() / 2);
			String secure_android_id = Settings.Secure.getString(
					getContentResolver(), Settings.Secure.ANDROID_ID);

			mLicenseCheckerCallback = new MyLicenseCheckerCallback();
			mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
					new AESObfuscator(SALT, getPackageName(), deviceIdPart1
							+ secure_android_id + deviceId + deviceIdPart2)),
					BASE64_PUBLIC_KEY);
			// The answer arrives later through MyLicenseCheckerCallback, so the layout and EULA
			// steps below run without waiting for it.
			mChecker.checkAccess(mLicenseCheckerCallback);
		}
		configureLayout();
		// The EULA is shown on every launch until its OK button has stored eula_accepted.
		if (!areTermsAccepted()) {
			final AlertDialog alertDialog = new AlertDialog.Builder(this)
					.create();
			alertDialog.setTitle("CallREminder EULA");
			alertDialog.setMessage(readRawTextFile(R.raw.eula));
			alertDialog.setButton(getString(R.string.btn_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							CRLog.i(TAG, "Saving terms and conditons!");
							PrefsManager prefsManager = PrefsManager
									.getInstance(MainMenuActivity.this);
							// This is the same key and value that areTermsAccepted reads back on
							// the next launch.
							prefsManager
									.putBoolean("eula_accepted",
											true);
						}
					});
			// Every key is consumed because the listener returns true, so Back closes the whole
			// activity instead of the dialog, and the terms stay unaccepted.
			alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						CRLog.d(TAG, "back button pressed");
						finish();
					}

					return true;
				}
			});
			alertDialog.show();
		}
	}

	/**
	 * Defaults to false when the flag was never written, so a first launch always shows the EULA.
	 */
	private boolean areTermsAccepted() {
		PrefsManager prefsManager = PrefsManager.getInstance(this);
		boolean termsAccepted = prefsManager.getBoolean(
				"eula_accepted", false);
		CRLog.i(TAG, "Terms and condition are accepted? " + termsAccepted);
		return termsAccepted;
	}

	private void configureLayout() {
		setContentView(R.layout.main_menu_screen);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.screen);
		loadGradientBackground(layout);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		// Spacers are resized only in portrait; in landscape they keep the heights set by the
		// layout file.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			RelativeLayout distence_top = (RelativeLayout) findViewById(R.id.distance_top);
			RelativeLayout distence_center = (RelativeLayout) findViewById(R.id.distance_center);
			RelativeLayout distence_bottom = (RelativeLayout) findViewById(R.id.distance_bottom);
			int screenHight = display.getHeight();
			float distence = 0;
			CRLog.i(TAG, "Screen hight:" + screenHight);
			// The buckets are 320–399, 400–479, 480–799, 800–853 and 854 or more. A height below
			// 320 matches none of them, leaves distence at 0 and collapses the spacers. For
			// example, a height of 480 selects dist480; if that is 20px, the top spacer gets 40,
			// the center 20 and the bottom 40.
			if (screenHight >= 320 && screenHight < 400)
				distence = getResources().getDimension(R.dimen.dist320);
			if (screenHight >= 400 && screenHight < 480)
				distence = getResources().getDimension(R.dimen.dist400);
			if (screenHight >= 480 && screenHight < 800)
				distence = getResources().getDimension(R.dimen.dist480);
			if (screenHight >= 800 && screenHight < 854)
				distence = getResources().getDimension(R.dimen.dist800);
			if (screenHight >= 854)
				distence = getResources().getDimension(R.dimen.dist854);
			CRLog.i(TAG, "Distance:" + distence);
			// The existing params are changed in place; this takes effect because the first layout
			// pass has not yet run during onCreate.
			distence_top.getLayoutParams().height = (int) (distence * 2);
			distence_center.getLayoutParams().height = (int) (distence);
			distence_bottom.getLayoutParams().height = (int) (distence * 2);
		}

		// Main menu buttons
		btnAddReminder = (Button) findViewById(R.id.btnActiveReminders);
		btnAddReminder.setOnClickListener(this);

		btnManage = (Button) findViewById(R.id.btnManageReminders);
		btnManage.setOnClickListener(this);

		btnSettings = (Button) findViewById(R.id.btnSettings);
		btnSettings.setOnClickListener(this);

		btnFeedback = (Button) findViewById(R.id.btnFeedback);
		btnFeedback.setOnClickListener(this);

		btnAbout = (Button) findViewById(R.id.btnAbout);
		btnAbout.setOnClickListener(this);

		btnShare = (Button) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The if-chains are independent, but a view equals at most one button field, so each click
		// starts at most one screen. The add button passes activity_started_from so
		// EditReminderActivity knows it was opened from the main menu.
		if (v == btnAddReminder) {
			Intent theIntent = new Intent(this, EditReminderActivity.class);
			theIntent.putExtra("activity_started_from",
					EditReminderActivity.PLACE_MAIN_MENU);
			startActivity(theIntent);
		} else if (v == btnManage) {
			Intent intent = new Intent(this, ManageRemindersActivity.class);
			startActivity(intent);
		} else if (v == btnFeedback) {
			Intent i = new Intent(this, FeedbackActivity.class);
			startActivity(i);
		}
		if (v == btnAbout) {
			Intent i = new Intent(this, AboutScreen.class);
			startActivity(i);
		}
		if (v == btnSettings) {
			Intent i = new Intent(this, ShowSettingsActivity.class);
			startActivity(i);
		} else if (v == btnShare) {
			Intent intent = new Intent(this, PostToFacebookActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Returns false in three cases: no record is stored, the record fails to decode with
	 * ValidationException, or the decoded text differs from KEY_LICENSE.
	 */
	private boolean isLicenseValid() {
		boolean is_valid = false;
		// Mode 0 is MODE_PRIVATE, and the preferences file is named after the package.
		SharedPreferences settings = getSharedPreferences(getPackageName(), 0);
		String obfLic = settings.getString(KEY_LICENSE, null);
		if (obfLic == null) {
			CRLog.i(TAG, "isLicenseValid () # No previouse data about license found!");
		} else {
			TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tManager.getDeviceId();
			String deviceIdPart1 = deviceId.substring(0, deviceId.length() / 2);
			String deviceIdPart2 = deviceId.substring(deviceId.length() / 2);
			String secure_android_id = Settings.Secure.getString(
					getContentResolver(), Settings.Secure.ANDROID_ID);
			AESObfuscator aesObfuscator = new AESObfuscator(SALT,
					getPackageName(), deviceIdPart1 + secure_android_id
							+ deviceId + deviceIdPart2);
			String lic;
			try {
				lic = aesObfuscator.unobfuscate(obfLic);
			} catch (ValidationException e) {
				CRLog.e(TAG, "isLicenseValid () # Unable to decode data!");
				return is_valid;
			}

			// compareTo returns 0 only for an exact match.
			if (lic.compareTo(KEY_LICENSE) == 0) {
				is_valid = true;
			}
		}
		return is_valid;
	}

	/**
	 * Called from allow(). commit writes synchronously and returns false on failure, which is only
	 * logged, so the next launch would simply ask the server again.
	 */
	private void storeLicenseInfo() {
		TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tManager.getDeviceId();
		String deviceIdPart1 = deviceId.substring(0, deviceId.length() / 2);
		String deviceIdPart2 = deviceId.substring(deviceId.length() / 2);
		String secure_android_id = Settings.Secure.getString(
				getContentResolver(), Settings.Secure.ANDROID_ID);

		AESObfuscator aesObfuscator = new AESObfuscator(SALT, getPackageName(),
				deviceIdPart1 + secure_android_id + deviceId + deviceIdPart2);
		String obfData = aesObfuscator.obfuscate(KEY_LICENSE);

		SharedPreferences settings = getSharedPreferences(getPackageName(), 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(KEY_LICENSE, obfData);
		boolean resCode = editor.commit();
		if (!resCode) {
			CRLog.e(TAG, "storeLicenseInfo() # Could not persist license info!");
		}
	}

	/**
	 * Each answer is ignored once the activity is finishing, so a late reply neither saves a
	 * record nor opens a dialog over a closing screen.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		public void allow() {
			if (isFinishing()) {
			} else {
				storeLicenseInfo();
			}
		}

		public void dontAllow() {
			if (isFinishing()) {
			} else {
				displayNoLicenseDialog();
			}
		}

		public void applicationError(ApplicationErrorCode errorCode) {
			if (isFinishing()) {
			} else {
				// Puts the error code into the application_error resource text, which then becomes
				// the middle of the error dialog's message.
				String result = String.format(
						getString(R.string.application_error), errorCode);
				displayLicenseErrorDialog(result);
			}
		}
	}
	
	
	/**
	 * Reads a raw resource line by line and adds '\n' after every line, so a file with lines "a"
	 * and "b" becomes "a\nb\n". It returns null on a read error, and the reader is closed in every
	 * case.
	 */
	public String readRawTextFile(int id)
	{
	   	InputStream inputStream = getResources().openRawResource(id);
	  
	  	InputStreamReader in = new InputStreamReader(inputStream);
	  	BufferedReader buf = new BufferedReader(in);
	  	String line;
	  	StringBuilder text = new StringBuilder();
	  	try 
	  	{
	  	     while (( line = buf.readLine()) != null){
	  	     text.append(line);
	  	     text.append('\n');
	  	      }
	  	     
	  	  	}
	  	catch (IOException e) 
	  	{
	          // The finally block still runs and closes the reader before null is returned.
	          return null;
	  	}
	  	finally
	  	{
	  	     try
	  	     {
	  	          buf.close();
	  	     }
	  	     catch (IOException e)
	  	     {
	  	          // Nothing is left to read, so a failed close changes nothing.
	  	     }
	  	}
	   return text.toString();
	  
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The session close and the checker release both sit under allowLocalytics, and mChecker
		// is null when the saved license was valid.
		if (CallReminderApplication.allowLocalytics) {
			CallReminderApplication.closeLocalyticsSession();
			if (mChecker != null)
				mChecker.onDestroy();
		}
	}

	/**
	 * The buy button opens this package's store page and finishes; the exit button finishes; Back
	 * also finishes because the key listener consumes all keys.
	 */
	private void displayNoLicenseDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.unlicensed_dialog_title);
		alertDialog.setMessage(getResources().getString(
				R.string.unlicensed_dialog_body));
		alertDialog.setButton(getResources().getString(R.string.buy_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent marketIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://market.android.com/details?id="
										+ getPackageName()));
						startActivity(marketIntent);
						finish();
					}
				});
		alertDialog.setButton2(
				getResources().getString(R.string.mainmenu_exit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					CRLog.d(getClass().getName(), "back button pressed");
					finish();
				}

				return true;
			}
		});
		alertDialog.show();
	}

	private void displayLicenseErrorDialog(String errorMessage) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.license_validation_error_title);
		// The message is made of a first fixed part, then the formatted error text, then a second
		// fixed part.
		alertDialog.setMessage(getResources().getString(
				R.string.license_validation_error_message_1)
				+ errorMessage
				+ getResources().getString(
						R.string.license_validation_error_message_2));
		// The only button and the Back key both finish the activity.
		alertDialog.setButton(getResources().getString(R.string.btn_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					CRLog.d(getClass().getName(), "back button pressed");
					finish();
				}

				return true;
			}
		});
		alertDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the analytics session each time the activity returns to the foreground, pairing
		// with the close in onDestroy.
		if (CallReminderApplication.allowLocalytics) {
			CallReminderApplication.getLocalyticsSession(this).open();
		}
	}
}
