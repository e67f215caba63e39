/*
 * Backs a single-choice list dialog: each row shows an item's text beside a radio button, and one
 * index is marked as selected. Clicking a row's text or checking its radio button both set the
 * selected index, re-sync every radio button, dismiss the parent dialog if one is set and pass the
 * index to the callback component. The adapter keeps every radio button it has handed out, so one
 * pass can uncheck all but the selected one. Callers set the parent dialog and callback before
 * showing, as ButtonTextSize does.
 */
package com.dalrolor.android.callreminder.activitys.settings.dialogs;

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
import com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base Adapter used by dialogs which choose one value from a list.
 * 
 * @param <T>
 */
public class SimpleDialogAdapter<T> extends BaseAdapter {

    /**
     * The values to show.
     */
    private final List<T>                              values;

    /**
     * The parent dialog, dismissed after a selection; may be null.
     */
    private Dialog                                     parentDialog;

    /**
     * The layout inflater.
     */
    private final LayoutInflater                       blower;

    /**
     * An index used for properly showing selected item.
     */
    private int                                        selectedIdx;

    /**
     * The radio buttons of the created item views.
     */
    private Set<RadioButton>                           radioButtons = new HashSet<RadioButton>();

    /**
     * Callback interface used to communicate with custom UI components
     * that use this adapter.
     */
    private CustomUIComponent                          callback;

    /**
     * A listener used during click events.
     */
    private final CompoundButton.OnCheckedChangeListener listener     = new CompoundButton.OnCheckedChangeListener() {

                                                                         @Override
                                                                         public void onCheckedChanged(CompoundButton compoundButton,
                                                                                 boolean isChecked) {
                                                                             // Only a button becoming checked counts as a choice.
                                                                             if (isChecked) {
                                                                                 // The tag set in getView gives the row position,
                                                                                 // e.g. tag 3 selects index 3.
                                                                                 SimpleDialogAdapter.this.selectedIdx = getIndex(compoundButton
                                                                                         .getTag());
                                                                                 // Unchecks the previously selected button, since
                                                                                 // separate radio buttons in list rows do not exclude
                                                                                 // each other on their own.
                                                                                 initializeRadioButtons();
                                                                                 // Dismissed before the callback runs, so the
                                                                                 // component updates after the dialog has closed.
                                                                                 if (SimpleDialogAdapter.this.parentDialog != null) {
                                                                                     SimpleDialogAdapter.this.parentDialog
                                                                                             .dismiss();
                                                                                 }
                                                                                 if (SimpleDialogAdapter.this.callback != null) {
                                                                                     // selectedIdx is autoboxed to Integer, the type
                                                                                     // ButtonTextSize expects.
                                                                                     SimpleDialogAdapter.this.callback
                                                                                             .onNewSelection(SimpleDialogAdapter.this.selectedIdx);
                                                                                 }
                                                                             }

                                                                         }
                                                                     };

    /**
     * Constructor.
     * 
     * @param context
     * @param values
     */
    public SimpleDialogAdapter(Context context, List<T> values, int idx) {
        this.blower = LayoutInflater.from(context);
        this.values = values;
        this.selectedIdx = idx;
    }

    /**
     * Constructor. This version is meant for static array dialogs.
     * 
     * @param context
     * @param values
     */
    public SimpleDialogAdapter(Context context, T[] values, int idx) {
        this.blower = LayoutInflater.from(context);
        // Arrays.asList wraps the array in a fixed-size list view.
        this.values = Arrays.asList(values);
        this.selectedIdx = idx;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return this.values.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public T getItem(int position) {
        return this.values.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Ids are just positions; the adapter declares no stable ids.
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View currentView = convertView;

        // Reuses a recycled row when the list offers one.
        if (currentView == null) {
            currentView = this.blower.inflate(R.layout.chooser_with_list_dialog_li, null);
        }

        TextView title = (TextView) currentView.findViewById(R.id.title);
        title.setText(this.values.get(position).toString());

        // A click on the text counts as a choice, the same as checking the radio button.
        title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // position is boxed to Integer, so getIndex returns it unchanged.
                SimpleDialogAdapter.this.selectedIdx = getIndex(position);
                initializeRadioButtons();
                if (SimpleDialogAdapter.this.parentDialog != null) {
                    SimpleDialogAdapter.this.parentDialog.dismiss();
                }
                if (SimpleDialogAdapter.this.callback != null) {
                    SimpleDialogAdapter.this.callback.onNewSelection(SimpleDialogAdapter.this.selectedIdx);
                }
            }
        });

        RadioButton radioBtn = (RadioButton) currentView.findViewById(R.id.radio_button);
        // The tag records which row this button now shows; a recycled button gets its new position
        // here.
        radioBtn.setTag(new Integer(position));
        // A recycled button is the same object, so the set holds it only once.
        radioButtons.add(radioBtn);

        // Re-syncs all known buttons, so a button reused for another row shows that row's state,
        // e.g. with selectedIdx 2 only the button tagged 2 is checked.
        initializeRadioButtons();
        return currentView;
    }

    /**
     * Reinitialize radio buttons with a new selection.
     */
    private void initializeRadioButtons() {
        for (RadioButton rb : radioButtons) {
            // The listener is removed while toggling so these programmatic changes are not taken
            // as user choices and do not re-enter this method.
            rb.setOnCheckedChangeListener(null);
            rb.setChecked(false);

            int rbIdx = getIndex(rb.getTag());
            if (rbIdx == this.selectedIdx) {
                rb.setChecked(true);
            }
            // Restored last so later user taps are handled again.
            rb.setOnCheckedChangeListener(this.listener);
        }
    }

    /**
     * The index stored in the given tag, 0 if there is none.
     * 
     * @param tag
     * @return
     */
    private int getIndex(Object tag) {
        // A missing or non-Integer tag maps to 0, the first row.
        return tag != null && tag instanceof Integer ? ((Integer) tag).intValue() : 0;
    }

    /**
     * When set, the dialog is dismissed right after any choice.
     */
    public void setParentDialog(Dialog parentDialog) {
        this.parentDialog = parentDialog;
    }

    /**
     * Set the callback for the custom component which uses this
     * dialog.
     */
    public void setCallback(CustomUIComponent callback) {
        this.callback = callback;
    }
}
