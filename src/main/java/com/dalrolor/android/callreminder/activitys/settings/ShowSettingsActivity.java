/*
 * Shows the settings screen: stored preferences (analytics, reminder display duration, auto-close
 * and quick mode) are loaded into widgets and written back when the user presses back, but only if
 * something differs from what is stored. onCreate sets the layout, then configureLayout sizes the
 * spacers, binds the widgets and listeners and calls loadPreferedValues, which fills the widgets.
 * The quick mode checkbox decides whether auto-close can be clicked, both at load time and later
 * through onCheckedChanged. On back, hasChanged compares every widget with its stored value, and
 * savePrederedSettings persists them. Analytics events are sent only where the duration or
 * analytics choice differs from the values captured at load time.
 */
package com.dalrolor.android.callreminder.activitys.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.CallReminderHelpIncludedActivity;
import com.dalrolor.android.callreminder.model.CallReminderApplication;
import com.dalrolor.android.callreminder.persistence.prefs.PrefsManager;
import com.dalrolor.android.callreminder.utils.CRConstants;
import com.dalrolor.android.callreminder.utils.CRLog;

import java.util.Map;
import java.util.TreeMap;

/**
 * Seteaza parametri aplicatiei
 * 
 *
 */
public class ShowSettingsActivity extends CallReminderHelpIncludedActivity implements CompoundButton.OnCheckedChangeListener {




	private static final String TAG = "ShowSettingsActivity";
	private CheckBox checkBox_quickMode;
	private CheckBox checkBox_automaticallyClose;
	private RadioGroup radioGroup_duration = null;

	private  int width;
	private  int height;
	private  int buttonHeight;

	private CheckBox checkBox_analitics;

	/**
	 * Analytics choice as read from preferences at load. savePrederedSettings compares against it
	 * to decide whether to close or open the analytics session.
	 */
	private boolean oldAnalyticsValue = true;

