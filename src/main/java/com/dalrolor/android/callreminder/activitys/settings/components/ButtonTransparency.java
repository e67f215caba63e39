/*
 * Settings row whose button shows the transparency percentage stored as a string under
 * "color_transparency" in the shared settings map. Once inflation has found the button,
 * setSettingsHolder labels it and makes a click open a TransparencyChooserDialog, passing this
 * component as the receiver along with the same map. A value delivered through onNewSelection is
 * written back to the map and the label is refreshed from it.
 */
package com.dalrolor.android.callreminder.activitys.settings.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent;
import com.dalrolor.android.callreminder.activitys.settings.dialogs.TransparencyChooserDialog;

import java.util.Map;

public class ButtonTransparency extends RelativeLayout implements CustomUIComponent<Integer> {

    private Button                 theButton;
    private Map<String, String>    theHolder;

    public ButtonTransparency(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* (non-Javadoc)
     * @see android.view.View#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.theButton = (Button) findViewById(R.id.transparency);
    }

    /* (non-Javadoc)
     * @see com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent#setSettingsHolder(java.util.Map)
     */
    @Override
    public void setSettingsHolder(Map<String, String> holder) {
        this.theHolder = holder;
        if (this.theButton != null) {
            // A stored "40" shows as "40%"; a missing key would show "null%".
            this.theButton.setText(this.theHolder.get("color_transparency") + "%");
            this.theButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // holder here is the same map object kept in theHolder.
                    new TransparencyChooserDialog(getContext(), ButtonTransparency.this, holder).show();
                }

            });
        }
    }

    /* (non-Javadoc)
     * @see com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent#onNewSelection(java.lang.Object)
     */
    @Override
    public void onNewSelection(Integer newValue) {
        // The map is updated first so the label below reads the new value, e.g. 25 becomes "25%".
        this.theHolder.put("color_transparency", newValue.toString());
        this.theButton.setText(this.theHolder.get("color_transparency") + "%");
    }

    /* (non-Javadoc)
     * @see com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent#getFieldValue()
     */
    @Override
    public Integer getFieldValue() {
        return null;
    }
}
