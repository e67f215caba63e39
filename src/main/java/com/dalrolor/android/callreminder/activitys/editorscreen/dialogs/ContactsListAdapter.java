/*
 * Adapts a list of CrnContact to check box rows for a selection dialog. Each row shows the
 * contact's name and starts checked when the contact's selection flag is set. Every tick is
 * written back to that flag, so the list itself holds the dialog's result.
 */
package com.dalrolor.android.callreminder.activitys.editorscreen.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dalrolor.android.callreminder.pojo.CrnContact;

import java.util.List;

/**
 * One check box per contact, bound to the contact's own selection flag.
 */
class ContactsListAdapter extends BaseAdapter {

    private final Context ctx;
    private final List<CrnContact> contacts;

    ContactsListAdapter(Context ctx, List<CrnContact> contacts) {
        this.ctx = ctx;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public CrnContact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CrnContact contact = contacts.get(position);
        // A row is recycled only when it is a CheckBox; anything else is replaced by a new one.
        CheckBox row = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(ctx);
        // Clearing the old listener comes first. Otherwise setChecked below would fire the
        // listener left from the row's previous contact and copy this contact's state onto it.
        row.setOnCheckedChangeListener(null);
        row.setText(contact.getName());
        row.setChecked(contact.isSelected());
        row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // The list's objects change in place, and the caller reads the choice back from
                // the same list.
                contact.setSelection(checked);
            }
        });
        return row;
    }
}
