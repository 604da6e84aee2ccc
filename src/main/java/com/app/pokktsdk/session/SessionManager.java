/*
 * Tracks a single play session in statics and keeps counters in a private SharedPreferences file.
 * Purchase revenue, total revenue and per-network event counts accumulate there. Ending the
 * session, or sending on demand, posts every stored value with the session start and length. After
 * a post that does not throw, the keys it sent are cleared.
 */
package com.app.pokktsdk.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.enums.NetworkTrackerEvents;
import com.app.pokktsdk.tasks.ServerTask;
import com.app.pokktsdk.util.Logger;

import org.json.JSONObject;

import java.util.Map;

/**
 * The play session: its start and end, and what happened in it (purchases, rewards, network
 * tracking), kept on the device until the server has it.
 */
public class SessionManager {

    private static final String PREFS = "tellalin_session";
    /**
     * Set by startSession and used by endSession, so a session has to be started first.
     */
    private static Context appContext;
    private static long sessionStart;
    private static boolean started;

    public static void startSession(Context context) {
        appContext = context.getApplicationContext();
        sessionStart = System.currentTimeMillis();
        started = true;
        Logger.d("Session started");
    }

    /** Ends the session and sends it, with its length, to the server. */
    public static void endSession() {
        if (!started) {
            Logger.e("No session to end");
            return;
        }
        // Cleared before sending, so a second endSession logs an error instead of sending again.
        started = false;
        // Duration is in milliseconds: a session started at 1,000 and ended at 61,000 sends
        // 60,000.
        sendSession(appContext, TellalinState.getTellalinConfig(), System.currentTimeMillis() - sessionStart);
    }

    public static boolean hasSessionStarted() {
        return started;
    }

    public static void sendSessionDataToServer(Context context, TellalinConfig tellalinConfig) {
        // Sends duration 0 together with whatever sessionStart holds, which is 0 if no session was
        // ever started.
        sendSession(context, tellalinConfig, 0);
    }

    public static void saveIAPDetails(Context context, TellalinConfig tellalinConfig, float price) {
        SharedPreferences prefs = prefs(context);
        // Accumulates revenue across calls: 0.99 and then 1.99 leave 2.98 until the next
        // successful send clears it.
        prefs.edit().putFloat("iapRevenue", prefs.getFloat("iapRevenue", 0f) + price).apply();
    }

    public static void saveNetworkTracking(Context context, String networkId, NetworkTrackerEvents event) {
        SharedPreferences prefs = prefs(context);
        // One counter per network and event, for example "tracker.12.MEDIATION_NETWORK_CALLED".
        String key = "tracker." + networkId + "." + event.name();
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    public static void updateTotalRevenue(Context context, float vc) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putFloat("totalRevenue", prefs.getFloat("totalRevenue", 0f) + vc).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Sends the session and what is kept; what the server has taken is cleared. */
    private static void sendSession(final Context context, TellalinConfig tellalinConfig, final long duration) {
        new ServerTask<Void>(context, tellalinConfig, null) {
            @Override
            protected String[] doInBackground(Void[] params) throws Exception {
                SharedPreferences prefs = prefs(context);
                // Snapshot of every kept value; both what is posted and what is later removed come
                // from it.
                Map<String, ?> kept = prefs.getAll();
                // If post throws, the removal below is not reached, and the values stay for the
                // next send.
                post("session", new JSONObject(kept).put("start", sessionStart).put("duration", duration));
                SharedPreferences.Editor editor = prefs.edit();
                // Only keys in the snapshot are removed; keys first written while the post ran are
                // kept.
                for (String key : kept.keySet()) editor.remove(key);
                editor.apply();
                return new String[0];
            }
        }.submitParallel();
    }
}
