/*
 * Shows a long-duration toast pinned top-left as soon as it is constructed. The constructor stores
 * the context and message, then createToast inflates toast_layout and fills its text view. It
 * hands that view to a separate Toast that it shows at once.
 */
package com.dalrolor.android.callreminder.model;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrolor.android.callreminder.R;

public class CRToast extends Toast
{

    private Context context;
    private String message;

    public CRToast(Context context, String message)
    {
        super(context);
        this.context = context;
        this.message = message;
        
        createToast();
    }

    private void createToast()
    {
        // get the inflater
        LayoutInflater inflater = LayoutInflater.from(context);
        View toastView = inflater.inflate(R.layout.toast_layout, null);

        TextView textView = (TextView) toastView.findViewById(R.id.textViewToast);
        // The width comes from CRManager.getScreenWidth, so the text spans the whole screen.
        textView.setWidth(CRManager.getScreenWidth(context));
        
        textView.setText(message);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastView);
        toast.show();

    }
}
