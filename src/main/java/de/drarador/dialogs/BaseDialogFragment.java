/*
 * Base for the app's dialog fragments. It gives subclasses helpers that put a title into a shared
 * top-bar view and that restyle a color picker's title and hint with the Roboto font.
 */
package de.drarador.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import de.drarador.FontUtils;
import de.drarador.R;
import de.drarador.core.AndroidUtils;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class BaseDialogFragment extends DialogFragment {

	/**
	 * Subclasses pass this title to setColorPickerTitle. It stays null unless it is set from
	 * outside before the dialog is created.
	 */
	public String mTitle;  
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Subclasses override this, because the base class supplies no dialog.
		return null;
	}
	
	protected void setTitleDialog(int title, View dialog)
	{
		setTitleDialog(getString(title), dialog);
	}
	
	protected void setTitleDialog(String title, View dialog)
	{
		AndroidUtils.setText(R.id.title_topbar, title, dialog);
	}
	
	protected void setColorPickerTitle(ColorPickerDialog colorPicker, String title, Context context)
	{
		// Both views are looked up in the picker's own layout. That layout must contain these ids,
		// or the setTypeface calls fail on a null view.
		final TextView txtTitle = (TextView)colorPicker.findViewById(R.id.title_topbar);
		final TextView txtLabel = (TextView)colorPicker.findViewById(R.id.label_press_to_apply);
		txtTitle.setTypeface(FontUtils.getRobotoTypeface(context, "normal"));
		txtLabel.setTypeface(FontUtils.getRobotoTypeface(context, "normal"));
		txtLabel.setText(getString(R.string.press_color_to_apply));
		txtTitle.setText(title);
	}
}
