/*
 * Shows a themed dialog for editing the sync server address and port, prefilled from Prefs.
 * Confirm checks that the address is either a URL or an IP address. If it is neither, an error
 * line appears and the dialog stays open; otherwise both fields are saved to Prefs and the hosting
 * activity dismisses the dialog. Cancel dismisses without saving.
 */
package de.drarador.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.drarador.R;
import de.drarador.Utils;
import de.drarador.core.AndroidUtils;
import de.drarador.core.BaseDialogActivity;
import de.drarador.core.Prefs;

import org.apache.commons.validator.routines.InetAddressValidator;
import org.apache.commons.validator.routines.UrlValidator;

public class DialogSyncAddress extends BaseDialogFragment {

	/**
	 * Held as a field so the confirm listener, created inside onCreateDialog, can show or hide the
	 * message on each later click.
	 */
	TextView txtErrorMessage;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The hosting activity must be a BaseDialogActivity or this cast throws
		// ClassCastException; that activity also closes the dialog through dismissMyDialog.
		final BaseDialogActivity context = (BaseDialogActivity) this.getActivity();
		final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
		final View v = AndroidUtils.inflate(R.layout.dialog_sync_address, null, context);
		this.setTitleDialog(R.string.dialog_title_set_sync_address, v);
		final EditText editAddress = v.findViewById(R.id.edit_address);
		final EditText editPort = v.findViewById(R.id.edit_port);

		// A field stays empty when the stored value fails Utils.isGoodString.
		if (Utils.isGoodString(Prefs.getAddress())) {
			editAddress.setText(String.valueOf(Prefs.getAddress()));
		}

		if (Utils.isGoodString(Prefs.getPort())) {
			editPort.setText(String.valueOf(Prefs.getPort()));
		}
		final LinearLayout btnCancel = v.findViewById(R.id.btn_cancel);
		final LinearLayout btnConfirm = v.findViewById(R.id.btn_confirm);
		this.txtErrorMessage = v.findViewById(R.id.txt_error_message);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.dismissMyDialog();
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address =
					 editAddress.getText().toString();
				// The address passes if either validator accepts it: a full URL with a scheme, or
				// a bare IP literal such as 192.168.0.10.
				final UrlValidator validatorUrl = UrlValidator.getInstance();
				final InetAddressValidator validatorInet = InetAddressValidator
					 .getInstance();

				if (!Utils.isGoodString(address)
					 || (!validatorUrl.isValid(address) && !validatorInet
					 .isValid(address))) {
					DialogSyncAddress.this.txtErrorMessage
						 .setText("This is not proper internet address");
					DialogSyncAddress.this.txtErrorMessage
						 .setVisibility(View.VISIBLE);
					// Returning early keeps the dialog open and leaves Prefs unchanged.
					return;
				} else {
					DialogSyncAddress.this.txtErrorMessage
						 .setVisibility(View.INVISIBLE);
				}

				// Only the address is checked; the port text is saved exactly as typed, even when
				// empty or not a number.
				Prefs.saveAddress(editAddress.getText().toString());
				Prefs.savePort(editPort.getText().toString());

				context.dismissMyDialog();
			}
		});

		dialog.setContentView(v);
		return dialog;
	}

}
