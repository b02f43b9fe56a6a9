/*
 * Text view whose typeface is read from the first attribute of its TextViewR styleable, resolved
 * through FontUtils, and set to "normal" when that attribute is absent.
 */
package de.drarador;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewR extends TextView
{

    public TextViewR(Context context, AttributeSet attrs)
    {
	super(context, attrs);

	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewR);
	String typeface = a.getString(0);
	a.recycle();
	if (typeface == null)
	    typeface = "normal";

	setTypeface(FontUtils.getRobotoTypeface(context, typeface));
    }
}
