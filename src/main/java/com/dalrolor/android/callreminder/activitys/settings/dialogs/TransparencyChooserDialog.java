package com.dalrolor.android.callreminder.activitys.settings.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.dalrolor.android.callreminder.CrnToast;
import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent;

import java.util.Map;

/**
 * Dialog behavior for the color transparency chooser.
 */
public class TransparencyChooserDialog extends Dialog {

	private final CustomUIComponent<Integer> listener;
	private final int oldValue;
	private int newValue;

	public TransparencyChooserDialog(Context context, final CustomUIComponent<Integer> callback, final Map<String, String> theHolder) {
		super(context);

		// The behavior of the chooser preference.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.chooser_transparency_dialog);
		setCanceledOnTouchOutside(true);

		// The callback for the Cancel and Ok Buttons.
		listener = callback;
		// The starting value is kept so that Cancel and Back can report it to the callback in
		// place of the slider position.
		oldValue = Integer.parseInt(theHolder.get("color_transparency"));
		newValue = oldValue;
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel reports the starting value, even if the slider was moved.
				listener.onNewSelection(oldValue);
				dismiss();
			}
		});

		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onNewSelection(newValue);
				dismiss();
			}
		});

		// The layout update for the selected color.
		final SeekBar seekBar = ((SeekBar) findViewById(R.id.transparency_seekbar));
		seekBar.setProgress(oldValue);

		final int colorIdx = Integer.parseInt(theHolder.get("color_for_toast"));
		final int toastColor = context.getResources().getIntArray(R.array.values_colors)[colorIdx];
		// The stored value is a percentage and is scaled to 0..255 with integer division, so 50
		// gives 12750 / 100 = 127.
		int tmpAlpha = newValue % 256;
		final int color = CrnToast.mixColorWithTransparency((tmpAlpha * 255) / 100, toastColor);

		Button sample = (Button) findViewById(R.id.sample_transparency);
		sample.setBackgroundColor(color);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// onProgressChanged already took the value; a drag's end sets the same one.
				newValue = seekBar.getProgress();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Keys, the D-pad and accessibility actions move the slider without a drag, so
				// Ok reports whatever the sample shows.
				newValue = progress;

				int progressColor = CrnToast.mixColorWithTransparency((progress % 256 * 255) / 100, toastColor);

				Button sample = (Button) findViewById(R.id.sample_transparency);
				sample.setBackgroundColor(progressColor);

			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Back also reports the starting value, after super has dismissed the dialog.
		listener.onNewSelection(oldValue);
	}
}
