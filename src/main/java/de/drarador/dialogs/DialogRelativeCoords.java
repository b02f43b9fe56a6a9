/*
 * Dialog that chooses between relative and absolute coordinates, stored as a boolean in Prefs
 * under RELATIVE_COORDS. The radio buttons show the current setting. Tapping either row wrapper
 * saves that choice and closes the dialog right away, with no separate confirm step.
 */
package de.drarador.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import de.drarador.R;
import de.drarador.core.AndroidUtils;
import de.drarador.core.BaseDialogActivity;
import de.drarador.core.CheckableLinearLayout;
import de.drarador.core.Prefs;

public class DialogRelativeCoords extends BaseDialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		final BaseDialogActivity context = (BaseDialogActivity)getActivity();
		final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
		final View v = AndroidUtils.inflate(R.layout.dialog_relative, null, context);
		setTitleDialog(R.string.title_relative_coords, v);
		
		// If nothing is stored, the value is false, so absolute mode is shown as selected.
		final boolean isRelative = Prefs.getBoolean(Prefs.RELATIVE_COORDS, false);
		
		final CheckableLinearLayout btnRelative = (CheckableLinearLayout) v.findViewById(R.id.wrapper_relative);
		final CheckableLinearLayout btnAbsolute = (CheckableLinearLayout) v.findViewById(R.id.wrapper_absolute);
		
		final RadioButton radioRelative = (RadioButton) v.findViewById(R.id.radio_relative);
		final RadioButton radioAbsolute = (RadioButton) v.findViewById(R.id.radio_absolute);
		
		// Exactly one radio is checked, matching the stored flag.
		radioAbsolute.setChecked(!isRelative);
		radioRelative.setChecked(isRelative);
		
		// The click listeners sit on the wrapper layouts, not on the radios, and the radios are
		// never updated on click because the dialog closes at once.
		btnAbsolute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Prefs.putBool(Prefs.RELATIVE_COORDS, false);
				context.dismissMyDialog();
			}
		});
		
		btnRelative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Prefs.putBool(Prefs.RELATIVE_COORDS, true);
				context.dismissMyDialog();
			}
		});
		
		dialog.setContentView(v);
		
		return dialog;
	}
}
