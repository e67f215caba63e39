/*
 * Settings row whose button shows the values_position entry at the index stored under
 * "toast_position". A click opens a ChooserDialogWithList with the current index preselected and
 * this component as the adapter's callback. onNewSelection stores the chosen index as a string and
 * relabels the button. The option strings are loaded in onFinishInflate, so setSettingsHolder has
 * to run after inflation.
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

public class ButtonPosition extends RelativeLayout implements CustomUIComponent<Integer> {

    private Map<String, String> holder;

    private Button theButton;
    private String[] values;

    public ButtonPosition(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        theButton = (Button) findViewById(R.id.position);
        // Loaded here rather than at construction; values stays null until inflation finishes.
        values = getResources().getStringArray(R.array.values_position);
    }

    @Override
    public void setSettingsHolder(Map<String, String> settingsHolder) {
        this.holder = settingsHolder;

        if (theButton != null) {
            // Example: a stored "2" labels the button with values[2]. The stored text must parse
            // to an index within the array.
            theButton.setText(values[Integer.parseInt(holder.get("toast_position"))]);
            theButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read again on each click, so a choice made earlier in the same screen is
                    // preselected.
                    int idx = Integer.parseInt(holder.get("toast_position"));

                    SimpleDialogAdapter<String> adapter
                            = new SimpleDialogAdapter<>(getContext(), values, idx);
                    ChooserDialogWithList dialog
                            = new ChooserDialogWithList(getContext(), adapter, R.string.position);
                    adapter.setParentDialog(dialog);
                    adapter.setCallback(ButtonPosition.this);

                    dialog.show();
                }
            });
        }
    }

    @Override
    public void onNewSelection(Integer newValue) {
        // The map entry is what SettingsActivity saves on back press, so the choice is kept only
        // through the map.
        holder.put("toast_position", newValue.toString());
        theButton.setText(values[Integer.parseInt(holder.get("toast_position"))]);
    }

    @Override
    public Integer getFieldValue() {
        return null;
    }
}
