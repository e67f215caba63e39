/*
 * Mutable pair of a sound's path and display name, both null until set, used to carry a sound
 * choice to whoever reads it.
 */
package com.dalrolor.android.callreminder.activitys.settings.dialogs;

/**
 * The sound chosen in SoundChooserDialogWithList: its uri and its title.
 */
public class SoundButtonResultHolder {

    private String path;
    private String name;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
