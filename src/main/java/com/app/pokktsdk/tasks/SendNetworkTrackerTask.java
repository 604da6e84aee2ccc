/*
 * Reports one network's tracker event and its count to the server's tracker path. The server's
 * answer is not used, and the callback's success gets an empty array.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.NetworkTrackerInfo;

import org.json.JSONObject;

/**
 * Sends a mediated network's tracker to the server.
 */
public class SendNetworkTrackerTask extends ServerTask<NetworkTrackerInfo> {

    public SendNetworkTrackerTask(Context context, TellalinConfig tellalinConfig, TaskCallback callback) {
        super(context, tellalinConfig, callback);
    }

    @Override
    protected String[] doInBackground(NetworkTrackerInfo[] params) throws Exception {
        // Only the first param is read. Calling with no params throws here, and run turns that
        // into a failure callback.
        NetworkTrackerInfo info = params[0];
        post("tracker", new JSONObject().put("networkId", info.getNetworkId()).put("event", info.getEventValue()).put("count", info.getCount()));
        return new String[0];
    }
}
