/*
 * Holds the reminder's alarm time and shows it on a button. Pressing the button opens
 * SetAlarmDialog seeded with the current value, and the dialog's choice comes back through
 * onNewSelection. Any positive value is shown as a short date and time; anything else shows the
 * add label. EditorActivity reads the value with getFieldValue when saving.
 */
package com.dalrolor.android.callreminder.activitys.editorscreen.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalrolor.android.callreminder.CrnUtils;
import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.editorscreen.dialogs.SetAlarmDialog;
import com.dalrolor.android.callreminder.activitys.settings.EditorCustomUIComponent;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import java.util.Map;

/**
 * Implementation of the custom UI component that triggers the dialog for the setting of an alarm
 */

public class ButtonSetAlarm extends RelativeLayout implements EditorCustomUIComponent<Long>{

    private Button theButton;
    /**
     * Non-positive values count as unset in updateLabel; -1 is what EditorActivity receives when
     * no alarm was picked or loaded.
     */
    private Long value = -1L; // meaning no alarm set

    /**
     * Sole constructor
     */
    public ButtonSetAlarm(Context c, AttributeSet at){
        super(c,at);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        theButton = (Button) findViewById(R.id.set_alarm);
        if(theButton != null){
            theButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog gets the current value, which may be -1 when no alarm has been
                    // set yet.
                    SetAlarmDialog dialog = new SetAlarmDialog(getContext(),ButtonSetAlarm.this, value);
                    dialog.show();
                }
            });
        }
    }

    @Override
    public void setSettingsHolder(Map<String, String> rawSettings){
        throw new UnsupportedOperationException();
    }

    @Override
    public void onNewSelection(Long newValue){
        value = newValue;
        updateLabel();
    }

    @Override
    public Long getFieldValue() {
        return value;
    }

    @Override
    public void loadValuesFrom(CrnReminder rem){
        // Without an alarm the value stays as it was and the label is not refreshed, so the button
        // keeps its layout text.
        if(rem.hasAlarm()){
            value = rem.getAlarmTime();
            updateLabel();
        }
    }

    @Override
    public void updateLabel(){
        // Example: 0 or -1 shows R.string.add, while any positive time is formatted through
        // CrnUtils.
        if(value > 0) {
            theButton.setText(CrnUtils.prettyPrintTimeAndDateShort(getContext(), value));
        }
        else theButton.setText(R.string.add);
    }
}
