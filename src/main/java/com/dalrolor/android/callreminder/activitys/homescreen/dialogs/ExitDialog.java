/*
 * Yes/No dialog asking whether to leave. Yes finishes the given activity, and No only closes the
 * dialog.
 */
package com.dalrolor.android.callreminder.activitys.homescreen.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalrolor.android.callreminder.R;

/**
 * Asks before leaving the home screen.
 */
public class ExitDialog extends AlertDialog {

    public ExitDialog(final Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.exit_question));
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.yes), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finish() ends only this activity, not the others in its task.
                activity.finish();
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.no), (OnClickListener) null);
    }
}
