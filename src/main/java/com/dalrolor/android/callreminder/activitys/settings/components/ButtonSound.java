/*
 * Settings row for the notification sound. It shows the name stored under "sound_name" and opens a
 * SoundChooserDialogWithList with this component and the stored "sound_uri". The dialog reports
 * back through onNewSelection, which writes the result's path to "sound_uri" and its name to
 * "sound_name" in the shared map, and relabels the button. Unlike the index-based rows, it stores
 * text directly and parses nothing.
 */
package com.dalrolor.android.callreminder.activitys.settings.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent;
import com.dalrolor.android.callreminder.activitys.settings.dialogs.SoundButtonResultHolder;
import com.dalrolor.android.callreminder.activitys.settings.dialogs.SoundChooserDialogWithList;

import java.util.Map;

public class ButtonSound extends RelativeLayout implements CustomUIComponent<SoundButtonResultHolder> {

    private Map<String, String> holder;
    private Button theButton;

    public ButtonSound(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        theButton = (Button) findViewById(R.id.sound);
    }

    @Override
    public void setSettingsHolder(Map<String, String> aHolder) {
        this.holder = aHolder;

        if (theButton != null) {
            theButton.setText(holder.get("sound_name"));
            theButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundChooserDialogWithList dialog = new SoundChooserDialogWithList(getContext(),
                            ButtonSound.this, holder.get("sound_uri"));
                    dialog.show();
                }
            });
        }
    }

    @Override
    public void onNewSelection(SoundButtonResultHolder newValue) {
        // A null result, or a button that was not found, leaves both the label and the map
        // unchanged.
        if (theButton != null && newValue != null) {
            theButton.setText(newValue.getName());
            holder.put("sound_uri", newValue.getPath());
            holder.put("sound_name", newValue.getName());
        }
    }

    @Override
    public SoundButtonResultHolder getFieldValue() {
        // Settings components have no field value, so any call fails at once.
        throw new UnsupportedOperationException("Components from Settings don't have to implement this!");
    }

}
