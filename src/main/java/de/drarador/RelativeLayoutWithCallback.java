package de.drarador;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Tells its callback its height, so that the overlay covers the whole right pane.
 */
public class RelativeLayoutWithCallback extends RelativeLayout {
	public SyncActivity callback;

	public RelativeLayoutWithCallback(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (callback != null) {
			callback.setRightOverlayHeight(h);
		}
	}
}
