package com.zalteza.zapr.basedatasdk.handlers;

import android.content.Context;

import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;
import com.zalteza.zapr.basedatasdk.receivers.PriorityReceiver;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.event.EventsManager;
import com.zalteza.zapr.basesdk.event.datamodels.Event;

/**
 * Ariel Handler
 */
public class ServiceHandler {

    private Context mAppContext;
    private Log mLog;
    private ConfigDbHelper configDb;

    private static final String TAG = "ArielHandler";

    /**
     * Constructor
     * @param appContext context whose application context is used
     * @param log        logger used for file logging
     */
    public ServiceHandler(Context appContext, Log log){
        // appContext must be non-null. Only the application context is kept, so the handler never
        // holds on to a shorter-lived context.
        mAppContext = appContext.getApplicationContext();
        mLog = log;
        // configDb stays null when no application context is available. initialStart and destroy
        // then do nothing because of their mAppContext checks.
        if(mAppContext != null)
            configDb =  ConfigDbHelper.getInstance(mAppContext);
    }

    /**
     * When the Base SDK is destroyed this method will be executed.
     * This cancels the alarms of the base-sdk data collection service.
     */
    public void destroy(){
        // Each cancel runs in its own try, so a failure in one still lets the later alarms be
        // cancelled.
        if(mAppContext != null && mLog != null) {
            Log.v(TAG, "Destroy called");
            try {
                BaseDataSDKAlarmsHandler.cancelDelayedSDKRegistrationAlarm(mAppContext);
                Log.i(TAG, "Stopped Ariel Alarm");
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
            try {
                BaseDataSDKAlarmsHandler.cancelDelayedStartServiceAlarm(mAppContext);
                Log.i(TAG, "Stopped Ariel Alarm");
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
            try {
                // Cancel the config update alarm
                BaseDataSDKAlarmsHandler.cancelConfigAlarm(mAppContext, mLog);
                Log.i(TAG, "Stopped Config update Alarm");
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
            try {
                // Cancel the sync alarm
                BaseDataSDKAlarmsHandler.cancelSyncAlarm(mAppContext, mLog);
                Log.i(TAG, "Stopped sync Alarm");
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * Sends the priority broadcast and schedules the config fetch and sync alarms.
     */
    public void initialStart(){
        // The priority broadcast goes out before any alarm is set. If no priority is stored, 50000
        // is used.
        if(mAppContext != null && mLog != null)  try {
            Log.v(TAG, "InitialStart called");
            // Fire the priority broadcast which will let all other sdk know about this one.
            PriorityReceiver.sendPriorityBroadcast(
                    configDb.optInt("sdk_priority", 50000),
                    mAppContext,
                    mLog
            );
            initialiseConfigFetch();
            // sync frequency is stored in minutes
            long syncFrequency = configDb.optLong("sync_freq", 360L) *
                    60000L;
            BaseDataSDKAlarmsHandler.setSyncAlarm(
                    mAppContext, mLog, syncFrequency);
        }catch (Exception e){
            Log.e(TAG, "Error in InitialStart");
            Log.printStackTrace(e);
            // Any failure is reported as a non-fatal crash under the action
            // "action_base_initial_start_crash", and this method never rethrows.
            if (mAppContext != null) {
                // Get mEvent manager instance
                EventsManager eventsManager = EventsManager.getInstance(mAppContext.getApplicationContext());
                Event.EventBuilder eventForError = new Event.EventBuilder();
                eventForError.setEvent("base_data")
                        .setAction("action_base_initial_start_crash");
                // push mEvent through crash tracker
                if (eventsManager != null)
                    eventsManager.logNonFatalCrash(
                            e, eventForError
                    );
            }
        }
    }

    /**
     * Config fetch and update methods
     */
    public void initialiseConfigFetch() {
        // fetch config from server
        BaseDataSDKAlarmsHandler.setConfigAlarm(mAppContext, mLog, 5000L);
    }

    public void stopService(){
        try {
            // Unlike destroy, only the delayed-start and sync alarms are cancelled; the config and
            // delayed-registration alarms stay scheduled. A debug stop event is then logged.
            if(mAppContext != null && mLog != null) {
                BaseDataSDKAlarmsHandler.cancelDelayedStartServiceAlarm(mAppContext);
                Log.i(TAG, "StopService: Stopping Ariel Alarm");
                BaseDataSDKAlarmsHandler.cancelSyncAlarm(mAppContext, mLog);
                Log.i(TAG, "StopService: Stopping Sync Alarm");

                EventsManager eventsManager = EventsManager.getInstance(mAppContext);
                Event.EventBuilder stopEvent = new Event.EventBuilder();
                stopEvent.setEvent("base_data")
                        .setAction("base_data_sdk_stop");
                if(eventsManager != null) eventsManager.logEvent(stopEvent.buildEventForDebug());
            }
        }catch (Throwable e){
            // A failure is reported as a non-fatal crash with the same action as the normal stop
            // event, and nothing is rethrown.
            if (mAppContext != null) {
                // Get mEvent manager instance
                EventsManager eventsManager = EventsManager.getInstance(mAppContext.getApplicationContext());
                Event.EventBuilder eventForError = new Event.EventBuilder();
                eventForError.setEvent("base_data")
                        .setAction("base_data_sdk_stop");
                // push mEvent through crash tracker
                if (eventsManager != null)
                    eventsManager.logNonFatalCrash(
                            e, eventForError
                    );
            }
        }
    }
}
