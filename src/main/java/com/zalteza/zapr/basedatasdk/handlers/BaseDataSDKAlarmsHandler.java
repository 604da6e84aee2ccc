package com.zalteza.zapr.basedatasdk.handlers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;
import com.zalteza.zapr.basedatasdk.jobSchedulers.BaseDataSDKJobUtils;
import com.zalteza.zapr.basedatasdk.receivers.BaseSDKBroadcastReceiver;
import com.zalteza.zapr.basedatasdk.receivers.PriorityReceiver;
import com.zalteza.zapr.basedatasdk.services.ConfigUpdateService;
import com.zalteza.zapr.basedatasdk.services.SyncService;
import com.zalteza.zapr.basesdk.Log;

/**
 * Handler to set or cancel alarms in Android
 */
public class BaseDataSDKAlarmsHandler {

    private static final String TAG = "BaseDataSDKAlarmsHandler";

    /**
     * Method to cancel alarm to update config from server
     *
     * @param appContext context of the app that is calling this method
     * @param mLog       reference to the Log class of the app that is calling this method
     */
    public static void cancelConfigAlarm(Context appContext, Log mLog) {
        // mLog is used before any null check, so a null mLog throws inside the try and is caught,
        // and nothing is cancelled.
        try {
            mLog.writeLogToFile(TAG, "cancelling Config Alarm");
            // Build version check
            if (isBuildVersionLessThanOreo()) {
                mLog.writeLogToFile(TAG, "Build version is lesser than oreo");

                // alarm of version less than Oreo
                Intent cancelConfigIntent = new Intent(appContext, ConfigUpdateService.class);
                cancelConfigIntent.setAction("z.service.action.UPDATE_CONFIG");
                // Request code 111, action and ConfigUpdateService must match setConfigAlarm.
                // AlarmManager.cancel only finds an alarm whose PendingIntent matches by
                // component, action and request code.
                PendingIntent cancelConfigPendingIntent = PendingIntent.getService(appContext,
                        111, cancelConfigIntent, 0);
                AlarmManager cancelConfigAlarmManager = (AlarmManager) appContext
                        .getSystemService(Context.ALARM_SERVICE);
                // If the AlarmManager is unavailable, nothing is cancelled, but the method still
                // logs "cancelled Config Alarm".
                if (cancelConfigAlarmManager != null)
                    cancelConfigAlarmManager.cancel(cancelConfigPendingIntent);
            } else {
                mLog.writeLogToFile(TAG, "Build version is oreo");

                // JobScheduler cancellation for Oreo
                BaseDataSDKJobUtils.cancelConfigJobService(appContext, mLog);
            }
            mLog.writeLogToFile(TAG, "cancelled Config Alarm");
        } catch (Exception e) {
            if (mLog != null)
                mLog.writeLogToFile(TAG, "cancelling Config Alarm failed due to error - " + e.getMessage());
            Log.printStackTrace(e);
        }
    }

    public static void cancelDataSDKServiceStartAlarmOnPriorityReceiver(Context appContext, Log mLog) {
        // Does nothing when either argument is null.
        if (appContext != null && mLog != null)
            try {
                mLog.writeLogToFile(TAG, "Cancelling Data SDK Service Start Alarm");
                // must match the intent used in setPriorityReceiverAlarm for the cancel to take effect
                Intent alarmIntent = new Intent(appContext, PriorityReceiver.class);
                alarmIntent.setAction("z.service.action.PR_DATA_SDK_SERVICE_START");
                // Request code 5, the action and PriorityReceiver must equal those in
                // setPriorityReceiverAlarm, or the cancel finds no alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext,
                        5, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    alarmManager.cancel(pendingIntent);
                    mLog.writeLogToFile(TAG, "Cancelled Data SDK Service Start Alarm");
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while cancelling Data SDK Service start alarm.");
                Log.printStackTrace(e);
            }
    }

