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

/**
 * Engagement event posted to the events endpoint unless setUrl supplies another server.
 */
public class EngagementRequest extends NetworkRequest {
    private String eventName, mUnitID;
    private Logger logger = Logger.getLogger();
    private String mUrl;
    private String mPayloadEvent;

    /**
     * Instantiates an Instance of EngagementRequest to be submitted.
     *
     * @param eventName Name of the event for which this is being instantiated.
     */
    public EngagementRequest(RequestConstants.EventType eventName) {
        // toString of the enum becomes the event name, which is also sent as the "event" param.
        this.eventName = eventName.toString();
        mUrl = RequestConstants.API.EVENTS.getURL();
    }

    public EngagementRequest(String eventName) {
        this.eventName = eventName;
        mUrl = RequestConstants.API.EVENTS.getURL();
    }

    @Override
    public String getEventName() {
        return eventName;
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
        return mUrl;
    }

    @Override
    public void modifyPOSTParams(RequestParams params) {
        // Every request carries its event time and the currently active theme.
        params.set("ts", String.valueOf(getEventTime()));
        params.set("theme_id", CampaignManager.getInstance().getActiveTheme());

        // payload and unit_id are added only when non-empty, so empty values never reach the
        // server.
        if (!StringUtils.isNullOrEmpty(mPayloadEvent)) {
            params.set("payload", mPayloadEvent);
        }

        if (!TextUtils.isEmpty(mUnitID)) {
            params.set("unit_id", mUnitID);
        }
        params.set("event", eventName);
        params.set("activity", GreedyGameAgent.getInstance().getActivityName());
    }

    @Override
    public void onError(VolleyError error) {
        logger.e("[9.3.2] Engagement Request had an error " + error.toString());

    }

    @Override
    public void onSuccess(String response) {
        logger.i("[9.3.1] Engagement Request successful");
    }

    /**
     * Sets the payload to be attached to the engagement event request
     *
     * @param payloadEvent Payload event to be set.
     */
    public void setPayloadEvent(String payloadEvent) {
        this.mPayloadEvent = payloadEvent;
    }

    /**
     * Sets the unitID to the engagement event request
     *
     * @param unitID UnitID to be set.
     */
    public void setUnitID(String unitID) {
        this.mUnitID = unitID;
    }

    /**
     * Sets the url of the decided server to sync events
     *
     * @param url URL to be set to sync.
     */
    public void setUrl(String url) {
        this.mUrl = url;
    }
}
