/*
 * Answers two device questions: whether Amazon's messaging class can be loaded, and what the
 * system's ANDROID_ID setting is.
 */
package com.veldatro.plugins.utilities;

import android.content.Context;
import android.provider.Settings;

/**
 * Facts about the device the game runs on.
 */
public class DeviceUtility {

	/** Amazon Device Messaging is there on devices whose system holds its class. */
	public static boolean isADMAvailable() {
		try {
			// Looked up by name, so the check compiles and runs on devices without that library.
			Class.forName("com.amazon.device.messaging.ADM");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
