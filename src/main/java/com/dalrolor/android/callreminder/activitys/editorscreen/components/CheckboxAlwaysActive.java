package com.dalrolor.android.callreminder.activitys.editorscreen.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.settings.EditorCustomUIComponent;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import java.util.Map;

/**
 * Implementation of the custom UI component that shows a boolean value. In our case this is used for the
 * "status" property of the CrnReminder. Technically it is implemented as a CheckBox view.
 */

public class CheckboxAlwaysActive extends RelativeLayout implements EditorCustomUIComponent<Boolean>{

    private CheckBox theCheckBox;

    /**
     * Sole constructor
     */
    public CheckboxAlwaysActive(Context c, AttributeSet at){
        super(c,at);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        theCheckBox = (CheckBox) findViewById(R.id.always_active);

    }

    @Override
    public void setSettingsHolder(Map<String, String> rawSettings){
        throw new UnsupportedOperationException();
    }

    /**
     * No dialog feeds this component, so this callback always throws; the state lives in the
     * checkbox itself.
     */
    @Override
    public void onNewSelection(Boolean newValue){
        throw new UnsupportedOperationException("Custom component does not have a dialog!");
    }

    @Override
    public Boolean getFieldValue() {
        // Reads the live checkbox state. Requires the always_active view to be found at inflate.
        return theCheckBox.isChecked();
    }

    @Override
    public void loadValuesFrom(CrnReminder rem){
        // Every status other than ALWAYS_ACTIVE leaves the box unchecked.
        if(rem.getStatus() == CrnReminder.Status.ALWAYS_ACTIVE) theCheckBox.setChecked(true);
        else theCheckBox.setChecked(false);
    }

    @Override
    public void updateLabel(){
        // no label
    }
}
