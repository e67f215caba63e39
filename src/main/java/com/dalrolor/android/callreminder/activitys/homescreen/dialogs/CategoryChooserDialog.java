/*
 * Shows the categories through the given adapter above a text box, and the OK button tries to save
 * the typed text as a new category and then always dismisses the dialog. The duplicate check uses
 * a snapshot of the categories loaded once at construction. A one-time tip is shown the first
 * time, after which its help flag is marked as displayed.
 */
package com.dalrolor.android.callreminder.activitys.homescreen.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.editorscreen.components.ToastMessage;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.pojo.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryChooserDialog extends Dialog {

    private final TextView inputBox;
    private final ListView theListView;
    private List<Category> allCategories = new ArrayList<>();

    public CategoryChooserDialog(Context context, CategoriesAdapter adapter) {
        super(context);
        // Replaces the window's default background so only the layout's own drawing shows.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Touches outside the dialog no longer close it.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_with_list_inputbox_onebutton);

        allCategories.addAll(PersistenceController.getCategories(context));
        inputBox = (EditText) findViewById(R.id.input_box);
        theListView = (ListView) findViewById(R.id.list_with_values);
        theListView.setAdapter(adapter);
        Button btnOk = (Button) findViewById(R.id.ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAndSave();
                dismiss();
            }
        });

        // The flag is set right after the toast, so later dialogs skip the tip.
        if (PersistenceController.shouldDisplayHelpMessage(getContext(), "help_category_1")) {
            new ToastMessage(getContext(), R.string.tip, R.string.help_category_1).show();
            PersistenceController.setHelpMessageAsDisplayed(getContext(), "help_category_1");
        }
    }

    private Category checkAndSave() {
        Category ct = createFromInput();
        if (ct != null) {
            PersistenceController.addNewCategory(getContext(), ct);
        } else {
            ct = null;
        }
        return ct;
    }

    // Returns null when the input is empty or matches an existing category (case-insensitive)
    private Category createFromInput() {
        String unsavedCat = inputBox.getText().toString();
        unsavedCat = unsavedCat.toLowerCase();
        if (unsavedCat != null && !unsavedCat.isEmpty()) {

            for (Category ct : allCategories) {
                if (ct.toString().toLowerCase().equals(unsavedCat)) {
                    return null;
                }
            }
            return new Category(inputBox.getText().toString());
        }
        return null;
    }
}
