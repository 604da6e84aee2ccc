/*
 * An IntentService sends a crash report that arrives as a JSON string in the "error_info" extra.
 * It moves six identifying keys from the JSON into HTTP headers and queues the rest as the body of
 * a CrashReportRequest. The service is its own request listener, so a success or a failure both
 * stop it. Intents are handled one at a time on the service's worker thread.
 */
package com.greedygame.android.core.reporting.crash;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.greedygame.android.core.network.VolleyMan;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporterService extends IntentService implements CrashReportRequest.CrashRequestListener {

    private static final String TAG = "CrashReporterService";

    public CrashReporterService() {
        super(CrashReporterService.TAG);
    }

    /**
     * Callers must add the "error_info" extra themselves before starting the service.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, CrashReporterService.class);
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        Log.d(TAG, "Sending crash from CrashReporterService");
        String errorInfo = intent.getStringExtra("error_info");
        // Runs before the empty check, so the request queue is set up even when nothing is sent.
        VolleyMan.getInstance().init(getApplicationContext());

        if (TextUtils.isEmpty(errorInfo)) {
            Log.d(TAG, "[ERROR] No values to be sent for the crash");
            return;
        }

        try {
            // Malformed JSON throws JSONException, and the report is dropped with only a log line.
            JSONObject errorJson = new JSONObject(errorInfo);
            HashMap<String, String> headers = populateHeaders(errorJson);
            // toString runs after populateHeaders has removed the header keys, so the body does
            // not repeat them.
            CrashReportRequest crashReportRequest = new CrashReportRequest(errorJson.toString(), headers, this);
            VolleyMan.getInstance().addToRequestQueue(crashReportRequest);
            Log.d(TAG, "Crash added to Volley request queue");
        } catch (JSONException e) {
            Log.d(TAG, "Crash not able to add to Volley Queue");
        }
    }

    /**
     * Copies six keys into headers and deletes them from the passed object. Missing keys become
     * empty values. Example: {"sdkv":"1","x":2} gives sdkv="1", the other five keys "", and leaves
     * {"x":2} for the body.
     */
    private HashMap<String, String> populateHeaders(JSONObject errorJson) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ai5", errorJson.optString("ai5", ""));
        map.put("session_id", errorJson.optString("session_id", ""));
        map.put("sdkv", errorJson.optString("sdkv", ""));
        map.put("sdkn", errorJson.optString("sdkn", ""));
        map.put("game_id", errorJson.optString("game_id", ""));
        map.put("advid", errorJson.optString("advid", ""));
        errorJson.remove("ai5");
        errorJson.remove("session_id");
        errorJson.remove("sdkv");
        errorJson.remove("sdkn");
        errorJson.remove("game_id");
        errorJson.remove("advid");
        return map;
    }

    @Override
    public void onSuccess() {
        stopSelf();
    }

    @Override
    public void onFailure() {
        stopSelf();
    }
}
