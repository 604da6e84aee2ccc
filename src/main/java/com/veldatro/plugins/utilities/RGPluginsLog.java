/*
 * Sends each plugin debug message to Android's log at debug level, always under the same tag.
 */
package com.veldatro.plugins.utilities;

import android.util.Log;

/**
 * Debug log of the game's plugins.
 */
public class RGPluginsLog {

	private static final String TAG = "RGPlugins";

	public static void d(String message) {
		Log.d(TAG, message);
	}
}
