/*
 * Shows a dialog for the X, Y and Z zero point, prefilled from Prefs. Confirm parses each field as
 * a float, writes all three back to Prefs and dismisses through the hosting BaseDialogActivity.
 * Cancel dismisses without saving.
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

public class DialogZeroPoint extends BaseDialogFragment {
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		final BaseDialogActivity context = (BaseDialogActivity)this.getActivity();
		final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
		final View v = AndroidUtils.inflate(R.layout.dialog_zero_point, null, context);
		this.setTitleDialog(R.string.title_zero_point, v);
		final EditText editX = v.findViewById(R.id.edit_x);
		final EditText editY = v.findViewById(R.id.edit_y);
		final EditText editZ = v.findViewById(R.id.edit_z);
		
		// String.valueOf of a float gives text such as "0.0" or "12.5", which Float.parseFloat
		// reads back unchanged on confirm.
		editX.setText(String.valueOf(Prefs.getZeroX()));
		editY.setText(String.valueOf(Prefs.getZeroY()));
		editZ.setText(String.valueOf(Prefs.getZeroZ()));
		
		final LinearLayout btnCancel = v.findViewById(R.id.btn_cancel);
		final LinearLayout btnConfirm = v.findViewById(R.id.btn_confirm);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.dismissMyDialog();
			}
		});
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each axis starts at 0 and is parsed on its own. An empty or malformed field such
				// as "abc" saves 0 for that axis, while the other axes keep their parsed values.
				float x = 0, y = 0, z = 0;

				try { x = Float.parseFloat(editX.getText().toString()); } catch (Exception e) { /* eat parse error */ }
				try { y = Float.parseFloat(editY.getText().toString()); } catch (Exception e) { /* eat parse error */ }
				try { z = Float.parseFloat(editZ.getText().toString()); } catch (Exception e) { /* eat parse error */ }

				// All three values are written on every confirm, even if none was edited.
				Prefs.setZeroX(x);
				Prefs.setZeroY(y);
				Prefs.setZeroZ(z);
				
				context.dismissMyDialog();
			}
		});
		
		
		dialog.setContentView(v);
		return dialog;
	}
}