    /**
     * Method to cancel delayed registration alarm
     *
     * @param appContext context of the app that is calling this method
     */
    public static void cancelDelayedSDKRegistrationAlarm(Context appContext) {
        try {
            // Must match startDelayedSDKRegistration: the same receiver, the same action and
            // request code 175.
            Intent serviceIntent = new Intent(appContext, BaseSDKBroadcastReceiver.class);
            serviceIntent.setAction("z.broadcast.action.DELAYED_REGISTRATION");
            PendingIntent servicePendingIntent = PendingIntent.getBroadcast(
                    appContext, 175, serviceIntent,
                    PendingIntent.FLAG_ONE_SHOT
            );
            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(servicePendingIntent);
            }
            Log.i(TAG, "cancelling delayed registration alarm of Data SDK Service");

        } catch (Error | Exception e) {
            Log.printStackTrace(e);
            Log.e(TAG, "error while calling cancelDelayedSDKRegistrationAlarm due to - " + e.getMessage());
        }
    }


    /**
     * Method to cancel delayed Start alarm
     *
     * @param appContext context of the app that is calling this method
     */
    public static void cancelDelayedStartServiceAlarm(Context appContext) {
        try {
            // Must match delayedStartSDKService: the same receiver, the same action and request
            // code 150.
            Intent serviceIntent = new Intent(appContext, BaseSDKBroadcastReceiver.class);
            serviceIntent.setAction("z.broadcast.action.DELAYED_START");
            PendingIntent servicePendingIntent = PendingIntent.getBroadcast(
                    appContext, 150, serviceIntent,
                    PendingIntent.FLAG_ONE_SHOT
            );
            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(servicePendingIntent);
            }
            Log.i(TAG, "cancelling delayed alarm of Data SDK Service");

        } catch (Error | Exception e) {
            Log.printStackTrace(e);
            Log.e(TAG, "error while calling cancelDelayedStartServiceAlarm due to - " + e.getMessage());
        }
    }

    public static void cancelPriorityCheckAlarm(Context appContext, Log mLog) {
    }

    /**
     * Method to cancel alarm to sync with Backend Service
     *
     * @param appContext context of the app that is calling this method
     * @param mLog       reference to the Log class of the app that is calling this method
     */
    public static void cancelSyncAlarm(Context appContext, Log mLog) {
        try {
            // Like cancelConfigAlarm, a null mLog throws here and no alarm or job is cancelled.
            mLog.writeLogToFile(TAG, "cancelling Sync Alarm");
            // Build version check
            if (isBuildVersionLessThanOreo()) {
                mLog.writeLogToFile(TAG, "Build version is lesser than oreo");

                // alarm of version less than Oreo
                Intent cancelSyncIntent = new Intent(appContext, SyncService.class);
                cancelSyncIntent.setAction("ACTION_SYNC");
                // Extras such as SYNC_TYPE are ignored when PendingIntents are matched. The
                // action, SyncService and request code 101 identify the alarm set by setSyncAlarm.
                cancelSyncIntent.putExtra("SYNC_TYPE", 1);
                PendingIntent cancelSyncPendingIntent = PendingIntent.getService(appContext,
                        101, cancelSyncIntent, 0);
                AlarmManager cancelSyncAlarmManager = (AlarmManager) appContext
                        .getSystemService(Context.ALARM_SERVICE);
                if (cancelSyncAlarmManager != null)
                    cancelSyncAlarmManager.cancel(cancelSyncPendingIntent);
            } else {
                mLog.writeLogToFile(TAG, "Build version is oreo");

                // JobScheduler cancellation for Oreo
                BaseDataSDKJobUtils.cancelSyncJobService(appContext, mLog);
            }
            mLog.writeLogToFile(TAG, "cancelled Sync Alarm");
        } catch (Exception e) {
            if (mLog != null)
                mLog.writeLogToFile(TAG, "cancelling Sync Alarm failed due to error - " + e.getMessage());
            Log.printStackTrace(e);
        }

    }

    /**
     * Method to cancel retry alarm to
     * sync all stored event from app with server OR
     * retry of registration if failed.
     *
     * @param appContext context of the app that is calling this method
     * @param mLog       reference to the Log class of the app that is calling this method
     */
    public static void cancelSyncRetryAlarm(Context appContext, Log mLog) {
        try {
            mLog.writeLogToFile(TAG, "cancelling Registration Retry Alarm");
            // Build version check
            if (isBuildVersionLessThanOreo()) {
                mLog.writeLogToFile(TAG, "Build version is lesser than oreo");

                // alarm of version less than Oreo
                // cancelling registration retry alarm
                Intent cancelSyncIntent = new Intent(appContext, SyncService.class);
                // Both retry types share the action "ACTION_SYNC_RETRY" and request code 102, and
                // extras take no part in matching. So at most one retry alarm exists, and both
                // cancels below target that same alarm.
                cancelSyncIntent.setAction("ACTION_SYNC_RETRY");
                cancelSyncIntent.putExtra("SYNC_TYPE", 0);
                // only one action retry Action at a time
                PendingIntent cancelSyncPendingIntent = PendingIntent.getService(appContext,
                        102, cancelSyncIntent, 0);
                AlarmManager cancelSyncAlarmManager = (AlarmManager) appContext
                        .getSystemService(Context.ALARM_SERVICE);
                if (cancelSyncAlarmManager != null)
                    cancelSyncAlarmManager.cancel(cancelSyncPendingIntent);

                // cancelling sync data retry alarm
                cancelSyncIntent.setAction("ACTION_SYNC_RETRY");
                cancelSyncIntent.putExtra("SYNC_TYPE", 1);
                // only one action retry Action at a time
                cancelSyncPendingIntent = PendingIntent.getService(appContext,
                        102, cancelSyncIntent, 0);
                if (cancelSyncAlarmManager != null)
                    cancelSyncAlarmManager.cancel(cancelSyncPendingIntent);
            } else {
                mLog.writeLogToFile(TAG, "Build version is oreo");

                // JobScheduler cancellation for Oreo
                BaseDataSDKJobUtils.cancelRetrySyncJobService(appContext, mLog);
            }
            mLog.writeLogToFile(TAG, "cancelled Registration Retry Alarm");
        } catch (Exception e) {
            if (mLog != null)
                mLog.writeLogToFile(TAG, "cancelling Registration Retry Alarm failed due to error - " + e.getMessage());
            Log.printStackTrace(e);
        }
    }

    /**
     * Calling this again reuses request code 150 and replaces any pending delayed-start alarm
     * instead of adding a second one.
     */
    public static void delayedStartSDKService(Context appContext) {
        try {
            Intent serviceIntent = new Intent(appContext, BaseSDKBroadcastReceiver.class);
            serviceIntent.setAction("z.broadcast.action.DELAYED_START");
            PendingIntent servicePendingIntent = PendingIntent.getBroadcast(
                    appContext, 150, serviceIntent,
                    PendingIntent.FLAG_ONE_SHOT
            );
            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // RTC_WAKEUP wakes a sleeping device, so the broadcast is delivered about 7,000 ms
                // (7 s) after the call even when the screen is off.
                alarmManager.set(
                        AlarmManager.RTC_WAKEUP,
                        // waiting for 7 seconds.
                        System.currentTimeMillis() + 7000L,
                        servicePendingIntent
                );
            }
            Log.i(TAG, "Alarm set for delayed start of Data SDK Service");

        } catch (Error | Exception e) {
            Log.printStackTrace(e);
            Log.e(TAG, "error while setting ACTION_BASE_DELAYED_START in delayedStartSDKService method due to - " + e.getMessage());
        }
    }

    /**
     * Oreo is API level 26. Below it, AlarmManager is used; from 26 on, the BaseDataSDKJobUtils
     * job methods are used.
     */
    public static boolean isBuildVersionLessThanOreo() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    /**
     * Method to set alarm to update config from server
     *
     * @param appContext    context of the app that is calling this method
     * @param mLog          reference to the Log class of the app that is calling this method
     * @param initialDelay  duration in milliseconds for which initial update config should be delayed
     */
    public static void setConfigAlarm(Context appContext, Log mLog, long initialDelay) {
        try {
            // Unlike the cancel methods, this method accepts a null mLog, because mLog is only
            // used behind null checks.
            Log.v(TAG, "setting Config Alarm");
            // Build version check
            if (isBuildVersionLessThanOreo()) {
                Log.v(TAG, "Build version is lesser than Oreo");

                // alarm of version less than Oreo, repeating every hour
                Intent configIntent = new Intent(appContext, ConfigUpdateService.class);
                configIntent.setAction("z.service.action.UPDATE_CONFIG");
                PendingIntent configPendingIntent = PendingIntent.getService(appContext,
                        111, configIntent, 0);
                AlarmManager configAlarmManager = (AlarmManager) appContext
                        .getSystemService(Context.ALARM_SERVICE);
                if (configAlarmManager != null) {
                    // The first run is initialDelay ms from now, then every 3,600,000 ms (1 hour).
                    // RTC does not wake the device, so a due alarm fires at the next wake-up.
                    // Reusing request code 111 replaces any earlier config alarm.
                    configAlarmManager.setRepeating(AlarmManager.RTC,
                            System.currentTimeMillis() + initialDelay,
                            AlarmManager.INTERVAL_HOUR,
                            configPendingIntent);
                    if (mLog != null) {
                        mLog.writeLogToFile(TAG, "Config Alarm is set");
                    }
                }
            } else {
                Log.v(TAG, "Build version is more than Oreo");
                // JobScheduler for Oreo and beyond
                BaseDataSDKJobUtils.setConfigJobService(appContext, mLog);
                if (mLog != null) {
                    mLog.writeLogToFile(TAG, "ConfigJob is set");
                }
            }
        } catch (Error | Exception e) {
            Log.printStackTrace(e);
            if (mLog != null) {
                mLog.writeLogToFile(TAG, "error while calling setConfigAlarm due to - " + e.getMessage());
            }
        }
    }

    public static void setPriorityCheckAlarm(Context appContext, Log mLog) {
    }

    public static void setPriorityReceiverAlarm(Context appContext, Log mLog) {
        // Does nothing when either argument is null.
        // cancelDataSDKServiceStartAlarmOnPriorityReceiver relies on the same request code 5 and
        // action.
        if(appContext != null && mLog != null) try {
            Intent alarmIntent = new Intent(appContext, PriorityReceiver.class);
            alarmIntent.setAction("z.service.action.PR_DATA_SDK_SERVICE_START");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext,
                    5, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // Fires once, 15,000 ms (15 s) from now, with RTC, so it waits for the device to
                // wake.
                alarmManager.set(AlarmManager.RTC,
                        System.currentTimeMillis() + 15000L,
                        pendingIntent);
                mLog.writeLogToFile(TAG, "PriorityReceiver Alarm is set");
            }
        }catch (Exception e){
            Log.e(TAG, "Error setting setPriorityReceiverAlarm Alarm due to - " + e.getMessage());
            Log.printStackTrace(e);
        }
    }
    
    /**
     * Method to set alarm to sync with Backend Service
     *
     * @param appContext    context of the app that is calling this method
     * @param mLog          reference to the Log class of the app that is calling this method
     * @param syncFrequency interval in milliseconds after which sync should be done
     */
    public static void setSyncAlarm(Context appContext, Log mLog, long syncFrequency) {
        try {
            // mLog must be non-null; otherwise this line throws and neither the alarm nor the job
            // is scheduled.
            mLog.writeLogToFile(TAG, "setting Sync Alarm");
            // Build version check
            if (isBuildVersionLessThanOreo()) {
                mLog.writeLogToFile(TAG, "Build version is lesser than oreo");

                // alarm of version less than Oreo for syncing events, first run after 5 minutes.
                Intent syncIntent = new Intent(appContext, SyncService.class);
                syncIntent.setAction("ACTION_SYNC");
                syncIntent.putExtra("SYNC_TYPE", 1);
                PendingIntent syncPendingIntent = PendingIntent.getService(appContext,
                        101, syncIntent, 0);
                AlarmManager syncAlarmManager = (AlarmManager) appContext
                        .getSystemService(Context.ALARM_SERVICE);
                if (syncAlarmManager != null) {
                    // The first sync is 300,000 ms (5 min) from now, then every syncFrequency ms.
                    // For example, ServiceHandler's default gives 360 × 60,000 = 21,600,000 ms (6
                    // h).
                    syncAlarmManager.setRepeating(AlarmManager.RTC,
                            300000L + System.currentTimeMillis(),
                            syncFrequency,
                            syncPendingIntent);
                }
            } else {
                mLog.writeLogToFile(TAG, "Build version is oreo");

                // JobScheduler for Oreo and beyond
                BaseDataSDKJobUtils.setSyncJobService(appContext, mLog, 1, syncFrequency);
            }
            mLog.writeLogToFile(TAG, "Sync Alarm is set");
        } catch (Error | Exception e) {
            Log.printStackTrace(e);
            if (mLog != null) {
                mLog.writeLogToFile(TAG, "error while calling setSyncAlarm due to - " + e.getMessage());
            }
        }
    }

    /**
     * Method to set a retry to alarm to
     * sync all stored event from app with server OR
     * retry registration if failed.
     *
     * @param appContext    context of the app that is calling this method
     * @param mLog          reference to the Log class of the app that is calling this method
     * @param syncFrequency delay in milliseconds after which the retry should be done
     * @param syncType      Type of sync to be done - 0 or 1 (any other value is treated as 1)
     */
    public static void setSyncRetryAlarm(Context appContext, Log mLog, long syncFrequency, int syncType) {
        // Any value other than 0 becomes 1, so only the two types 0 and 1 reach the intent or the
        // job.
        syncType = (syncType == 0) ? 0 : 1;
        try {
            // mLog must be non-null; otherwise nothing is scheduled and the catch skips logging.
            mLog.writeLogToFile(TAG, "Setting Sync/Registration Retry Alarm. Type: " + syncType);
            // Build version check
            if (isBuildVersionLessThanOreo()) {
                mLog.writeLogToFile(TAG, "Build version is lesser than oreo");

                // alarm of version less than Oreo
                Intent syncIntent = new Intent(appContext, SyncService.class);
                syncIntent.setAction("ACTION_SYNC_RETRY");
                syncIntent.putExtra("SYNC_TYPE", syncType);
                PendingIntent syncPendingIntent = PendingIntent.getService(appContext,
                        102, syncIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager syncAlarmManager = (AlarmManager) appContext
                        .getSystemService(Context.ALARM_SERVICE);
                if (syncAlarmManager != null) {
                    // Cancelling first drops any pending retry of either type, so a new call
                    // reschedules instead of stacking. The retry fires once, syncFrequency ms from
                    // now, without waking the device.
                    syncAlarmManager.cancel(syncPendingIntent);
                    syncAlarmManager.set(AlarmManager.RTC,
                            System.currentTimeMillis() + syncFrequency,
                            syncPendingIntent);
                }
            } else {
                mLog.writeLogToFile(TAG, "Build version is Oreo+");
                // The timestamp is stored before the job is scheduled, so it is kept even if
                // scheduling then throws.
                ConfigDbHelper configDb = ConfigDbHelper.getInstance(appContext);
                // save current system time as last retry time
                configDb.put(
                        "registration_retry_alarm_time",
                        System.currentTimeMillis()
                );

                // JobScheduler for Oreo and beyond
                BaseDataSDKJobUtils.setRetrySyncJobService(appContext, mLog, syncType, syncFrequency);
            }
            mLog.writeLogToFile(TAG, "Sync/Registration Retry Alarm is set. Type: " + syncType);
        } catch (Error | Exception e) {
            Log.printStackTrace(e);
            if (mLog != null) {
                mLog.writeLogToFile(TAG, "Error while setting sync/registration retry alarm : " + e.getMessage());
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * Reusing request code 175 replaces any pending delayed-registration alarm.
     * cancelDelayedSDKRegistrationAlarm must use the same code and action.
     */
    public static void startDelayedSDKRegistration(Context appContext) {
        try {
            Intent registrationIntent = new Intent(appContext, BaseSDKBroadcastReceiver.class);
            registrationIntent.setAction("z.broadcast.action.DELAYED_REGISTRATION");
            PendingIntent registrationPendingIntent = PendingIntent.getBroadcast(
                    appContext, 175, registrationIntent,
                    PendingIntent.FLAG_ONE_SHOT
            );
            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // RTC does not wake the device, so the 5,000 ms (5 s) delay is a minimum.
                alarmManager.set(
                        AlarmManager.RTC,
                        // waiting for 5 seconds.
                        System.currentTimeMillis() + 5000L,
                        registrationPendingIntent
                );
            }
            Log.i(TAG, "Alarm set for delayed registration of Data SDK Service");

        } catch (Error | Exception e) {
            Log.printStackTrace(e);
            Log.e(TAG, "error while setting ACTION_BASE_DELAYED_REGISTRATION in startDelayedSDKRegistrationAlarm method due to - " + e.getMessage());
        }
    }
}
