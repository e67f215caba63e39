/*
 * Licence dialog whose text is read from the raw eula resource. Because it cannot be cancelled,
 * back and outside taps do nothing, so the user must press Accept or Decline. Accept records the
 * acceptance through PersistenceController; Decline finishes the given activity.
 */
package com.dalrolor.android.callreminder.activitys.homescreen.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalrolor.android.callreminder.CrnUtils;
import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.persistence.PersistenceController;

/**
 * Shows the licence agreement. Accepting stores it; declining closes the screen.
 */
public class EulaDialog extends AlertDialog {

    public EulaDialog(final Activity activity) {
        super(activity);
        setTitle(R.string.eula_title);
        setMessage(CrnUtils.readRawTextFile(activity, R.raw.eula));
        setCancelable(false);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.accept), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons also dismiss the dialog after their listener runs.
                PersistenceController.setEulaAsAccepted(activity);
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.decline), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
    }
}
