/*
 * A list fragment that wraps a single ManagerListAdapter and forwards HomeActivity's list requests
 * to it. The adapter is created in onCreateView and kept if the view is rebuilt.
 * displayRemindersWith, reloadTheListOfReminders and search use that field directly, so they need
 * onCreateView to have run first.
 */
package com.dalrolor.android.callreminder.activitys.homescreen;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.editorscreen.components.ToastMessage;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.pojo.Category;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import java.util.List;

public class ManagerFragment extends ListFragment {


    private ManagerListAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();

        // setEmptyText needs the list's content view, which exists by onResume.
        setEmptyText( getString(R.string.no_reminders) );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the existing adapter keeps the list data when the view is recreated.
        if (adapter == null) {
            adapter = new ManagerListAdapter(getActivity());
        }
        setListAdapter(adapter);

        // The tip is shown once, and only when there is at least one row.
        if (!adapter.isEmpty() && PersistenceController.shouldDisplayHelpMessage(getActivity(), "help_home_1")) {
            (new ToastMessage(getActivity(), R.string.tip, R.string.help_home_1)).show();
            PersistenceController.setHelpMessageAsDisplayed(getActivity(), "help_home_1");
        }

        // The superclass builds the standard list layout that setListAdapter and setEmptyText work
        // with.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void removeAllInactive() {
        // Uses getListAdapter rather than the field; when no adapter is set, the instanceof check
        // fails and nothing happens.
        ListAdapter adapter = getListAdapter();
        if (adapter instanceof ManagerListAdapter) {
            // The adapter removes the reminders from its lists first, and the ones it returns are
            // then deleted from persistence.
            List<CrnReminder> removedReminders = ((ManagerListAdapter) adapter).removeAllInactive();
            PersistenceController.removeReminders(getActivity(), removedReminders);
        }
    }

    public void displayRemindersWith(Category category, HomeActivity.Filter filter) {
        adapter.showRemindersWithCategoryAndFiler(category, filter);
    }

    public void reloadTheListOfReminders() {
        adapter.reloadDataFromDb();
    }

    public void search(String text) {
        adapter.search(text);
    }
}
