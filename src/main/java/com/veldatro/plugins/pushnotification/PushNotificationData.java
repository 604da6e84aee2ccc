/*
 * Turns a notification's message string into three fields; missing keys fall back to defaults
 * instead of failing.
 */
package com.veldatro.plugins.pushnotification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data a notification carries in its "message" extra, a JSON object such as
 * {"pnid":5,"url":"https://...","isLocalNotification":false}.
 */
public class PushNotificationData {

    /** Page to open; empty opens the game. */
    public String url;
    public boolean isLocalNotification;
    /** The push server's id of this push; -1 when it has none. */
    public int pnid;

    /** Returns null where the message is no JSON object. */
    public static PushNotificationData parsePushData(String message) {
        try {
            JSONObject json = new JSONObject(message);
            PushNotificationData data = new PushNotificationData();
            // A missing url key gives an empty string, not null.
            data.url = json.optString("url");
            // A missing flag reads as false.
            data.isLocalNotification = json.optBoolean("isLocalNotification");
            // A missing or non-numeric pnid gives -1.
            data.pnid = json.optInt("pnid", -1);
            return data;
        } catch (JSONException e) {
            RGPushNotification.showErrorLog("Push data is no JSON object: " + message);
            return null;
        }
    }
}
