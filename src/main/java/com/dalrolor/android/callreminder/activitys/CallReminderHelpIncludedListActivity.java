package com.dalrolor.android.callreminder.activitys;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dalrolor.android.callreminder.R;

/**
 * The list screens' twin of {@link CallReminderHelpIncludedActivity}: a ListActivity that forces the subclasses
 * to implement the getHelpMessage() method for specific help messages!!
 */
public abstract class CallReminderHelpIncludedListActivity extends ListActivity {
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	// Every subclass gets the menu_help menu. Returning true makes it visible.
    	MenuInflater mi = getMenuInflater();
    	mi.inflate(R.menu.menu_help, menu);
    	return true;
    }
   
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
    	boolean consumed = false;
     
        switch(item.getItemId())
        {
        // Only the help item is handled here. Every other id goes to the default Activity
        // handling.
        case R.id.general_menu_help:
        	showHelp();
            consumed = true;
            break;
        default:
        	consumed = super.onOptionsItemSelected(item);
        }
        return (consumed);
    }
    
	/**
	 * getHelpMessage() is called again each time help opens, so each subclass supplies its own
	 * text.
	 */
	private void showHelp() {
		AlertDialog.Builder buileder = new AlertDialog.Builder(this);
		buileder.setMessage(getHelpMessage());
		buileder.create().show();
	}
	
	/**
	 * Must be overriden by every Activity that implements real help messages...
	 * @return the message item that will be shown as help for the current Activity!
	 */
	public abstract String getHelpMessage();

	
}
