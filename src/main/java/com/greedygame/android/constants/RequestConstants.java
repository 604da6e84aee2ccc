/*
 * Builds the older request URLs from an API base that stored preferences can change, and names
 * their event types and beacon states.
 */
package com.greedygame.android.constants;

import com.greedygame.android.helper.SharedPrefHelper;

/**
 * The older requests' endpoints and event names.
 */
public final class RequestConstants {

    private static final String API_BASE = "http://api.adsdk.example/v1.5";

    private RequestConstants() {
    }

    /**
     * The base URL of the API: the one set with the set_api_base command, else the default.
     */
    public static String getApiBase() {
        // Read on every call, so a changed api_path takes effect for the next URL built.
        return SharedPrefHelper.getSharedPrefHelper().getPrefs("api_path", API_BASE);
    }

    public enum API {
        EVENTS("events"),
        BEACON("beacon"),
        FLOAT("float"),
        DEATHSTAR("deathstar");

        private final String mPath;

        API(String path) {
            mPath = path;
        }

        public String getURL() {
            // For example BEACON gives the base followed by "/beacon".
            return getApiBase() + "/" + mPath;
        }
    }

    public enum EventType {
        GG_REFFERER, GG_ADCLICK, CUSTOM, DEATHSTAR, BEACON_SESSION, BEACON_EXPIRED_EVENT, FLOAT
    }

    public enum BeaconState {
        INITIALISED, RUNNING, PAUSED, EXPIRED, COMPLETE, CANCELLED
    }
}
