/*
 * Handles three kinds of broadcast, chosen by the intent action. The install-referrer broadcast is
 * URL-decoded, split into request parameters and sent as a referrer event. The SDK's own broadcast
 * action goes to BroadcastCommandManager, and connectivity changes start or stop the VolleyMan
 * request queue. Before any of this, the agent is initialised from the application context if it
 * has not been, because the later steps depend on it.
 */
package com.greedygame.android.agent;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.constants.SDKConstants;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.core.network.RequestParams;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.network.requests.EventRequest;
import com.greedygame.android.receivers.BroadcastCommandManager;
import com.greedygame.android.utilities.NetworkUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Observable;

@SuppressLint("NewApi")
public class GreedyRefReceiver extends BroadcastReceiver {
    /**
     * hasChanged always returns true, so notifyObservers delivers every referrer without a prior
     * setChanged call.
     */
    private static final ObservableChanged mObservable = new ObservableChanged();


    /**
     * Fetch the parameters from the intent and start a referrer Event.
     *
     * @param intent {@link Intent} received by the broadcast
     */
    private void handleRefInstall(Intent intent) {
        RequestParams advParams = new RequestParams();
        String referrer = intent.getStringExtra("referrer");

        if (referrer != null) {
            String referrerUrl = null;
            try {
                // A malformed percent escape throws IllegalArgumentException. referrerUrl then
                // stays null and no parameters are parsed, but the event is still sent.
                referrerUrl = URLDecoder.decode(referrer, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                Logger.getLogger().e("[1.1.1]" + e.toString(), e);
            }

            if (referrerUrl != null) {
                try {
                    Logger.getLogger().i("[1.1.2] ref " + referrerUrl);
                    // The decoded referrer is appended as a single encoded query parameter to the
                    // API base, and every parameter name is read back. advParams therefore gets
                    // "referrer" with the decoded value, plus any parameters the API base already
                    // carries.
                    Uri uri = Uri.parse(RequestConstants.getApiBase()).buildUpon().appendQueryParameter("referrer", referrerUrl).build();

                    for (String param : uri.getQueryParameterNames()) {
                        String p = uri.getQueryParameter(param);
                        advParams.set(param, p);
                        Logger.getLogger().i("[1.1.3]Key= " + param + ", value= " + p);
                    }
                } catch (Exception e) {
                    Logger.getLogger().e("[1.1.2", e);
                }
            }
            // Set after parsing, so it overrides any parsed parameter of the same name.
            advParams.set("package_name", SDKConstants.getInstance().getPackageName());
            EventRequest request = new EventRequest(RequestConstants.EventType.GG_REFFERER);
            request.addRequestParams(advParams);
            request.submit();
            // Observers receive the decoded referrer, or null when decoding failed.
            mObservable.notifyObservers(referrerUrl);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger.getLogger().i("[1.1.0] Intent null");
            return;
        } else {
            Logger.getLogger().i("[1.1.0] Broadcast Received " + intent.getAction() + " from " + context.getPackageName());
        }

        //If GreedyGameAgent has not been initialised, instantiate it from here
        // as it is required for further operations
        if (!GreedyGameAgent.isInitialised) {
            GreedyGameAgent.refInstall(context.getApplicationContext());
        }


        // The referrer action is matched case-sensitively, while the other two actions ignore
        // case.
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            handleRefInstall(intent);
        } else if ("com.greedygame.broadcast".equalsIgnoreCase(intent.getAction())) {
            BroadcastCommandManager.getInstance().processAction(intent);
        } else if ("android.net.conn.CONNECTIVITY_CHANGE".equalsIgnoreCase(intent.getAction())) {

            //Start/Stop The volley requests based on network availability
            if (VolleyMan.getInstance() != null) {
                if (NetworkUtilities.isNetworkAvailable(context.getApplicationContext())) {
                    VolleyMan.getInstance().startQueue();
                } else {
                    VolleyMan.getInstance().stopQueue();
                }
            }
        }
    }


    private static class ObservableChanged extends Observable {
        @Override
        public boolean hasChanged() {
            return true;
        }
    }
}
