package de.drarador.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import de.drarador.SyncActivity;

/**
 * An arrow of the remote control: pressing it starts a move, releasing it stops the move.
 */
public class ImageArrow extends ImageLabel {
	public SyncActivity callback;

	public ImageArrow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (callback != null) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				setPressed(true);
				callback.arrowPressed(this);
				break;
			// CANCEL also counts as a release, so a move started on DOWN is stopped when the
			// gesture is taken away.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				callback.arrowReleased(this);
				break;
			}
		}
		// Consumes every event, even without a callback, so the UP after a DOWN still arrives
		// here.
		return true;
	}
}
