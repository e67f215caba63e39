/*
 * Confirmation dialog for deleting a category together with its reminders. The message is filled
 * with the category name and the number of reminders. Yes removes the given reminders, then the
 * category, then asks the CategoriesAdapter to refresh and shows a success toast. No only closes
 * the dialog.
 */
package com.dalrolor.android.callreminder.activitys.homescreen.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.editorscreen.components.ToastMessage;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.pojo.Category;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import java.util.List;

/**
 * Asks before deleting a category that still holds reminders; confirming deletes both.
 */
class DeleteCategoryDialog extends AlertDialog {

    DeleteCategoryDialog(final Context ctx, final Category ct, final List<CrnReminder> reminders, final CategoriesAdapter adapter) {
        super(ctx);
        setMessage(ctx.getString(R.string.delete_category_question, ct.toString(), reminders.size()));
        setButton(BUTTON_POSITIVE, ctx.getString(android.R.string.yes), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the reminders the caller passed in are removed; the store is not asked
                // again for the category's reminders.
                PersistenceController.removeReminders(ctx, reminders);
                PersistenceController.removeCategory(ctx, ct);
                // The adapter is told which category was removed once both removals are done.
                adapter.refreshList(ct);
                new ToastMessage(ctx, R.string.title_success, R.string.category_was_deleted).show();
            }
        });
        setButton(BUTTON_NEGATIVE, ctx.getString(android.R.string.no), (OnClickListener) null);
    }
}
