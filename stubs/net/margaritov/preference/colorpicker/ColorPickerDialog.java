/*
 * Stand-in for ColorPickerDialog of the net.margaritov.preference.colorpicker library, which no
 * registry here serves. Only what the app calls: it shows the start colour and the new one, takes
 * the new colour as its hex value and hands it to the listener when the new colour is pressed.
 */
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import de.drarador.R;

public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private OnColorChangedListener mListener;
	private boolean mAlphaSliderVisible = true;
	private int mNewColor;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		setContentView(R.layout.dialog_color_picker);
		mNewColor = initialColor;

		final View newPanel = findViewById(R.id.new_color_panel);
		findViewById(R.id.old_color_panel).setBackgroundColor(initialColor);
		newPanel.setBackgroundColor(initialColor);

		final EditText hexValue = (EditText) findViewById(R.id.hex_val);
		hexValue.setText(String.format("#%06X", 0xFFFFFF & initialColor));
		hexValue.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				try {
					int color = Color.parseColor(s.toString().startsWith("#") ? s.toString() : "#" + s);
					mNewColor = mAlphaSliderVisible ? color : 0xFF000000 | color;
					newPanel.setBackgroundColor(mNewColor);
				} catch (IllegalArgumentException e) {
					// not a colour (yet): keep the last one
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		newPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onColorChanged(mNewColor);
				}
				dismiss();
			}
		});
	}

	public void setAlphaSliderVisible(boolean visible) {
		mAlphaSliderVisible = visible;
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}
}
