/*
 * Immutable category with an int id and a name. toString returns the name, which is the label used
 * by dialogs and by addNewCategory.
 */
package com.dalrolor.android.callreminder.pojo;

import com.dalrolor.android.callreminder.CrnConstants;

/**
 * A category of reminders. Id -2 is the "all" entry (never stored), -1 the general category;
 * user categories get their ids from the store.
 */
public class Category {

    private final int id;
    private final String name;

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * A new category, without an id until it is stored.
     */
    public Category(String name) {
        // NO_ID marks the category as unsaved. Storing it does not change this object's id.
        this(CrnConstants.MagicNumber.NO_ID, name);
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
