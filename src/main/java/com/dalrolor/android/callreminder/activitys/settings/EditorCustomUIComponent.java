package com.dalrolor.android.callreminder.activitys.settings;

import com.dalrolor.android.callreminder.pojo.CrnReminder;

/**
 * Adds label refresh and loading from a reminder, for components used in the reminder editor.
 */
public interface EditorCustomUIComponent<TYPE_OF_RESULT> extends CustomUIComponent<TYPE_OF_RESULT> {

    /**
     * Updates the label shown by the component.
     */
    public void updateLabel();

    /**
     * This method allows the object to load the initial data
     * from the provided reminder.
     *
     * @param reminderToLoad
     */
    public void loadValuesFrom(CrnReminder reminderToLoad);
}
