// A small working replacement for the customfonts library, which no registry serves: loads a
// font from the app's assets once and keeps it for later calls.
package com.github.browep.customfonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontCache {

	private static final Map<String, Typeface> fonts = new HashMap<String, Typeface>();

	public static Typeface getTypeface(Context context, String assetName) {
		Typeface font = fonts.get(assetName);
		if (font == null) {
			font = Typeface.createFromAsset(context.getAssets(), assetName);
			fonts.put(assetName, font);
		}
		return font;
	}
}
