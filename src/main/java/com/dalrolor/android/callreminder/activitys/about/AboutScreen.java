/*
 * Shows the about screen over the gradient background and, in portrait only, sets the height of
 * two spacer layouts from the display height in pixels; landscape keeps the heights set in the
 * layout.
 */
package com.dalrolor.android.callreminder.activitys.about;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.widget.RelativeLayout;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.CallReminderGradientActivity;
import com.dalrolor.android.callreminder.utils.CRLog;

public class AboutScreen  extends CallReminderGradientActivity {
	private static final String TAG = "AboutScreen";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_screen);
		loadGradientBackground((RelativeLayout) findViewById(R.id.screen));
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) //only portrait
		{
			RelativeLayout distance_center1 = (RelativeLayout)findViewById(R.id.distance_center1);
			RelativeLayout distance_center2 = (RelativeLayout)findViewById(R.id.distance_center2);
			
			Display display = getWindowManager().getDefaultDisplay();
			int height = display.getHeight();
			// A height under 320 matches no range below, so distance stays 0 and both spacers
			// collapse.
			float distance = 0;
			// Spacing depends on the screen height
			if(height >= 320 && height < 480)
				distance = getResources().getDimension(R.dimen.dist320about);
			// The ranges do not overlap, so one dimension at most is picked; a height of 600 only
			// matches this one.
			if(height >= 480 && height < 800)
				distance = getResources().getDimension(R.dimen.dist480about);
			if(height >= 800 && height < 854)
				distance = getResources().getDimension(R.dimen.dist800about);
			if(height >= 854)
				distance = getResources().getDimension(R.dimen.dist854about);
			
			CRLog.i(TAG, "Distance:" + distance);
			
			// The cast drops the fraction, so 12.7 pixels becomes 12.
			distance_center1.getLayoutParams().height = (int) distance;
			distance_center2.getLayoutParams().height = (int) distance;
		}

	}
}
