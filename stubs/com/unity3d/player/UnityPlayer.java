// Stand-in for the Unity engine's player (the host program is not rebuilt): the activity the game runs in
// and the message channel to the game's scripts, which here prints one line a message.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("[Unity] " + gameObject + "." + method + "(" + message + ")");
    }
}
