/*
 * Settings row whose button shows the values_display_time entry at the index stored under
 * "display_time". A click opens a ChooserDialogWithList on a SimpleDialogAdapter with the current
 * index preselected, and the adapter is given this component as callback and the dialog as its
 * parent. onNewSelection writes the chosen index back into the shared map as a string and relabels
 * the button.
 */
package com.dalrolor.android.callreminder.activitys.settings.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent;
import com.dalrolor.android.callreminder.activitys.settings.dialogs.ChooserDialogWithList;
import com.dalrolor.android.callreminder.activitys.settings.dialogs.SimpleDialogAdapter;

import java.util.Map;

public class ButtonDisplayTime extends RelativeLayout implements CustomUIComponent<Integer> {

    private Map<String, String> holder;
    /**
     * Loaded during construction; every stored "display_time" value must be a valid index into
     * this array.
     */
    private String[] values = getResources().getStringArray(R.array.values_display_time);
    private Button theButton;

    public ButtonDisplayTime(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        theButton = (Button) findViewById(R.id.display_time);
    }

    @Override
    public void setSettingsHolder(Map<String, String> settingsHolder) {
        this.holder = settingsHolder;

        if (theButton != null) {
            // Example: a stored "1" shows values[1]. A non-numeric value would make parseInt
            // throw.
            theButton.setText(values[Integer.parseInt(holder.get("display_time"))]);
            theButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read again on each click, so the dialog opens on the most recent choice.
                    int idx = Integer.parseInt(holder.get("display_time"));
                    SimpleDialogAdapter<String> adapter
                            = new SimpleDialogAdapter<>(getContext(), values, idx);
                    ChooserDialogWithList dialog
                            = new ChooserDialogWithList(getContext(), adapter, R.string.display_time);
                    adapter.setParentDialog(dialog);
                    adapter.setCallback(ButtonDisplayTime.this);
                    dialog.show();
                }
            });
        }
    }

    @Override
    public void onNewSelection(Integer newValue) {
        // The index goes into the map as text and is parsed back, so the label always matches what
        // will be saved.
        holder.put("display_time", newValue.toString());
        theButton.setText(values[Integer.parseInt(holder.get("display_time"))]);
    }

    @Override
    public Integer getFieldValue() {
        return null;
    }

}
