/*
 * Lists categories in a chooser dialog, one row per category with a title and a radio button, and
 * keeps the selected position in selectedIdx. Tapping a title or checking a radio button sets
 * selectedIdx, re-syncs every radio button, dismisses the parent dialog and reports the chosen
 * category's id to the callback. checkAndDeleteCategory refuses negative ids. Otherwise it either
 * hands the category and its reminders to DeleteCategoryDialog together with this adapter, or
 * deletes it at once and calls refreshList. refreshList calls the callback directly, so
 * setCallback must run before any deletion.
 */
package com.dalrolor.android.callreminder.activitys.homescreen.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.editorscreen.components.ToastMessage;
import com.dalrolor.android.callreminder.activitys.homescreen.CategoryView;
import com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.pojo.Category;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CategoriesAdapter extends BaseAdapter {

    private final LayoutInflater blower;
    private final Context ctx;

    /**
     * Position of the checked row; the title listener, the check listener, initializeRadioButtons
     * and refreshList all read or write it.
     */
    private int selectedIdx;

    private final List<Category> values;
    /**
     * Holds every radio button bound so far. A recycled row re-adds the same button object, and
     * the set keeps it only once.
     */
    private Set<RadioButton> radioButtons = new HashSet<>();

    private Dialog parentDialog;
    private CustomUIComponent callback;

    public CategoriesAdapter(Context context, List<Category> values, int idx) {
        this.ctx = context;
        this.blower = LayoutInflater.from(context);
        this.values = values;
        this.selectedIdx = idx;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Category getItem(int i) {
        return values.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        CategoryView finalView = null;
        // A recycled view is reused only if it is a CategoryView; anything else falls through to a
        // fresh inflation.
        if (convertView instanceof CategoryView) {
            finalView = (CategoryView) convertView;
        }

        if (finalView == null) {
            finalView = (CategoryView) blower.inflate(R.layout.li_for_categories_dialog, null);
        }

        // Recycled rows still carry the previous position's state and listeners, so they are reset
        // and cleared before rebinding.
        finalView.reset();
        TextView title = (TextView) finalView.findViewById(R.id.title);
        title.setOnClickListener(null);
        title.setOnLongClickListener(null);
        title.setText(values.get(i).toString());
        finalView.setCallback(this, i);

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // i is boxed to an Integer, so getIndex simply returns it; tapping row 2 makes
                // selectedIdx 2.
                selectedIdx = getIndex(i);
                initializeRadioButtons();
                if (parentDialog != null) {
                    parentDialog.dismiss();
                }
                if (callback != null) {
                    callback.onNewSelection(values.get(selectedIdx).getId());
                }
            }
        });

        RadioButton radioBtn = (RadioButton) finalView.findViewById(R.id.radio_button);
        // The tag records the row's current position, overwriting any old one on a recycled
        // button, so initializeRadioButtons can match buttons to selectedIdx.
        radioBtn.setTag(new Integer(i));
        radioButtons.add(radioBtn);
        initializeRadioButtons();

        return finalView;
    }

    public void checkAndDeleteCategory(int i) {
        Category ct = values.get(i);
        // A negative id is refused with a failure toast and nothing is deleted.
        if (ct.getId() < 0) {
            new ToastMessage(ctx, R.string.title_failed, R.string.cant_delete_defaul).show();
        } else {
            List<CrnReminder> reminders = PersistenceController.getAllReminders(ctx);
            List<CrnReminder> toDelete = new ArrayList<>();

            // Gathers the reminders whose category equals this category's id; if there are any,
            // the dialog handles them.
            for (CrnReminder r : reminders) {
                if (r.getCategory() == ct.getId()) {
                    toDelete.add(r);
                }
            }
            if (!toDelete.isEmpty()) {
                Dialog dialog = new DeleteCategoryDialog(ctx, ct, toDelete, this);
                dialog.show();
            } else {
                PersistenceController.removeCategory(ctx, ct);
                refreshList(ct);
                new ToastMessage(ctx, R.string.title_success, R.string.category_was_deleted).show();
            }
        }
    }

    public void refreshList(Category ct) {
        // The callback gets null before the list changes, so it never keeps an id that is about to
        // vanish.
        callback.onNewSelection(null);

        values.remove(ct);
        notifyDataSetChanged();
        // Selection falls back to the first row; for example, deleting row 3 of 5 leaves 4 rows
        // with row 0 checked.
        selectedIdx = 0;

        initializeRadioButtons();
    }

    private void initializeRadioButtons() {
        for (RadioButton rb : radioButtons) {
            // The listener is detached while the checked state is set, so these programmatic
            // changes don't fire onCheckedChanged, which would recurse, dismiss the dialog and
            // report again.
            rb.setOnCheckedChangeListener(null);
            rb.setChecked(false);
            int rbIdx = getIndex(rb.getTag());

            if (rbIdx == selectedIdx) {
                rb.setChecked(true);
            }

            rb.setOnCheckedChangeListener(listener);
        }
    }

    private int getIndex(Object tag) {
        if (tag != null && tag instanceof Integer) {
            return ((Integer) tag).intValue();
        }
        // A null or non-Integer tag counts as position 0.
        return 0;
    }

    private final CompoundButton.OnCheckedChangeListener listener =
            new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Only checks react; unchecking does nothing.
                    if (b) {
                        selectedIdx = getIndex(compoundButton.getTag());
                        initializeRadioButtons();
                        if (parentDialog != null) {
                            parentDialog.dismiss();
                        }
                        if (callback != null) {
                            callback.onNewSelection(values.get(selectedIdx).getId());
                        }
                    }
                }
            };

    public void setParentDialog(Dialog parentDialog) {
        this.parentDialog = parentDialog;
    }

    public void setCallback(CustomUIComponent callback) {
        this.callback = callback;
    }
}
