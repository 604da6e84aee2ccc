/*
 * Gathers static helpers for the push feature: logging under one tag, storing which push opened
 * the game, clearing posted notifications, and reading the server settings from string resources.
 */
package com.veldatro.plugins.pushnotification;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.veldatro.plugins.util.R;
import com.veldatro.plugins.utilities.Util;

/**
 * The game's push notifications: their settings, log and state.
 */
public class RGPushNotification {

    private static final String TAG = "RGPushNotification";

    public static void showLog(String message) {
        Log.d(TAG, message);
    }

    public static void showErrorLog(String message) {
        // String.valueOf turns a null message into "null" before it reaches Log.e.
        Log.e(TAG, String.valueOf(message));
    }

    /** Stores the id of the push that opened the game, for the game's scripts to read. */
    public static void setIsGameOpenedFromPush(Context context, int pnid) {
        // Stored as an int under a fixed key; the pnid is written as given, -1 included.
        Util.putIntInSharedPref(context, "GAME_OPENED_FROM_PUSH", pnid);
    }

    /**
     * Cancels every notification this app has posted, not only push ones.
     */
    public static void clearNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /** The push server's base URL, ending in "/" (setting push_notification_url). */
    public static String getPushNotificationURL(Context context) {
        return context.getString(R.string.push_notification_url);
    }

    /** This game's id on the push server (setting push_game_id). */
    public static String getGameId(Context context) {
        return context.getString(R.string.push_game_id);
    }
}
