/*
 * Edits the stored maximum instruction count through a text field. The field is prefilled with the
 * current value, or 1000 if none is set. Confirm parses the text, clamps it to 1..1000, saves it
 * and dismisses; cancel dismisses without saving.
 */
package de.drarador.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.drarador.R;
import de.drarador.core.AndroidUtils;
import de.drarador.core.BaseDialogActivity;
import de.drarador.core.Prefs;

public class DialogMaxLines extends BaseDialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		final BaseDialogActivity context = (BaseDialogActivity)getActivity();
		final Dialog dialog = new Dialog(getActivity(), R.style.ThemeDialog);
		final View v = AndroidUtils.inflate(R.layout.dialog_max_lines, null, getActivity());

		// Uses the same 1000 as the upper clamp applied on confirm.
		final int number = Prefs.getInt(Prefs.MAX_INSTRUCTIONS, 1000);

		setTitleDialog(R.string.title_max_lines, v);

		final EditText editNumber = (EditText) v.findViewById(R.id.edit_number);
		editNumber.setText("" + number);

		final LinearLayout btnCancel = (LinearLayout) v .findViewById(R.id.btn_cancel);
		final LinearLayout btnConfirm = (LinearLayout) v .findViewById(R.id.btn_confirm);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				context.dismissMyDialog();
			}
		});
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The -1 survives a failed parse, so empty or non-numeric text falls into the
				// too-small branch and becomes 1.
				Integer number = -1;
				
				try {
					final String text = editNumber.getText().toString();
					number = Integer.parseInt(text);
				} catch (Exception e) { }
				
				// Examples: "0" becomes 1 and "2500" becomes 1000, each with an alert, while "250"
				// is saved unchanged.
				if (number < 1) {
					number = 1;
					AndroidUtils.alert(getString(R.string.alert_command_count_too_small), context);
				} else if (number > 1000) {
					number = 1000;
					AndroidUtils.alert(getString(R.string.alert_command_count_too_big), context);
				}
				
				// The clamped value is saved even after an alert, and the dialog closes right
				// away.
				Prefs.putInt(Prefs.MAX_INSTRUCTIONS, number);
				
				context.dismissMyDialog();
			}
		});
		
		dialog.setContentView(v);

		return dialog;
	}
}
