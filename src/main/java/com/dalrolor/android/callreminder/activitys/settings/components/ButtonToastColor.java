/*
 * Settings row whose button shows the name of the chosen toast colour. setSettingsHolder must run
 * after inflation, because it uses the button and the names found in onFinishInflate. A click
 * opens a ChooserDialogWithList with the stored index preselected. The chooser calls
 * onNewSelection, which writes the index back to the shared settings map and updates the button
 * label.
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

/**
 * Picks the colour of the toast. The value is an index into values_colors (named by names_colors),
 * stored as a string under "color_for_toast".
 */
public class ButtonToastColor extends RelativeLayout implements CustomUIComponent<Integer> {

    private Map<String, String> holder;

    private Button theButton;
    private String[] values;

    public ButtonToastColor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        theButton = (Button) findViewById(R.id.toast_color);
        values = getResources().getStringArray(R.array.names_colors);
    }

    @Override
    public void setSettingsHolder(Map<String, String> settingsHolder) {
        this.holder = settingsHolder;
        // The stored value must parse as an int inside names_colors. A missing key or non-numeric
        // text throws here.
        theButton.setText(values[Integer.parseInt(holder.get("color_for_toast"))]);
        theButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is read again on each click, so the dialog starts from the latest
                // choice.
                int idx = Integer.parseInt(holder.get("color_for_toast"));

                SimpleDialogAdapter<String> adapter = new SimpleDialogAdapter<>(getContext(), values, idx);
                ChooserDialogWithList dialog = new ChooserDialogWithList(getContext(), adapter, R.string.toast_color);
                // The adapter gets both the dialog and this component before show(), so a pick can
                // reach onNewSelection.
                adapter.setParentDialog(dialog);
                adapter.setCallback(ButtonToastColor.this);

                dialog.show();
            }
        });
    }

    @Override
    public void onNewSelection(Integer newValue) {
        // The value is stored as a string because the holder maps strings to strings. For example,
        // index 3 is kept as "3" and the button shows names_colors[3].
        holder.put("color_for_toast", newValue.toString());
        theButton.setText(values[newValue]);
    }

    @Override
    public Integer getFieldValue() {
        return null;
    }
}
