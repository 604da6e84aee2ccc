/*
 * Static helpers for the plugins: int values kept in the same preferences file that Unity's
 * PlayerPrefs uses, the activity's screen width in pixels, and debug logging through RGPluginsLog.
 */
package com.veldatro.plugins.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small helpers of the game's plugins: log, stored values and screen size.
 */
public class Util {

	/** Unity's PlayerPrefs file, so the game's scripts read what the plugins store. */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
	}

	public static int getIntFromSharedPref(Context context, String key) {
		// A key that was never stored reads as 0, so a stored 0 and a missing key cannot be told
		// apart.
		return prefs(context).getInt(key, 0);
	}

	public static void putIntInSharedPref(Context context, String key, int value) {
		// apply() puts the value in memory at once and writes it to disk in the background, so a
		// later read in this process already sees it.
		prefs(context).edit().putInt(key, value).apply();
	}

	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static void showLog(String message) {
		RGPluginsLog.d(message);
	}
}
