/*
 * Gets a campaign's beacon list as JSON, or word that it has none.
 */
package com.greedygame.android.core.campaign;

import org.json.JSONArray;

/**
 * Handed the beacons of each campaign made active.
 */
public interface BeaconListener {
    void onBeaconAvailable(JSONArray beacons);

    void onBeaconNotAvailable();
}
