/*
 * Mutable holder that groups a campaign, an event type from TellalinEvents, a network and a
 * tracker label, so that one event's context can be filled in through setters and passed around as
 * a single object.
 */
package com.app.pokktsdk.model;

import com.app.pokktsdk.enums.TellalinEvents;

public class EventInfo {
    private AdCampaign adCampaign;
    private TellalinEvents eventType;
    private Network network;
    /**
     * Starts as "" rather than null, so callers that read it before any setter runs get an empty
     * string.
     */
    private String trackerType = "";

    public AdCampaign getAdCampaign() {
        return adCampaign;
    }

    public TellalinEvents getEventType() {
        return eventType;
    }

    public Network getNetwork() {
        return network;
    }

    public String getTrackerType() {
        return trackerType;
    }

    public void setAdCampaign(AdCampaign adCampaign) {
        this.adCampaign = adCampaign;
    }

    public void setEventType(TellalinEvents eventType) {
        this.eventType = eventType;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public void setTrackerType(String trackerType) {
        this.trackerType = trackerType;
    }
}
