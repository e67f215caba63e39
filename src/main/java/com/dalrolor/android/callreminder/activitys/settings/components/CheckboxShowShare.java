/*
 * Settings row that mirrors the "show_share_btn" flag of the shared settings map in a checkbox and
 * shows a tip when it is first toggled. After inflation finds the box, setSettingsHolder sets it
 * from the stored string and then listens for changes, writing each one back as "true" or "false".
 * Whether the tip is still due is read from and recorded in PersistenceController under
 * "help_settings_1", so it appears on one toggle and is then marked as shown.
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

public class CheckboxShowShare extends RelativeLayout implements CustomUIComponent<Object> {

    private Map<String, String> theHolder;
    private CheckBox checkBox;

    public CheckboxShowShare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* (non-Javadoc)
     * @see android.view.View#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.checkBox = (CheckBox) findViewById(R.id.show_share);
    }

    /* (non-Javadoc)
     * @see com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent#setSettingsHolder(java.util.Map)
     */
    @Override
    public void setSettingsHolder(Map<String, String> holder) {
        this.theHolder = holder;
        if (this.checkBox != null) {
            // parseBoolean treats a missing key or anything but "true" as false.
            this.checkBox.setChecked(Boolean.parseBoolean(this.theHolder.get("show_share_btn")));
            // Attached after setChecked, so loading the stored state neither writes back nor
            // triggers the tip.
            this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (CheckboxShowShare.this.theHolder != null) {
                        // Stored as text so a later parseBoolean reads it back.
                        CheckboxShowShare.this.theHolder.put("show_share_btn", "" + isChecked);
                    }

                    // Show the help message only once
                    if (PersistenceController.shouldDisplayHelpMessage(CheckboxShowShare.this.getContext(),
                            "help_settings_1")) {
                        new ToastMessage(CheckboxShowShare.this.getContext(), R.string.tip, R.string.help_settings_1)
                                .show();
                        PersistenceController.setHelpMessageAsDisplayed(CheckboxShowShare.this.getContext(),
                                "help_settings_1");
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
    }

    /* (non-Javadoc)
     * @see com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent#getFieldValue()
     */
    @Override
    public Object getFieldValue() {
        return null;
    }
}
