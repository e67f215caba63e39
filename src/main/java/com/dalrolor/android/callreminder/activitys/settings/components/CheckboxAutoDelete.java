/*
 * Settings row that keeps the "auto_delete_reminders" flag of the shared settings map in a
 * checkbox and shows a one-time tip when it is toggled. setSettingsHolder, called after inflation
 * has found the box, sets it from the stored string and then attaches a listener that writes each
 * change back as "true" or "false". Whether the tip is still due is read from and recorded in
 * PersistenceController under the key "help_settings_2", so it is marked as shown right after it
 * appears. This component has no dialog and no field value, so both methods for them throw.
 */
package com.dalrolor.android.callreminder.activitys.settings.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.editorscreen.components.ToastMessage;
import com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent;
import com.dalrolor.android.callreminder.persistence.PersistenceController;

import java.util.Map;

public class CheckboxAutoDelete extends RelativeLayout implements CustomUIComponent<Object> {

    private Map<String, String> theHolder;
    private CheckBox            checkBox;

    public CheckboxAutoDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* (non-Javadoc)
     * @see android.view.View#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.checkBox = (CheckBox) findViewById(R.id.auto_delete);
    }

    /* (non-Javadoc)
     * @see com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent#setSettingsHolder(java.util.Map)
     */
    @Override
    public void setSettingsHolder(Map<String, String> holder) {
        this.theHolder = holder;
        if (this.checkBox != null) {
            // A missing key or any text but "true" leaves the box unchecked.
            this.checkBox.setChecked(Boolean.parseBoolean(this.theHolder.get("auto_delete_reminders")));
            // Added after setChecked so the initial fill neither writes back nor shows the tip.
            this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (CheckboxAutoDelete.this.theHolder != null) {
                        CheckboxAutoDelete.this.theHolder.put("auto_delete_reminders", "" + isChecked);
                    }

                    // Show the help message only once
                    if (PersistenceController.shouldDisplayHelpMessage(CheckboxAutoDelete.this.getContext(),
                            "help_settings_2")) {
                        new ToastMessage(CheckboxAutoDelete.this.getContext(), R.string.tip, R.string.help_settings_2)
                                .show();
                        PersistenceController.setHelpMessageAsDisplayed(CheckboxAutoDelete.this.getContext(),
                                "help_settings_2");
                    }
                }
            });
        }
    }

    /* (non-Javadoc)
     * @see com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent#onNewSelection(java.lang.Object)
     */
    @Override
    public void onNewSelection(Object newValue) {
        throw new UnsupportedOperationException("Custom component does not have a dialog!");

    }

    /* (non-Javadoc)
     * @see com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent#getFieldValue()
     */
    @Override
    public Object getFieldValue() {
        throw new UnsupportedOperationException("CehckboxAutoDelete component does not support this operation!");
    }
}
