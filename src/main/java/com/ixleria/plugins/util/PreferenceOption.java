/*
 * Reads a boolean from the app's default shared preferences, giving false when the key was never
 * set.
 */
package com.ixleria.plugins.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceOption {

	public static boolean getIsAllow3G(Context context, String key){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
	}
}
