/*
 * Immutable record of one tracker event count for a mediated network.
 */
package com.app.pokktsdk.model;

/**
 * A tracker for a mediated network: an event (TellalinEvents value) seen count times.
 */
public class NetworkTrackerInfo {

    /**
     * All fields are final and set only by the constructor.
     */
    private final int networkId;
    private final int eventValue;
    private final int count;

    public NetworkTrackerInfo(int networkId, int eventValue, int count) {
        this.networkId = networkId;
        this.eventValue = eventValue;
        this.count = count;
    }

    public int getNetworkId() {
        return networkId;
    }

    public int getEventValue() {
        return eventValue;
    }

    public int getCount() {
        return count;
    }
}
