/*
 * Shows which contacts a reminder is attached to and lets the user change them. A button opens
 * ContactChooserDialog with the current selection, and the dialog's result comes back through
 * onNewSelection. The selection lives in selectedContacts: loadValuesFrom seeds it from a
 * reminder, and EditorActivity reads it with getFieldValue when saving. The label shows no
 * contact, a single contact's name, or a generic text for two or more.
 */
package com.dalrolor.android.callreminder.activitys.editorscreen.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.editorscreen.dialogs.ContactChooserDialog;
import com.dalrolor.android.callreminder.activitys.settings.EditorCustomUIComponent;
import com.dalrolor.android.callreminder.pojo.CrnContact;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This custom UI component will implement a Button that invokes a contact selection dialog when clicked.
 */

public class ButtonAttachContact extends RelativeLayout implements EditorCustomUIComponent<List<CrnContact>> {

    private Button theButton;
    /**
     * Starts empty, so getFieldValue never returns null unless the dialog hands back null.
     * onNewSelection swaps in the dialog's list, and getFieldValue returns this same reference.
     */
    private List<CrnContact> selectedContacts = new ArrayList<CrnContact>();

    public ButtonAttachContact(Context c, AttributeSet at){
        super(c,at);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        theButton = (Button) findViewById(R.id.attach_contact);
        if(theButton != null){
            theButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog receives the live list reference, so it starts from whatever is
                    // currently selected.
                    ContactChooserDialog thisDialog = new ContactChooserDialog(getContext(),ButtonAttachContact.this,selectedContacts);
                    thisDialog.show();
                }
            });
        }
    }

    @Override
    public void setSettingsHolder(Map<String, String> rawSettings){
        throw new UnsupportedOperationException("This component does not support this operation!");
    }

    @Override
    public void onNewSelection(List<CrnContact> newValue){
        // When the layout has no attach_contact button, new selections are dropped entirely rather
        // than stored.
        if(theButton != null) {
            selectedContacts = newValue;
            updateLabel();
        }
    }

    @Override
    public void updateLabel(){
        // Example: zero contacts shows the no_contact text, one shows that contact's name, and
        // three show more_than_one_contact.
        if(selectedContacts.isEmpty()){
            theButton.setText(R.string.no_contact);
        }
        else if(selectedContacts.size() == 1){
            theButton.setText(selectedContacts.get(0).getName());
        }
        else{
            theButton.setText(R.string.more_than_one_contact);
        }
    }

    @Override
    public List<CrnContact> getFieldValue(){
        return selectedContacts;
    }

    @Override
    public void loadValuesFrom(CrnReminder rem){
        // Only WITH_CONTACT and WITH_UNKNOWN_CONTACT produce an entry. Any other type leaves the
        // selection as it was, though the label is still refreshed.
        CrnContact ct = null;
        if(rem.getType() == CrnReminder.Type.WITH_CONTACT) {
            ct = CrnContact.createKnownContact(rem.getContactId(), rem.getNameOrPhone());
        }
        if(rem.getType() == CrnReminder.Type.WITH_UNKNOWN_CONTACT){
            ct = CrnContact.createUnknownContact(rem.getNameOrPhone());
        }
        if(ct != null){
            // Appends to the existing list rather than replacing it; EditorActivity calls this
            // once, on the initially empty list.
            selectedContacts.add(ct);
        }
        updateLabel();
    }
}
