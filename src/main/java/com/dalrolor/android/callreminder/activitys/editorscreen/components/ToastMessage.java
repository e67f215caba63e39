/*
 * Shows a short, vertically centred toast with a title and a message. The view is inflated from
 * toast_editor and filled from two string resource ids. Callers only construct it and call show().
 */
package com.dalrolor.android.callreminder.activitys.editorscreen.components;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrolor.android.callreminder.R;

/**
 * Custom toast message for the editor UI class.
 */

public class ToastMessage extends Toast {

    public ToastMessage(Context context, int titleResource, int messageResource){
        super(context);
        this.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        this.setDuration(Toast.LENGTH_SHORT);

        // set the custom view
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the toast itself takes ownership of this view through
        // setView.
        RelativeLayout toastLayout = (RelativeLayout) inflater.inflate(R.layout.toast_editor, null);
        TextView titleText = (TextView) toastLayout.findViewById(R.id.title);
        titleText.setText(titleResource);
        TextView textBox = (TextView) toastLayout.findViewById(R.id.message);
        textBox.setText(messageResource);
        this.setView(toastLayout);
    }
}
