package com.dalrolor.android.callreminder.activitys;

import android.app.Activity;
import android.view.View;

/**
 * Base activity for the screens that use the gradient background.
 *
 */

public class CallReminderGradientActivity extends Activity {
	
	/**
	 * Leaves the given view unchanged. Callers pass their root view after setContentView.
	 */
	public static void loadGradientBackground(View bkgr){
	}

}
