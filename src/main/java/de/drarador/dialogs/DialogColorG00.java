/*
 * Shows a color picker preset to the stored G00 color. Once a color is picked, it saves the color
 * under COLOR_G00 and asks the host activity to close the dialog.
 */
package de.drarador.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;

import de.drarador.core.BaseDialogActivity;
import de.drarador.core.Prefs;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class DialogColorG00 extends BaseDialogFragment {
   
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// The host must be a BaseDialogActivity, because dismissal goes through its
		// dismissMyDialog.
		final BaseDialogActivity context = (BaseDialogActivity)getActivity();
		
		final int startColor = Color.parseColor(Prefs.getColor(Prefs.COLOR_G00)); 
		final ColorPickerDialog colorPicker = new ColorPickerDialog(context, startColor);
		setColorPickerTitle(colorPicker, mTitle, context);
		
		// The alpha slider is hidden because saveColor drops alpha anyway.
		colorPicker.setAlphaSliderVisible(false);
		colorPicker.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
			@Override
			public void onColorChanged(int newColor)
			{
				Prefs.saveColor(Prefs.COLOR_G00, newColor);
				context.dismissMyDialog();
			}
		});
		return colorPicker;
	}
}
