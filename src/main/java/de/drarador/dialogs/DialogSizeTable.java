/*
 * Edits the stored table size in three fields, each prefilled from Prefs (defaults 200, 400 and
 * 10). On confirm, each field is parsed, held at zero or above and saved, and then the dialog
 * closes. Cancel closes it without saving.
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

public class DialogSizeTable extends BaseDialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		final BaseDialogActivity context = (BaseDialogActivity)getActivity();
		final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
		final View v = AndroidUtils.inflate(R.layout.dialog_table_size, null, context);
		setTitleDialog(R.string.title_table_size, v);

		final EditText editX = (EditText) v.findViewById(R.id.edit_x);
		final EditText editY = (EditText) v.findViewById(R.id.edit_y);
		final EditText editZ = (EditText) v.findViewById(R.id.edit_z);

		editX.setText(String.valueOf(Prefs.getTableX()));
		editY.setText(String.valueOf(Prefs.getTableY()));
		editZ.setText(String.valueOf(Prefs.getTableZ()));

		final LinearLayout btnCancel = (LinearLayout) v.findViewById(R.id.btn_cancel);
		final LinearLayout btnConfirm = (LinearLayout) v.findViewById(R.id.btn_confirm);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.dismissMyDialog();
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Each axis is parsed on its own, so one bad field does not affect the others. For
				// example, "-5" becomes 0, and "abc" or an empty field also becomes 0. Unlike the
				// max lines dialog, no alert is shown.
				int x;
				try {
					x = Integer.parseInt(editX.getText().toString());
					x = Math.max(0, x);
				} catch (Exception e) { x = 0; }
				
				int y;
				try {
					y = Integer.parseInt(editY.getText().toString());
					y = Math.max(0, y);
				} catch (Exception e) { y = 0; }
				
				int z;
				try {
					z = Integer.parseInt(editZ.getText().toString());
					z = Math.max(0, z);
				} catch (Exception e) { z = 0; }

				// Each setter commits on its own, so the three values are written one after
				// another rather than as a single edit.
				Prefs.setTableX(x);
				Prefs.setTableY(y);
				Prefs.setTableZ(z);

				context.dismissMyDialog();
			}
		});

		dialog.setContentView(v);

		return dialog;
	}

}
