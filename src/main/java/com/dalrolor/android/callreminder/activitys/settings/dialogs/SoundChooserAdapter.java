package com.dalrolor.android.callreminder.activitys.settings.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter used by sound chooser. This class was created so we have an
 * easy way to get the URI from each selected sound.
 */
public class SoundChooserAdapter extends BaseAdapter {

    /**
     * A list with all available sounds.
     */
    private List<RingtoneHolder>          allSounds     = new ArrayList<RingtoneHolder>();

    /**
     * The dialog showing this adapter.
     */
    private SoundChooserDialogWithList    parentDialog;

    /**
     * The layout inflater.
     */
    private LayoutInflater                theBlower;

    /**
     * An index used to show selected item.
     */
    private int                           selectedIdx;

    /**
     * The radio buttons of the created item views.
     */
    private Set<RadioButton>              radioButtons  = new HashSet<RadioButton>();

    /**
     * An android API class that handles retrieval of sounds from
     * internal, external or custom directories.
     */
    private RingtoneManager               soundManager;

    /**
     * Callback interface used to communicate with custom UI components
     * that use this adapter.
     */
    private CustomUIComponent             callback;

    /**
     * A listener used during click events.
     */
    private final CompoundButton.OnCheckedChangeListener listener      = new CompoundButton.OnCheckedChangeListener() {

                                                                          @Override
                                                                          public void onCheckedChanged(CompoundButton compoundButton,
                                                                                  boolean isChecked) {
                                                                              if (isChecked) {
                                                                                  // selectedIdx is a position in the title-sorted
                                                                                  // list. The ringtone below is fetched by the
                                                                                  // holder's pre-sort cursor position, because sorting
                                                                                  // changed the order. Checking here only previews;
                                                                                  // the choice is read later through getSelectedPath
                                                                                  // and getSelectedName.
                                                                                  selectedIdx = getIndex(compoundButton
                                                                                          .getTag());
                                                                                  initializeRadioButtons();

                                                                                  // stop previous ringtone
                                                                                  Ringtone rt = soundManager
                                                                                          .getRingtone(allSounds.get(selectedIdx).position);
                                                                                  stopPreviousRingtone();

                                                                                  // play new ringtone
                                                                                  if (rt != null) {
                                                                                      // A null ringtone is skipped, so the row stays
                                                                                      // selected with no sound played.
                                                                                      rt.play();
                                                                                  }
                                                                              }
                                                                          }
                                                                      };

    /**
     * @param ctx
     */
    public SoundChooserAdapter(Context ctx, String oldSoundUri) {
        this.theBlower = LayoutInflater.from(ctx);
        // With stop-previous on, each getRingtone call stops the ringtone returned by the prior
        // call, so previews do not overlap.
        this.soundManager = new RingtoneManager(ctx);
        this.soundManager.setStopPreviousRingtone(true);
        // Lists ringtones, notifications and alarms together.
        this.soundManager.setType(RingtoneManager.TYPE_ALL);
        // Also sets selectedIdx as a side effect; it stays 0 when the old sound is not found.
        this.allSounds.addAll(discoverSounds(oldSoundUri));
    }

    /**
     * Discover the available sounds and return them to a list.
     * 
     * @return a list with holders.
     */
    private List<RingtoneHolder> discoverSounds(String oldSoundUri) {

        List<RingtoneHolder> tempList = new ArrayList<RingtoneHolder>();
        // get the sound data
        Cursor soundCursor = this.soundManager.getCursor();

        int i = 0;
        // Columns 0, 1 and 2 are the manager's id, title and uri columns. i records the cursor row
        // before sorting, which getRingtone needs later.
        while (soundCursor.moveToNext()) {
            int id = soundCursor.getInt(0);
            String title = soundCursor.getString(1);
            String uri = soundCursor.getString(2);

            tempList.add(new RingtoneHolder(id, title, uri, i));
            i++;
        }

        // sort temp list alphabetically
        Collections.sort(tempList);

        // determine selected index in the sorted list
        for (int j = 0; j < tempList.size(); j++) {
            if (oldSoundUri.equals(tempList.get(j).toString())) {
                selectedIdx = j;
            }
        }
        return tempList;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return this.allSounds.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Ringtone getItem(int position) {
        return this.soundManager.getRingtone(this.allSounds.get(position).position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RingtoneHolder el = this.allSounds.get(position);
        if (convertView == null) {
            convertView = this.theBlower.inflate(R.layout.chooser_with_list_dialog_li, null);
        }

        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(el.title);

        RadioButton radioBtn = (RadioButton) convertView.findViewById(R.id.radio_button);
        // The tag holds the position in the sorted list, the same index selectedIdx uses.
        radioBtn.setTag(new Integer(position));
        this.radioButtons.add(radioBtn);

        initializeRadioButtons();
        return convertView;
    }

    /**
     * Reinitialize radio buttons with a new selection.
     */
    private void initializeRadioButtons() {
        for (RadioButton rb : this.radioButtons) {
            // The listener is removed while the state changes, so programmatic checks do not start
            // a preview.
            rb.setOnCheckedChangeListener(null);
            rb.setChecked(false);

            int rbIdx = getIndex(rb.getTag());
            if (rbIdx == this.selectedIdx) {
                rb.setChecked(true);
            }
            rb.setOnCheckedChangeListener(this.listener);
        }
    }

    /**
     * The index stored in the given radio button tag, 0 if there is none.
     * 
     * @param tag
     * @return
     */
    private int getIndex(Object tag) {
        return tag != null && tag instanceof Integer ? ((Integer) tag).intValue() : 0;
    }

    public void setParentDialog(SoundChooserDialogWithList parentDialog) {
        this.parentDialog = parentDialog;
    }

    /**
     * Set the callback for the custom component which uses this
     * dialog.
     */
    public void setCallback(CustomUIComponent callback) {
        this.callback = callback;
    }

    // /////////////////////////////
    // // SOUND RELATED OPTIONS
    // /////////////////////////////

    /**
     * Stops the current ringtone.
     */
    public void stopPreviousRingtone() {
        // Stops the ringtone from the most recent getRingtone call.
        this.soundManager.stopPreviousRingtone();
    }

    public String getRingtonPath(int position) {
        // Same path form as getSelectedPath, for an arbitrary sorted position.
        return this.allSounds.get(position).toString();
    }

    public String getSelectedPath() {
        // Throws IndexOutOfBoundsException when no sounds were found.
        return this.allSounds.get(this.selectedIdx).toString();
    }

    public String getSelectedName() {
        return this.allSounds.get(this.selectedIdx).title;
    }

    // /////////////////////////////
    // // INNER CLASSES
    // /////////////////////////////

    private static final class RingtoneHolder implements Comparable<RingtoneHolder> {
        /**
         * One cursor row. Rows sort by title, while position keeps the pre-sort row index.
         */
        private int    id;
        private String title;
        private String uri;
        // position of this sound in the ringtone manager's cursor
        private int    position;

        /**
         * @param id
         * @param title
         * @param uri
         * @param position
         */
        public RingtoneHolder(int id, String title, String uri, int position) {
            super();
            this.id = id;
            this.title = title;
            this.uri = uri;
            this.position = position;
        }

        @Override
        public int compareTo(RingtoneHolder another) {
            // String.compareTo is case-sensitive, so uppercase titles sort before lowercase ones.
            return this.title.compareTo(another.title);
        }

        @Override
        public String toString() {
            return this.uri + "/" + this.id;
        }
    }
}
