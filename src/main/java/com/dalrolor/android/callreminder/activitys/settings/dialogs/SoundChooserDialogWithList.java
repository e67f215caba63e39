/*
 * Dialog for choosing an alert sound from a list, which plays each sound as it is checked and is
 * confirmed or abandoned with buttons. SoundChooserAdapter finds the sounds and marks the one
 * matching the previous URI; OK reads the selected path and name from it into a
 * SoundButtonResultHolder and hands that to the listener. Cancel and back close without a result,
 * and any preview still playing is stopped when back is pressed or the window detaches.
 */
package com.dalrolor.android.callreminder.activitys.settings.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent;

/**
 * The "static" dialog used when choosing sounds as alerts
 */
public class SoundChooserDialogWithList extends Dialog {

    private final CustomUIComponent<SoundButtonResultHolder> listener;

    private final SoundChooserAdapter       adapter;

    /**
     * Constructor.
     */
    public SoundChooserDialogWithList(Context context, CustomUIComponent<SoundButtonResultHolder> aListener, String oldSoundUri) {
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Outside touches do not close it, so closing goes through OK, Cancel or back.
        this.setCanceledOnTouchOutside(false);
        this.listener = aListener;

        // oldSoundUri lets the adapter pre-mark the current sound.
        this.adapter = new SoundChooserAdapter(getContext(), oldSoundUri);
        setContentView(R.layout.chooser_with_list_and_buttons_dialog);
        ListView theList = (ListView) findViewById(R.id.list_with_values);
        theList.setAdapter(this.adapter);
        this.adapter.setParentDialog(this);

        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(R.string.sound);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

            /* (non-Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public void onClick(View view) {
                SoundButtonResultHolder holder = new SoundButtonResultHolder();
                holder.setPath(SoundChooserDialogWithList.this.adapter.getSelectedPath());
                holder.setName(SoundChooserDialogWithList.this.adapter.getSelectedName());
                // The listener is told before dismissal; the preview stops afterwards as the
                // window detaches.
                SoundChooserDialogWithList.this.listener.onNewSelection(holder);
                SoundChooserDialogWithList.this.dismiss();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            /* (non-Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public void onClick(View view) {
                // Closes without calling the listener, so no new sound is reported.
                SoundChooserDialogWithList.this.dismiss();
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see android.app.Dialog#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.adapter.stopPreviousRingtone();
    }

    /*
     * (non-Javadoc)
     * @see android.view.Window.Callback#onDetachedFromWindow()
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs however the dialog was closed, so a preview started in the list is stopped once its
        // window goes away.
        this.adapter.stopPreviousRingtone();
    }

}
