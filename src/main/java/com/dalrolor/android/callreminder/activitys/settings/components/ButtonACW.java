/*
 * Settings row whose button shows the values_acw entry at the index stored under
 * "enable_after_call_window". A click opens a ChooserDialogWithList on a SimpleDialogAdapter with
 * the current index preselected, and this component is set as the adapter's callback.
 * onNewSelection stores the new index as a string, relabels the button and enables the linked
 * ButtonACWCloseTime for any index except 0. setSettingsHolder relies on onFinishInflate having
 * found the button.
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

public class ButtonACW extends RelativeLayout implements CustomUIComponent<Integer> {

    /**
     * Runs during construction, so resources come from the view's context; stored indexes must
     * fall within this array.
     */
    private String[] values = getResources().getStringArray(R.array.values_acw);
    private Button theButton;

    private ButtonACWCloseTime closeButton;

    private Map<String, String> holder;

    public ButtonACW(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        theButton = (Button) findViewById(R.id.enable);
    }

    @Override
    public void setSettingsHolder(final Map<String, String> holder) {
        this.holder = holder;

        if (theButton != null) {
            theButton.setText(values[Integer.parseInt(holder.get("enable_after_call_window"))]);

            theButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read again on every click, so the dialog preselects the latest choice, not
                    // the one at setup.
                    int idx = Integer.parseInt(holder.get("enable_after_call_window"));

                    SimpleDialogAdapter<String> adapter
                            = new SimpleDialogAdapter<>(getContext(), values, idx);
                    ChooserDialogWithList dialog
                            = new ChooserDialogWithList(getContext(),
                            adapter, R.string.after_call_window);
                    adapter.setCallback(ButtonACW.this);
                    adapter.setParentDialog(dialog);

                    dialog.show();
                }
            });
        }
    }

    @Override
    public void onNewSelection(Integer newValue) {
        holder.put("enable_after_call_window", newValue.toString());

        int idx = Integer.parseInt(holder.get("enable_after_call_window"));
        theButton.setText(values[idx]);

        // Index 0 disables the close-time row; any other index, such as 2, enables it.
        if (idx != 0) {
            closeButton.activate();
        } else {
            closeButton.deactivate();
        }
    }

    @Override
    public Integer getFieldValue() {
        return null;
    }

    public void setACWCloseButton(ButtonACWCloseTime closeButton) {
        this.closeButton = closeButton;
    }
}
