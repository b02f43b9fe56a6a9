/*
 * EditText that applies a Roboto typeface from FontUtils, chosen by an optional font-type layout
 * attribute that defaults to the normal type.
 */
package de.drarador;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextR extends EditText {
	public EditTextR(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EditTextR);
		String type = ta.getString(0);
		// Recycled once the value is read, so the array is not used afterwards.
		ta.recycle();

		if (type == null) type = FontUtils.FontTypes.NORMAL;

		setTypeface(FontUtils.getRobotoTypeface(context, type));
	}
}
