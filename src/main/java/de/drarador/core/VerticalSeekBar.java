/*
 * Stands a SeekBar upright: measuring and sizing swap width and height, drawing rotates the
 * canvas, and touches map the height to progress. Throughout, the base class keeps working in its
 * own unrotated frame.
 */
package de.drarador.core;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged from bottom (0) to top (max).
 */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Width and height are swapped so that the base class lays its track along the view's
		// height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		// Rotating by -90 degrees and then shifting by the height puts the base class's left end
		// at the bottom.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// The top is max. For example, with max 100 and height 400, a touch at y 100 gives 100
			// - 25 = 75.
			setProgressAndThumb(getMax() - (int) (getMax() * event.getY() / getHeight()));
			break;
		}
		return true;
	}

	public void setProgressAndThumb(int progress) {
		setProgress(progress);
		// the thumb is placed for the rotated size
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
}
