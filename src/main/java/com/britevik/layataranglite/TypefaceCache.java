/*
 * Caches typefaces loaded from assets in a static table keyed by path, so repeated calls reuse one
 * instance; a failed load returns null and is not cached.
 */
package com.britevik.layataranglite;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {
	private static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	public static Typeface loadTypeface(String path, Context context) {
		Typeface tf = cache.get(path);
		if (tf == null) {
			try {
				tf = Typeface.createFromAsset(context.getAssets(), path);
			} catch (Exception e) {
				return null;
			}
			cache.put(path, tf);
		}
		return tf;
	}

}
