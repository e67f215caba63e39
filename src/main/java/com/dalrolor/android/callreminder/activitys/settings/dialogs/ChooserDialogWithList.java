/*
 * Plain dialog that shows a titled list backed by whatever adapter it is given and closes when
 * touched outside; it handles no item clicks itself.
 */
package com.dalrolor.android.callreminder.activitys.settings.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolor.android.callreminder.R;

public class ChooserDialogWithList extends Dialog {

    public ChooserDialogWithList(Context context, BaseAdapter adapter, int titleId) {
        super(context);
        // Clears the window background so only the layout's own drawing shows.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);

        setContentView(R.layout.chooser_with_list_dialog);
        ListView theList = (ListView) findViewById(R.id.list_with_values);
        theList.setAdapter(adapter);
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(titleId);

    }
}
