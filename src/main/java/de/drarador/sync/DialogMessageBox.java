/*
 * Shows a message box described by mRequest, with a title, a message and up to four buttons
 * labelled from mRequest.mLabels, and reports the choice to the hosting SyncActivity. A button
 * click stores the button's index in mSelectedId and passes it on with the flag true. A dismissal
 * without a click reports CANCEL_ID with the flag false. When soundType is 1 and soundRepeat is
 * non-zero, the default ringtone plays a set number of times or loops. Pausing or dismissing the
 * dialog stops it.
 */
package de.drarador.sync;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.drarador.R;
import de.drarador.SyncActivity;
import de.drarador.Utils;
import de.drarador.core.AndroidUtils;
import de.drarador.core.BaseDialogActivity;
import de.drarador.dialogs.BaseDialogFragment;

import java.util.ArrayList;

public class DialogMessageBox extends BaseDialogFragment {
	/**
	 * Starts at CANCEL_ID so onDismiss can tell whether a button click already reported a result.
	 */
	public byte mSelectedId = RequestShowMessageBox.CANCEL_ID;
	public RequestShowMessageBox mRequest;
	/**
	 * Non-null while a player is held; stopPlayer releases it and clears the field.
	 */
	MediaPlayer mp;
	/**
	 * Plays still to go, counted down by the listeners below.
	 */
	private byte mRepeatCount;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		BaseDialogActivity activity = (BaseDialogActivity) getActivity();

		final Dialog dialog = new Dialog(getActivity(), R.style.ThemeDialog);

		final View v = AndroidUtils.inflate(R.layout.dialog_message_box, null, getActivity());

		TextView message = (TextView) v.findViewById(R.id.txt_message);

		ArrayList<Button> arrayButtons = new ArrayList<Button>();
		Button b0 = (Button) v.findViewById(R.id.btn_dialog_0);
		Button b1 = (Button) v.findViewById(R.id.btn_dialog_1);
		Button b2 = (Button) v.findViewById(R.id.btn_dialog_2);
		Button b3 = (Button) v.findViewById(R.id.btn_dialog_3);
		arrayButtons.add(b0);
		arrayButtons.add(b1);
		arrayButtons.add(b2);
		arrayButtons.add(b3);

		if (mRequest != null) {
			setTitleDialog(mRequest.mTitle, v);
			message.setText(mRequest.mMessage);
			// Needs mLabels to hold at least four entries. The byte index becomes the button's tag
			// as a boxed Byte, which the click handler casts back.
			for (byte i = 0; i < 4; ++i) {
				final String title = mRequest.mLabels.get(i);
				Button b = arrayButtons.get(i);
				b.setTag(i);
				// Buttons whose label fails Utils.isGoodString are set to GONE, so they take no
				// space.
				if (Utils.isGoodString(title)) {
					b.setText(title);
					b.setVisibility(View.VISIBLE);
					b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SyncActivity a = (SyncActivity) getActivity();
							DialogMessageBox.this.mSelectedId = (Byte) v.getTag();
							a.dismissMessageBoxWithResult(DialogMessageBox.this.mSelectedId, mRequest, true);
						}
					});
				} else {
					b.setVisibility(View.GONE);
				}
			}
		}

		// Sound starts as soon as the dialog is built.
		playSoundIfNeeded();

		dialog.setContentView(v);
		return dialog;
	}

	private void playSoundIfNeeded() {
		if (mRequest == null) {
			return;
		}
		if (mRequest.soundRepeat == 0) {
			return;
		}
		if (mRequest.soundType != 1) {
			return;
		}
		mp = new MediaPlayer();
		try {
			// If the ringtone cannot be set as the source, the player is released and no sound
			// plays.
			mp.setDataSource(getActivity(), Settings.System.DEFAULT_RINGTONE_URI);
		} catch (Exception e) {
			mp.release();
			mp = null;
		}
		if (mp == null) {
			return;
		}
		mp.setScreenOnWhilePlaying(true);
		// Example: soundRepeat 3 gives three plays, with the count dropping 3→2→1→0 on each
		// completion. At 0 the player is stopped and released.
		mRepeatCount = mRequest.soundRepeat;
		if (mRequest.soundRepeat > 0) {
			mp.setLooping(false);
			mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					try {
						--mRepeatCount;
						if (mRepeatCount > 0) {
							mp.start();
						} else {
							mp.stop();
							mp.release();
						}
					} catch (Exception e) {

					}
				}
			});
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						--mRepeatCount;
						if (mRepeatCount > 0) {
							mp.setLooping(false);
							mp.start();
						} else {
							mp.stop();
							mp.release();
						}
					} catch (Exception e) {

					}
				}
			});
		} else {
			// A negative soundRepeat loops until stopPlayer runs.
			mp.setLooping(true);
		}
		try {
			// prepare blocks until the source is ready, so start can follow directly.
			mp.prepare();
		} catch (Exception e) {
			mp.release();
			mp = null;
		}
		if (mp == null) {
			return;
		}
		mp.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mp != null) {
			stopPlayer();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		SyncActivity a = (SyncActivity) getActivity();
		if (a != null) {
			// Only reports when no button set mSelectedId.
			if (mSelectedId == RequestShowMessageBox.CANCEL_ID && mRequest != null) {
				a.dismissMessageBoxWithResult(mSelectedId, mRequest, false);
			}
		}
		// Stops the sound however the dialog closed.
		stopPlayer();
		super.onDismiss(dialog);
	}

	public void stopPlayer() {
		if (mp != null) {
			// stop can throw if a completion listener already released this player; the error is
			// ignored and the field is still cleared.
			try {
				mp.stop();
				mp.release();
			} catch (Exception e) {

			}
			mp = null;
		}
	}
}
