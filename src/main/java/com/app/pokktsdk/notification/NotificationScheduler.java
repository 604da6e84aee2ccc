/*
 * Arranges a repeating broadcast of ACTION_PULL to this app's own package, at the frequency in the
 * stored settings.
 */
package com.app.pokktsdk.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktStorage;

/**
 * Schedules the repeating pull of the SDK's notifications, at the stored frequency (minutes).
 */
public class NotificationScheduler {

    public static final String ACTION_PULL = "com.app.pokktsdk.NOTIFICATION_PULL";

    private final Context context;

    public NotificationScheduler(Context context) {
        this.context = context;
    }

    public void scheduleNotificationPull() {
        // Minutes to milliseconds; the long literals keep the product in long arithmetic. A
        // frequency of 30 gives 30 × 60 × 1000 = 1,800,000 ms.
        long interval = PokktStorage.getStore(context).getNotificationFrequency() * 60L * 1000L;
        Intent pull = new Intent(ACTION_PULL).setPackage(context.getPackageName());
        // The same request code and intent match any earlier call's PendingIntent, so rescheduling
        // replaces the alarm rather than adding another. The immutable flag is required on newer
        // Android versions.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, pull, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, and the inexact repeat lets the system batch alarms; the
        // first pull comes one interval from now.
        alarms.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, operation);
        Logger.d("Notification pull scheduled every " + interval + " ms");
    }
}
