/*
 * Posts one analytics event of a given type to the fixed events endpoint. modifyPOSTParams sends
 * the event time, active theme, event name and current activity, and adds the unit ID and payload
 * only when they are non-empty. Any RequestParams given through addRequestParams are copied in
 * last. Setters must be called before the request is built for their values to be sent.
 */
package com.greedygame.android.network.requests;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.helper.CampaignManager;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.core.network.RequestParams;
import com.greedygame.android.utilities.StringUtils;

import java.util.HashMap;

public class EventRequest extends NetworkRequest {

    private RequestConstants.EventType mEventType;
    private String mUnitID;
    private String mPayloadEvent;
    private RequestParams mRequestParams;

    public EventRequest(RequestConstants.EventType eventType) {
        mEventType = eventType;
    }

    public void addRequestParams(RequestParams params) {
        // Keeps a reference rather than merging, so a second call replaces the first set of extra
        // parameters.
        mRequestParams = params;
    }

    @Override
    public String getEventName() {
        return mEventType.toString();
    }

    @Override
    public int getOffline() {
        return CampaignManager.getInstance().getOfflineThemeActive() ? 1 : 0;
    }

    @Override
    public int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getURL() {
        // The URL has no setter here; it is read from the constants on every call.
        return RequestConstants.API.EVENTS.getURL();
    }

    @Override
    public void modifyPOSTParams(RequestParams params) {
        params.set("ts", String.valueOf(getEventTime()));
        params.set("theme_id", CampaignManager.getInstance().getActiveTheme());
        params.set("event", mEventType.toString());

        // unit_id is omitted for a null or empty ID.
        if (!TextUtils.isEmpty(mUnitID)) {
            params.set("unit_id", mUnitID);
        }

        if (!StringUtils.isNullOrEmpty(mPayloadEvent)) {
            params.set("payload", mPayloadEvent);
        }

        params.set("activity", GreedyGameAgent.getInstance().getActivityName());

        // Extra parameters are applied after the built-in ones, so a key such as "ts" among them
        // is set again with the caller's value.
        if (mRequestParams != null) {
            HashMap<String, String> rawParams = mRequestParams.getParamMap();

            for (String key : rawParams.keySet()) {
                params.set(key, rawParams.get(key));
            }
        }
    }

    @Override
    public void onError(VolleyError error) {
        Logger.getLogger().e("[9.4.2] Error response for EventRequest " + error.toString());
    }

    @Override
    public void onSuccess(String response) {
        Logger.getLogger().i("[9.4.1] Event sync successful");
    }

    public void setPayloadEvent(String payloadEvent) {
        this.mPayloadEvent = payloadEvent;
    }

    public void setUnitID(String unitID) {
        this.mUnitID = unitID;
    }
}
