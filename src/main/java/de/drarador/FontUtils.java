/*
 * Loads Roboto typefaces from app assets by font-type key, mapping each key to a file name and
 * caching each created Typeface.
 */
package de.drarador;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontUtils {
	public interface FontTypes {
		String BOLD          = "bold";
		String NORMAL        = "normal";
		String MEDIUM_ITALIC = "medium-italic";
	}

	/**
	 * Public and mutable, so changing an entry alters which file a key loads unless that key is
	 * already cached.
	 */
	public static Map<String, String> fontMap = new HashMap<>();

	static {
		fontMap.put(FontTypes.BOLD, "Roboto-Bold.ttf");
		fontMap.put(FontTypes.NORMAL, "Roboto-Medium.ttf");
		fontMap.put(FontTypes.MEDIUM_ITALIC, "Roboto-MediumItalic.ttf");
	}

	private static Map<String, Typeface> typefaceCache = new HashMap<>();

	// NOTE: this should ideally use some LruCache for better implementation
	public static Typeface getRobotoTypeface(Context context, String fontType) {
		String fontPath = fontMap.get(fontType);
		// An unknown type yields a null path, which is still passed to createFromAsset.
		if (!typefaceCache.containsKey(fontType))
			typefaceCache.put(fontType, Typeface.createFromAsset(context.getAssets(), fontPath));
		return typefaceCache.get(fontType);
	}
}
