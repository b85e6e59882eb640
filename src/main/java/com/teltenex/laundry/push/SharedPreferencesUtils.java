/*
 * Reads one value from the push prefs file, whatever type it was saved as, and returns the given
 * default when the key is missing. The result is returned as Object, so its type is whatever was
 * stored under the key.
 */
package com.teltenex.laundry.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push ids (userId, channelId) kept in prefs.
 */
public class SharedPreferencesUtils {
	private static final String FILE_NAME = "push";

	public static Object getParam(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Object value = sp.getAll().get(key);
		return value == null ? defaultObject : value;
	}
}
