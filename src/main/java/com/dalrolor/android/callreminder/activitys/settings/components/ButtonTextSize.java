/*
 * Settings row whose button shows the current text size and opens a list chooser to change it. The
 * labels come from a string-array resource, and the shared settings map stores the chosen entry's
 * index as a string under "text_size". onFinishInflate finds the button and loads the labels, so
 * setSettingsHolder must come after inflation for the button to be labelled and wired. A click
 * builds a SimpleDialogAdapter inside a ChooserDialogWithList, and the adapter reports the picked
 * index back through onNewSelection, which writes it to the map and relabels the button.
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

public class ButtonTextSize extends RelativeLayout implements CustomUIComponent<Integer> {

    private Button theButton;
    private Map<String, String> holder;
    private String[] values;

    public ButtonTextSize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* (non-Javadoc)
     * @see android.view.View#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.theButton = (Button) findViewById(R.id.text_size);
        this.values = getResources().getStringArray(R.array.values_text_size);
    }

    /* (non-Javadoc)
     * @see com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent#setSettingsHolder(java.util.Map)
     */
    @Override
    public void setSettingsHolder(Map<String, String> aHolder) {
        this.holder = aHolder;
        if (this.theButton != null) {
            // The stored value is an index into values, e.g. "2" shows values[2]; a missing or
            // non-numeric entry makes parseInt throw.
            this.theButton.setText(this.values[Integer.parseInt(this.holder.get("text_size"))]);
            this.theButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Read at click time, not at setup, so the list opens with the most recent
                    // choice marked.
                    int idx = Integer.parseInt(ButtonTextSize.this.holder.get("text_size"));
                    SimpleDialogAdapter<String> adapter = new SimpleDialogAdapter<String>(ButtonTextSize.this.getContext(),
                            ButtonTextSize.this.values, idx);
                    ChooserDialogWithList dialog = new ChooserDialogWithList(ButtonTextSize.this.getContext(), adapter,
                            R.string.text_size);
                    // With these two set, a pick dismisses the dialog and then calls
                    // onNewSelection on this component.
                    adapter.setParentDialog(dialog);
                    adapter.setCallback(ButtonTextSize.this);
                    dialog.show();
                }
            });
        }
    }

    /* (non-Javadoc)
     * @see com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent#onNewSelection(java.lang.Object)
     */
    @Override
    public void onNewSelection(Integer newValue) {
        // newValue is the list position, so storing it keeps the map and the label below in step.
        this.holder.put("text_size", newValue.toString());
        this.theButton.setText(this.values[Integer.parseInt(this.holder.get("text_size"))]);
    }

    /* (non-Javadoc)
     * @see com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent#getFieldValue()
     */
    @Override
    public Integer getFieldValue() {
        return null;
    }
}
