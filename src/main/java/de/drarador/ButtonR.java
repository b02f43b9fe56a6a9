/*
 * Button that sets a Roboto typeface chosen by a font-type attribute from its XML layout.
 */
package de.drarador;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonR extends Button {
	public ButtonR(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ButtonR);
		// Null when the layout omits the attribute, which the default below covers.
		String type = ta.getString(0);
		ta.recycle();

		if (type == null) type = FontUtils.FontTypes.NORMAL;

		setTypeface(FontUtils.getRobotoTypeface(context, type));
	}
}
