/*
 * Adds a help entry to the options menu of list screens. The menu comes from menu_help, and
 * picking its help item opens an AlertDialog showing the subclass's getHelpMessage() text.
 */
package com.dalrolor.android.callreminder.activitys;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.dalrolor.android.callreminder.R;

/**
 * The list screens' twin of {@link CallReminderHelpIncludedActivity}: a ListActivity with the same
 * help menu, showing the subclass's {@link #getHelpMessage()}.
 */
public abstract class CallReminderHelpIncludedListActivity extends ListActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.general_menu_help) {
            new AlertDialog.Builder(this).setMessage(getHelpMessage()).create().show();
            return true;
        }
        // Any other item goes to the default handling, so a subclass that adds items must handle
        // them in its own override.
        return super.onOptionsItemSelected(item);
    }

    public abstract String getHelpMessage();
}
