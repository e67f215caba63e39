/*
 * Settings row that mirrors the boolean string "allow_analytics" of the shared settings map in a
 * checkbox and writes every toggle back as "true" or "false". The checkbox is found in
 * onFinishInflate, so setSettingsHolder must come after inflation for the box to be filled and
 * listened to. Having no chooser dialog, it rejects onNewSelection.
 */
package com.dalrolor.android.callreminder.activitys.settings.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent;

import java.util.Map;

public class CheckboxAllowAnalytics extends RelativeLayout implements CustomUIComponent<Object> {

    private Map<String, String> theHolder;
    private CheckBox checkBox;

    public CheckboxAllowAnalytics(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* (non-Javadoc)
     * @see android.view.View#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.checkBox = (CheckBox) findViewById(R.id.allow_analytics);
    }

    /* (non-Javadoc)
     * @see com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent#setSettingsHolder(java.util.Map)
     */
    @Override
    public void setSettingsHolder(Map<String, String> holder) {
        this.theHolder = holder;
        if (this.checkBox != null) {
            // parseBoolean yields true only for "true" in any letter case; a missing key or other
            // text leaves the box unchecked.
            this.checkBox.setChecked(Boolean.parseBoolean(this.theHolder.get("allow_analytics")));
            // Attached after setChecked, so filling the box from the map does not trigger a write
            // back.
            this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (CheckboxAllowAnalytics.this.theHolder != null) {
                        // Concatenation stores the flag as the text "true" or "false", the form
                        // parseBoolean reads back.
                        CheckboxAllowAnalytics.this.theHolder.put("allow_analytics", "" + isChecked);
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
        // Only dialog-based components receive selections.
        throw new UnsupportedOperationException("Custom component does not have a dialog!");
    }

    /* (non-Javadoc)
     * @see com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent#getFieldValue()
     */
    @Override
    public Object getFieldValue() {
        return null;
    }
}
