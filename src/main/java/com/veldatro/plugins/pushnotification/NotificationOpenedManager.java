/*
 * Handles a tapped push notification by parsing its "message" extra into push data and opening
 * either the app's own launch activity or a view intent for the payload URL. After that attempt,
 * whether or not it succeeded, it sends a GET acknowledgment for non-local notifications. It then
 * records the notification id as the reason the game was opened and clears notifications.
 */
package com.veldatro.plugins.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.veldatro.plugins.utilities.DeviceUtility;
import com.veldatro.plugins.utilities.NetworkUtil;
import com.veldatro.plugins.utilities.Util;

public class NotificationOpenedManager implements KeyConstants
{

    /**
     * The package manager returns null when the package has no launcher activity, and onOpen then
     * logs instead of starting anything.
     */
    private static Intent getIntentToLaunchGame(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    private static Intent getLaunchIntentForURL(String URL) {

        if (URL == null || URL.isEmpty()) {
            Util.showLog("Url is Empty or null");
            return null;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(URL));
        // A new-task flag is required because onOpen starts this intent from the application
        // context, not from an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * Nothing happens if the "message" extra is missing or parsing yields null.
     */
    public static void onOpen(Context context, Intent data) {
        String message = data.getStringExtra("message");
        if (message != null) {
            PushNotificationData pushNotificationData = PushNotificationData.parsePushData(message);
            if (pushNotificationData != null) {
                Intent launchIntent;
                // Launch failures are caught here so that the acknowledgment, open flag and
                // notification clearing below still run.
                try {
                    if (pushNotificationData.url == null || pushNotificationData.url.isEmpty()) {
                        launchIntent = getIntentToLaunchGame(context);
                    }
                    else {
                        launchIntent = getLaunchIntentForURL(pushNotificationData.url);
                    }

                    if (launchIntent != null) {
                        context.getApplicationContext().startActivity(launchIntent);
                    }
                    else {
                        RGPushNotification.showLog("Intent to launch is null");
                    }

                } catch (Exception e) {
                    RGPushNotification.showErrorLog(e.getMessage());
                }

                if (!pushNotificationData.isLocalNotification) {
                    sendAckToRelianceServer(context, pushNotificationData.pnid);
                }

                RGPushNotification.setIsGameOpenedFromPush(context, pushNotificationData.pnid);
                RGPushNotification.clearNotifications(context);
            }
        }
    }

    private static void sendAckToRelianceServer(Context context, final int pid) {
        // When DeviceUtility reports ADM available, no acknowledgment is sent.
        if (DeviceUtility.isADMAvailable()) {
            return;
        }

        if (pid < 0) {
            RGPushNotification.showLog("PID is less than 0, So not sending Ack to server");
            return;
        }
        // With pid 42 the query becomes "?imi=<androidId>&pid=42&flag=1&gid=<gameId>", appended
        // directly to the stored base URL.
        String url = RGPushNotification.getPushNotificationURL(context)
                + "enterNotifyPushAndroid1.0.php?imi=" + DeviceUtility.getAndroidId(context)
                + "&pid=" + pid + "&flag=" + 1 + "&gid=" + RGPushNotification.getGameId(context);
        NetworkUtil.sendGetRequestToURL(url, context);
    }
}
