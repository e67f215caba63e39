package com.dalrolor.android.callreminder.activitys.settings;

import java.util.Map;

/**
 * Contract for widgets fed by a chooser dialog. TYPE_OF_RESULT is the type the dialog delivers,
 * such as an Integer index into a string array.
 */
public interface CustomUIComponent<TYPE_OF_RESULT> {

    /**
     * This the callback which will receive the
     * new selection from the custom dialog.
     * <p/>
     * Ideally, it is called after the custom dialog
     * is closed.
     *
     * @param newValue result from dialog
     */
    public void onNewSelection(TYPE_OF_RESULT newValue);

    /**
     * Returns the current value of the component.
     * Settings components don't provide one.
     *
     * @return the value of the component
     */
    public TYPE_OF_RESULT getFieldValue();

    /**
     * A settings holder is passed to the UI component.
     * (ie: Button). The result from the interactions
     * with the UI are kept in the settings holder.
     *
     * @param settingsHolder map of setting keys to values
     */
    public void setSettingsHolder(Map<String, String> settingsHolder);
}
