package de.drarador.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button that shows its content description as a word over its image.
 */
public class ImageLabel extends ImageView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ImageLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		if (word != null) {
			// 20sp, smaller where the word is wider than the image
			mPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
			// Shrinks the text to at most 75% of the view's width: size 40px, word 300px wide,
			// view 200px gives 40*0.75*200/300 = 20px.
			mPaint.setTextSize(Math.min(mPaint.getTextSize(),
					mPaint.getTextSize() * 0.75f * getWidth() / mPaint.measureText(word.toString())));
			// Ascent is negative, so this baseline puts the middle of the glyphs at the middle of
			// the view.
			canvas.drawText(word.toString(), getWidth() / 2f,
					(getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
		}
	}
}
