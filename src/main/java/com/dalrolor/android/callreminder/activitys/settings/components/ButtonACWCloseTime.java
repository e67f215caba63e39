/*
 * Companion row that stores the "close_after_call_window" index into values_acw_close. Whether it
 * is enabled follows the "enable_after_call_window" value. activate installs the click listener
 * that opens a chooser dialog with this component as callback, and applies normal text_color_2
 * styling. deactivate applies italic text_color_3 styling and removes the listener.
 * setSettingsHolder picks one of the two from the stored parent index, and onNewSelection updates
 * only its own key and label.
 */
package com.dalrolor.android.callreminder.activitys.settings.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent;
import com.dalrolor.android.callreminder.activitys.settings.dialogs.ChooserDialogWithList;
import com.dalrolor.android.callreminder.activitys.settings.dialogs.SimpleDialogAdapter;

import java.util.Map;

public class ButtonACWCloseTime extends RelativeLayout implements CustomUIComponent<Integer> {

    private String[] values = getResources().getStringArray(R.array.values_acw_close);
    private Button theButton;
    private TextView theLabel;

    private Map<String, String> holder;

    public ButtonACWCloseTime(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        theButton = (Button) findViewById(R.id.close_after_call);
        theLabel = (TextView) findViewById(R.id.label);
    }


    @Override
    public void setSettingsHolder(Map<String, String> holder) {
        this.holder = holder;

        // Parsed before the button check, so the map must contain the parent key even when the
        // button was not found.
        int parentIdx = Integer.parseInt(holder.get("enable_after_call_window"));
        if (theButton != null) {
            int idx = Integer.parseInt(holder.get("close_after_call_window"));
            theButton.setText(values[idx]);
            // Example: a stored parent value of "0" starts the row disabled; "1" starts it
            // enabled.
            if (parentIdx != 0) {
                activate();
            } else {
                deactivate();
            }
        }
    }

    @Override
    public void onNewSelection(Integer newValue) {
        holder.put("close_after_call_window", newValue.toString());

        int idx = Integer.parseInt(holder.get("close_after_call_window"));
        theButton.setText(values[idx]);
    }

    @Override
    public Integer getFieldValue() {
        return null;
    }

    public void activate() {
        if (theButton != null) {
            // A new listener replaces any earlier one, so repeated activate calls don't stack
            // listeners.
            theButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int idx = Integer.parseInt(holder.get("close_after_call_window"));

                    SimpleDialogAdapter<String> adapter
                            = new SimpleDialogAdapter<>(getContext(), values, idx);
                    ChooserDialogWithList dialog
                            = new ChooserDialogWithList(getContext(),
                            adapter, R.string.after_call_window);
                    adapter.setCallback(ButtonACWCloseTime.this);
                    adapter.setParentDialog(dialog);

                    dialog.show();
                }
            });
            theButton.setTextColor(getResources().getColor(R.color.text_color_2));
            theButton.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            theLabel.setTextColor(getResources().getColor(R.color.text_color_2));
            theLabel.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
    }

    /**
     * Unlike activate, this touches theButton and theLabel without checking them, so it needs
     * inflation to have completed.
     */
    public void deactivate() {
        theButton.setTextColor(getResources().getColor(R.color.text_color_3));
        theButton.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
        theLabel.setTextColor(getResources().getColor(R.color.text_color_3));
        theLabel.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
        // With no listener, taps on the disabled row do nothing until activate installs one again.
        theButton.setOnClickListener(null);
    }
}
