/*
 * Backs the home list with two lists: originalList holds the reminders read from
 * PersistenceController, and currentList holds the rows on screen. Each change rebuilds
 * currentList from originalList by adding CrnUtils dummy category reminders and sorting, by
 * narrowing to a category and filter, or by searching, and then calls notifyDataSetChanged.
 * addDummyCategoryReminders is never called on originalList.
 */
package com.dalrolor.android.callreminder.activitys.homescreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalrolor.android.callreminder.CrnUtils;
import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.pojo.Category;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ManagerListAdapter extends BaseAdapter {

	private final Context ctx;
	/**
	 * Holds only reminders read from persistence; category, filter and search results are all
	 * derived from it.
	 */
	private ArrayList<CrnReminder> originalList;
	private List<CrnReminder> currentList;
	private final LayoutInflater blower;

	public ManagerListAdapter(final Context context) {

		ctx = context;
		List<CrnReminder> temp = PersistenceController.getAllReminders(context);
        // The copy is taken before the dummy entries are added to temp, so originalList stays free
        // of them.
        originalList = new ArrayList<CrnReminder>(temp);
        CrnUtils.addDummyCategoryReminders(context, temp);
        // The sorted result is a returned list that replaces temp.
        temp = CrnUtils.sortRemindersByDefaultOrder(temp);
        currentList = temp;
		blower = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return currentList.size();
	}

	@Override
	public CrnReminder getItem(int position) {
		return currentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever currentList changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CrnReminder reminder = currentList.get(position);
		// Recycled rows are reused; a new row is inflated only when none is given.
		if (convertView == null) {
			convertView = blower.inflate(R.layout.manager_adapter_li, null);
		}
		// Only rows of type CrnReminderView are filled with the reminder's data.
		if (convertView instanceof CrnReminderView) {
			CrnReminderView crView = (CrnReminderView) convertView;
			crView.loadInfo(reminder);
		}
		return convertView;
	}

	/**
	 * Only the removal from originalList lasts, because currentList is cleared and rebuilt right
	 * after. The list then shows every remaining reminder with dummy entries in default order,
	 * whatever category or search was applied before.
	 */
	public void remove(CrnReminder theReminder) {
        currentList.remove(theReminder);
        originalList.remove(theReminder);
        currentList.clear();
        currentList.addAll(originalList);
        CrnUtils.addDummyCategoryReminders(ctx, currentList);
        currentList = CrnUtils.sortRemindersByDefaultOrder(currentList);
        notifyDataSetChanged();
	}

    /**
     * Scans only currentList, so inactive reminders hidden by the current category, filter or
     * search stay in originalList and are not returned. Removal is from originalList, so iterating
     * currentList is never disturbed.
     */
    public List<CrnReminder> removeAllInactive() {
        List<CrnReminder> inactiveReminders = new ArrayList<CrnReminder>();

        Iterator<CrnReminder> it = currentList.iterator();
        while (it.hasNext()) {
            CrnReminder r = it.next();
            if (r.getStatus() == CrnReminder.Status.INACTIVE) {
                inactiveReminders.add(r);
                originalList.remove(r);
            }
        }

        // Rebuilds the full list, as remove does.
        currentList.clear();
        currentList.addAll(originalList);
        CrnUtils.addDummyCategoryReminders(ctx, currentList);
        currentList = CrnUtils.sortRemindersByDefaultOrder(currentList);
        notifyDataSetChanged();
        return inactiveReminders;
    }

    public void showRemindersWithCategoryAndFiler(Category category, HomeActivity.Filter filter) {
        currentList = CrnUtils.newListWithCriteria(originalList, category, filter);
        // Only the category with id -2 gets dummy entries and the default order; any other
        // category keeps the order newListWithCriteria returns.
        if (category.getId() == -2) {
            CrnUtils.addDummyCategoryReminders(ctx, currentList);
            currentList = CrnUtils.sortRemindersByDefaultOrder(currentList);
        }
        notifyDataSetChanged();
    }

    public void reloadDataFromDb() {
        List<CrnReminder> temp = PersistenceController.getAllReminders(ctx);
        originalList = new ArrayList<CrnReminder>(temp);
        CrnUtils.addDummyCategoryReminders(ctx, temp);
        temp = CrnUtils.sortRemindersByDefaultOrder(temp);
        // Refills the existing currentList object. Any category or search narrowing is dropped in
        // favour of every reminder plus dummy entries.
        currentList.clear();
        currentList.addAll(temp);
        notifyDataSetChanged();
    }

    /**
     * Case-insensitive substring match on the name or phone and the message, run over
     * originalList. It ignores the current category and filter, and results have no dummy entries
     * and keep originalList's order. Example: "ann" matches "Anna"; empty text matches every
     * reminder.
     */
    public void search(String text) {
        text = text.toLowerCase();
        List<CrnReminder> finalResults = new ArrayList<CrnReminder>();

        for (CrnReminder r: originalList) {
            if (r.getNameOrPhone().toLowerCase().contains(text) || r.getMsgText().toLowerCase().contains(text)) {
                finalResults.add(r);
            }
        }
        currentList.clear();
        currentList.addAll(finalResults);
        notifyDataSetChanged();
    }
}
