/*
 * Hosts the call-log list. onCreate sets the calllog_activity layout, then adds a new
 * CallLogFragment into its fragment_holder container in one committed transaction. The layout must
 * be set first, because the transaction targets a view inside it.
 */
package com.dalrolor.android.callreminder.activitys.calllogscreen;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dalrolor.android.callreminder.R;

public class CallLogActivity extends FragmentActivity {

	private static final String TAG = "CrnApplication.CallLogActivity";

	private FragmentManager frgManager;

	private CallLogFragment callLogFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.calllog_activity);
		addInitialFragment();
	}

	// -----------------------------------------------------------------------

	private void addInitialFragment() {

		// Begin a new FragmentTransaction
		frgManager = getSupportFragmentManager();
		callLogFragment = new CallLogFragment();

		FragmentTransaction ft = frgManager.beginTransaction();

		// Add the new Fragment using the layout id of the parent ViewGroup
		ft.add(R.id.fragment_holder, callLogFragment);
		ft.commit();
	}

}
