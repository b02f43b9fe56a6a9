/*
 * Dialog that edits the stored step size. It pre-fills the field with the saved value, or 1 if
 * none is saved. On confirm it parses the text and checks that it lies between 0 and 50. A value
 * outside that range is replaced with 1 and an alert is shown.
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

public class DialogNxxStepSize extends BaseDialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		final BaseDialogActivity context = (BaseDialogActivity)getActivity();
		final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
		final View v = AndroidUtils.inflate(R.layout.dialog_step_size, null, context);
		setTitleDialog(R.string.title_step_size, v);
		
		final int number = Prefs.getInt(Prefs.STEP_SIZE, 1);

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
				// The -1 default means empty or non-numeric text lands in the too-small branch.
				// For example, "abc" is saved as 1 and the too-small alert is shown.
				Integer number = -1;
				
				try {
					final String text = editNumber.getText().toString();
					number = Integer.parseInt(text);
				} catch (Exception e) { }
				
				if (number < 0) 
				{
					number = 1;
					AndroidUtils.alert(getString(R.string.alert_n_too_small), context);
				} 
				else if (number > 50) 
				{
					number = 1;
					AndroidUtils.alert(getString(R.string.aler_n_too_big), context);
				}
				
				// This runs even after an alert, so a rejected entry still replaces the stored
				// value with 1.
				Prefs.putInt(Prefs.STEP_SIZE, number);
				
				context.dismissMyDialog();
			}
		});
		
		dialog.setContentView(v);
		
		return dialog;
	}
}
