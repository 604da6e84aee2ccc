/*
 * Passes a string to a named method on a named Unity GameObject through UnityPlayer's message call
 * and returns nothing, so any answer has to come back the same way.
 */
package com.veldatro.plugins.utilities;

import com.unity3d.player.UnityPlayer;

/**
 * Sends the plugins' answers to the game's scripts: a method call on a Unity GameObject with one string.
 */
public class UnityController {

	public static void sendMessageToUnity(String gameObject, String method, String message) {
		UnityPlayer.UnitySendMessage(gameObject, method, message);
	}
}
