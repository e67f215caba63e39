/*
 * Shows the chosen category on a button and lets the user pick another from a list dialog. The
 * categories are loaded from PersistenceController once, at inflation. The selection is held as an
 * index into that list: the dialog gets it and reports back through onNewSelection, while
 * getFieldValue turns it into the category's id for saving. loadValuesFrom does the reverse lookup
 * from a stored id to an index.
 */
package com.dalrolor.android.callreminder.activitys.editorscreen.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.settings.EditorCustomUIComponent;
import com.dalrolor.android.callreminder.activitys.settings.dialogs.ChooserDialogWithList;
import com.dalrolor.android.callreminder.activitys.settings.dialogs.SimpleDialogAdapter;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.pojo.Category;
import com.dalrolor.android.callreminder.pojo.CrnReminder;

import java.util.List;
import java.util.Map;

/**
 * This class defines a custom UI component that invokes a dialog for category selection.
 * It is designed as a button whose label will reflect the current category selection.
 */

public class ButtonCategory extends RelativeLayout implements EditorCustomUIComponent<Integer> {

    private Button theButton;
    private List<Category> categories;
    /**
     * Defaults to the first category. getFieldValue and updateLabel both index into categories, so
     * they need the list to hold at least index + 1 entries.
     */
    private int index = 0;


    public ButtonCategory(Context c, AttributeSet attr){
        super(c,attr);
    }

    @Override
    protected void onFinishInflate(){

        super.onFinishInflate();
        theButton = (Button) findViewById(R.id.category);
        // Loaded before the button check, so getFieldValue works even if the layout lacks the
        // category button.
        categories = PersistenceController.getCategories(getContext());
        if(theButton != null){
            theButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new adapter and dialog are built on each click from the current index, so
                    // the dialog opens with the present selection.
                    SimpleDialogAdapter<Category> adapter = new SimpleDialogAdapter<Category>(getContext(),categories,index);
                    ChooserDialogWithList dialog = new ChooserDialogWithList(getContext(),adapter,R.string.category);
                    adapter.setParentDialog(dialog);
                    adapter.setCallback(ButtonCategory.this);
                    dialog.show();
                }
            });
            updateLabel();
        }
    }

    @Override
    public void setSettingsHolder(Map<String, String> rawSettings){
        throw new UnsupportedOperationException();
    }

    @Override
    public void onNewSelection(Integer newValue){
        // The value is a position in categories, not a category id.
        index = newValue;
        updateLabel();
    }

    @Override
    public Integer getFieldValue(){
        return categories.get(index).getId();
    }

    @Override
    public void loadValuesFrom(CrnReminder rem){
        int category = rem.getCategory();
        int i = 0;
        // Linear search by id. Example: ids 3, 7, 9 and a reminder category of 7 give index 1. If
        // no id matches, index keeps its previous value, which is 0 on a fresh component.
        for (Category ct : categories) {
            if (ct.getId() == category) {
                index = i;
                break;
            }
            i++;
        }
        updateLabel();
    }

    @Override
    public void updateLabel(){
        if(theButton != null) {
            theButton.setText(categories.get(index).toString());
        }
    }
}