	/**
	 * Stays -1 until loadPreferedValues stores the loaded duration index. savePrederedSettings
	 * sends its duration event only when the saved index differs from it.
	 */
	private int oldDuration = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_screen);

		// paint the background.
		loadGradientBackground(findViewById(R.id.screen));

		// The default display is passed on so configureLayout can pick spacer sizes from the
		// screen height.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		configureLayout(display);

	}

	private void configureLayout(Display display) {
		CRLog.i(TAG, "configureLayout:");

		// Checks the orientation of the screen
		int orientation = getResources().getConfiguration().orientation;

		// Only portrait changes the spacers. The height picks a dimension resource from disjoint
		// ranges. For example, a height of 600 matches only 480..799, so dist480settings is used;
		// top and bottom then get three times that value and center gets twice. Below 320 no range
		// matches, distance stays 0 and all three spacers get height 0.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			float distance = 0;

			RelativeLayout distence_top = (RelativeLayout) findViewById(R.id.distance_top);
			RelativeLayout distence_center = (RelativeLayout) findViewById(R.id.distance_center);
			RelativeLayout distence_bottom = (RelativeLayout) findViewById(R.id.distance_bottom);

			int intHeight = display.getHeight();

			if (intHeight >= 320 && intHeight < 480) {
				distance = getResources()
						.getDimension(R.dimen.dist320settings);
			}

			if (intHeight >= 480 && intHeight < 800) {
				distance = getResources()
						.getDimension(R.dimen.dist480settings);
			}

			if (intHeight >= 800 && intHeight < 854) {
				distance = getResources()
						.getDimension(R.dimen.dist800settings);
			}

			if (intHeight >= 854) {
				distance = getResources()
						.getDimension(R.dimen.dist854settings);
			}
			CRLog.i(TAG, "Distance:" + distance);

			distence_top.getLayoutParams().height = (int) (3f * distance);
			distence_center.getLayoutParams().height = (int) (2f * distance);
			distence_bottom.getLayoutParams().height = (int) (3f * distance);

		}

		checkBox_automaticallyClose = (CheckBox) findViewById(R.id.settings_checkbox_automatically_close);
		checkBox_analitics = (CheckBox) findViewById(R.id.settings_checkbox_analytics);
		radioGroup_duration = (RadioGroup) findViewById(R.id.settings_radiogroup);


		checkBox_quickMode = (CheckBox) findViewById(R.id.settings_checkbox_quickmode);
		checkBox_quickMode.setOnCheckedChangeListener(this);

		// Toggling auto-close only tags an analytics event with the user id under ON or OFF. The
		// preference itself is written only on save.
		checkBox_automaticallyClose
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {


				Map<String, String> attibutes = new TreeMap<String, String>();

				if(checkBox_automaticallyClose.isChecked() == true){
					attibutes.put("ON", CallReminderApplication.getAppUserId() + "");
				}else{
					attibutes.put("OFF", CallReminderApplication.getAppUserId() + "");
				}


				CallReminderApplication.tagCRSession("Automatically close Pro Window",  attibutes ,getBaseContext());


			}

		});


		// Must run after the findViewById calls above, since it writes into those widgets.
		loadPreferedValues();

	}

	private void loadPreferedValues() {
		PrefsManager prefsManager = PrefsManager.getInstance(this);

		//1) allow analytics
		boolean allowAnalytics = prefsManager.getBoolean("allow_analytics", true);

		if(allowAnalytics == true){
			checkBox_analitics.setChecked(true);
			CallReminderApplication.allowLocalytics = true;

			oldAnalyticsValue = true;


		}else{
			checkBox_analitics.setChecked(false);
			CallReminderApplication.allowLocalytics = false;
			oldAnalyticsValue = false;
		}


		//2) Second radio option by default
		int preferedDuration = prefsManager.getInt(
				"reminder_display_duration",
				CRConstants.DURATION_10s);

		// The stored duration is used as a child index of the radio group. The duration constants
		// must therefore match the order of the radio buttons, and the stored value must be a
		// valid index.
		radioGroup_duration.check(radioGroup_duration.getChildAt(
				preferedDuration).getId());


		oldDuration = preferedDuration;


		//3) Automatically Close PROWindow
		boolean autoCloseWindow = prefsManager.getBoolean(
				"auto_close_window", false);

		if (autoCloseWindow == true) {
			checkBox_automaticallyClose.setChecked(true);
		} else {
			checkBox_automaticallyClose.setChecked(false);
			// Block 4) below runs after this one, so the quick mode value has the final say on whether
			// auto-close is clickable.
			checkBox_automaticallyClose.setClickable(false);
		}

		//4) allow to be shown after call
		boolean afterCallWindow = prefsManager.getBoolean(
				"after_call_window", false);

		// This block runs after the auto-close block. When quick mode is off, it unchecks and
		// locks auto-close even if auto_close_window was stored as true.
		if (afterCallWindow == true) {
			checkBox_quickMode.setChecked(true);
			checkBox_automaticallyClose.setClickable(true);
		} else {
			checkBox_quickMode.setChecked(false);
			checkBox_automaticallyClose.setChecked(false);
			checkBox_automaticallyClose.setClickable(false);
		}

	}

	/**
	 * Converts the checked radio button back to its child index. It falls back to DURATION_10s
	 * when no button is checked or the index lookup gives -1. The result mirrors the index read in
	 * loadPreferedValues.
	 */
	private void savePrederedSettings() {

		PrefsManager prefsManager = PrefsManager.getInstance(this);

		int duration = CRConstants.DURATION_10s;

		int idCheckedView = radioGroup_duration.getCheckedRadioButtonId();

		if (idCheckedView != RadioGroup.NO_ID) {
			View child = radioGroup_duration.findViewById(idCheckedView);
			duration = radioGroup_duration.indexOfChild(child);
			CRLog.v(TAG, "duration :" + duration);
			if (duration == -1) {
				duration = CRConstants.DURATION_10s;
			}
		}

		// The duration is written on every save. The event below fires only when the duration
		// differs from oldDuration, and oldDuration is updated so a later save of the same value
		// sends nothing.
		prefsManager.putInt("reminder_display_duration",
				duration);

		//======================================================
		//Localytics
		if (oldDuration != duration) {
			oldDuration = duration;

			Map<String, String> attibutes = new TreeMap<String, String>();

			// A duration outside the three known constants adds no attribute, so the event is
			// tagged with an empty map.
			switch (duration) {
			case CRConstants.DURATION_5s:
				attibutes.put("5", CallReminderApplication.getAppUserId() + "");
				break;

			case CRConstants.DURATION_10s:
				attibutes.put("10",CallReminderApplication.getAppUserId() + "");
				break;

			case CRConstants.DURATION_UNTIL_CALL_ENDS:
				attibutes.put("end_of_call", CallReminderApplication.getAppUserId() + "");
				break;

			default:
				break;
			}

			CallReminderApplication.tagCRSession( "5-10-end_of_call", attibutes, this);

		}
		//=========================================================

		prefsManager.putBoolean("after_call_window",
				checkBox_quickMode.isChecked());
		prefsManager.putBoolean("auto_close_window",
				checkBox_automaticallyClose.isChecked());
		prefsManager.putBoolean("allow_analytics",
				checkBox_analitics.isChecked());


		// Analytics events are sent only on a change from the loaded value. Going on to off tags
		// OFF, then closes the session, then clears the flag. Going off to on sets the flag,
		// creates and opens a session, and then tags ON.
		Map<String, String> attibutes = new TreeMap<String, String>();

	
		if (checkBox_analitics.isChecked() == false) {
			
			if(oldAnalyticsValue == true){
				attibutes.put("OFF",CallReminderApplication.getAppUserId() + "");
				CallReminderApplication.tagCRSession("Allow analytics(ON,OFF)",attibutes, getBaseContext());
				
				CallReminderApplication.closeLocalyticsSession();
			}
			
			CallReminderApplication.allowLocalytics = false;
			
		}else{
			

			CallReminderApplication.allowLocalytics = true;
			if(oldAnalyticsValue == false){
				CallReminderApplication.createLocalyticsSession(this);
				CallReminderApplication.openAndUploadLocalyticsSession();
				
				attibutes.put("ON",CallReminderApplication.getAppUserId() + "");
				CallReminderApplication.tagCRSession("Allow analytics(ON,OFF)",attibutes, getBaseContext());
			}
		}

	}

	@Override
	public void onBackPressed() {

		// Nothing is saved or announced when every widget still matches its stored preference.
		if (hasChanged()) {
			savePrederedSettings();
			Toast.makeText(this, getString(R.string.settings_saved), 2000)
					.show();
		}

		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking quick mode also unchecks auto-close and makes it unclickable. Checking quick
		// mode only makes auto-close clickable again; it stays unchecked until the user checks it.
		if (buttonView == checkBox_quickMode) {
			if (buttonView.isChecked() == false) {
				checkBox_automaticallyClose.setChecked(false);
				checkBox_automaticallyClose.setClickable(false);
			} else {
				checkBox_automaticallyClose.setClickable(true);
			}
		}
	}

	@Override
	public String getHelpMessage() {
		return getString(R.string.help_settings);
	}

	/**
	 * Starts as changed and becomes false only when all four stored values match the widgets. The
	 * nested checks stop at the first difference. The same defaults as loadPreferedValues are
	 * used, so an empty preference store compares equal to the freshly loaded screen. For
	 * duration, the checked button id must equal the id of the child at the stored index.
	 */
	private boolean hasChanged() {

		boolean changed = true;

		PrefsManager prefsManager = PrefsManager.getInstance(this);

		boolean allowAnalytics = prefsManager.getBoolean("allow_analytics", true);

		if (allowAnalytics == checkBox_analitics.isChecked()) {

			// 2) Second radio option by default
			int preferedDuration = prefsManager.getInt(
					"reminder_display_duration",
					CRConstants.DURATION_10s);

			if (radioGroup_duration.getCheckedRadioButtonId() == radioGroup_duration
					.getChildAt(preferedDuration).getId()) {

				// 3) Automatically Close PROWindow
				boolean autoCloseWindow = prefsManager.getBoolean(
						"auto_close_window", false);

				if (autoCloseWindow == checkBox_automaticallyClose
						.isChecked()) {

					// 4) allow to be shown after call
					boolean afterCallWindow = prefsManager.getBoolean(
							"after_call_window", false);

					if (afterCallWindow == checkBox_quickMode.isChecked()) {
						changed = false;
					}
				}
			}
		}

		return changed;
	}
}
