/*
 * Builds an alarm dialog with a date picker above a time picker inside a scroll view. The pickers
 * start from the current alarm when there is one, and otherwise from
 * CrnUtils.getCalendarForEditor(). The result goes to the CustomUIComponent listener: OK passes
 * the picked minute as epoch milliseconds, the remove button passes -1, and cancel just closes.
 */
package com.dalrolor.android.callreminder.activitys.editorscreen.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.dalrolor.android.callreminder.CrnUtils;
import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent;

import java.util.Calendar;

/**
 * Picks the date and time of an alarm and hands it to the listener in milliseconds; removing the
 * alarm hands on -1.
 */
public class SetAlarmDialog extends AlertDialog {

    public SetAlarmDialog(Context ctx, final CustomUIComponent<Long> listener, Long current) {
        super(ctx);
        Calendar c = CrnUtils.getCalendarForEditor();
        // current is unboxed here, so a null value throws. Zero or a negative value keeps the
        // editor's default calendar.
        if (current > 0) {
            c.setTimeInMillis(current);
        }

        final DatePicker datePicker = new DatePicker(ctx);
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        final TimePicker timePicker = new TimePicker(ctx);
        // TimePicker.setHour and setMinute need API level 23 or later.
        timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(c.get(Calendar.MINUTE));
        LinearLayout pickers = new LinearLayout(ctx);
        pickers.setOrientation(LinearLayout.VERTICAL);
        pickers.addView(datePicker);
        pickers.addView(timePicker);
        ScrollView view = new ScrollView(ctx);
        view.addView(pickers);
        setView(view);

        setButton(BUTTON_POSITIVE, ctx.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // clear() zeroes every field first, so seconds and milliseconds end up 0 and the
                // result lands on a whole minute in the default time zone. For example, 14:05
                // becomes 14:05:00.000.
                Calendar alarm = Calendar.getInstance();
                alarm.clear();
                alarm.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getHour(), timePicker.getMinute());
                listener.onNewSelection(alarm.getTimeInMillis());
            }
        });
        setButton(BUTTON_NEUTRAL, ctx.getString(R.string.remove_alarm), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onNewSelection(-1L);
            }
        });
        // A null listener makes the button just dismiss the dialog.
        setButton(BUTTON_NEGATIVE, ctx.getString(android.R.string.cancel), (OnClickListener) null);
    }
}
