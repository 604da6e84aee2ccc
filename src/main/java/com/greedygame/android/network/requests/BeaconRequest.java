/*
 * Builds a POST beacon whose headers and body are shaped by the integer "verbosity" in the extras
 * JSON. Callers supply the extras, a list of parameter keys, the URL and the header flag through
 * the update and set methods, and the overrides below read those fields when the request is built.
 * At HIGH verbosity the whole extras object is sent as "beacons" together with the listed keys. At
 * LOW every parameter is cleared, and at any other level only the listed keys are sent.
 */
package com.greedygame.android.network.requests;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.greedygame.android.constants.BeaconConstants;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.helper.CampaignManager;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.core.network.RequestHeaders;
import com.greedygame.android.core.network.RequestParams;
import com.greedygame.android.utilities.NetworkUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconRequest extends NetworkRequest {

    /**
     * Defaults to the beacon endpoint; updateURL replaces it.
     */
    private String mUrl = RequestConstants.API.BEACON.getURL();
    private boolean mUseHeader = true;
    /**
     * Starts as an empty object, so optInt("verbosity") yields 0 until updateExtras supplies real
     * extras.
     */
    private JSONObject mBeaconExtras = new JSONObject();
    /**
     * Ordered parameter names to send; modifyPOSTParams resolves each entry to a value.
     */
    private JSONArray mSpecificParams = new JSONArray();

    @Override
    public String getEventName() {
        return RequestConstants.EventType.BEACON_SESSION.toString();
    }

    @Override
    public String getExtras() {
        // Removing mutates the stored extras object itself, so theme_id is also absent from any
        // later read of the extras by this request, such as the "beacons" parameter.
        mBeaconExtras.remove("theme_id");
        return mBeaconExtras.toString();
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
    public void modifyHeaders(RequestHeaders headers) {
        // With the header flag off, headers survive only at HIGH verbosity; with it on, they are
        // dropped only at LOW. A missing verbosity reads as 0 and is compared like any other
        // value.
        int verbosity = mBeaconExtras.optInt("verbosity");

        if (!mUseHeader) {
            if (verbosity != BeaconConstants.Verbosity.HIGH.getValue()) {
                headers.removeAll();
            }
        } else {
            if (verbosity == BeaconConstants.Verbosity.LOW.getValue()) {
                headers.removeAll();
            }
        }
    }

    @Override
    public void modifyPOSTParams(RequestParams params) {
        int verbosity = mBeaconExtras.optInt("verbosity");

        // HIGH adds "beacons" and then falls through to the key loop; LOW returns early, so the
        // key list is never consulted.
        if (verbosity == BeaconConstants.Verbosity.HIGH.getValue()) {
            params.set("beacons", mBeaconExtras.toString());
        } else if (verbosity == BeaconConstants.Verbosity.LOW.getValue()) {
            params.removeAll();
            return;
        }

        for (int i = 0; mSpecificParams.length() > i; i++) {
            String key = mSpecificParams.optString(i);
            String value;
            // The known keys are copied from the extras as strings, and any other key is looked up
            // through NetworkUtilities.getParams instead.
            switch (key) {
                case "tick":
                    value = mBeaconExtras.optString("tick");
                    break;

                case "bid":
                    value = mBeaconExtras.optString("bid");
                    break;

                case "check_tick":
                    value = mBeaconExtras.optString("check_tick");
                    break;

                case "repeat_count":
                    value = mBeaconExtras.optString("repeat_count");
                    break;

                case "start_time":
                    value = mBeaconExtras.optString("start_time");
                    break;

                case "activity":
                    value = mBeaconExtras.optString("activity");
                    break;

                case "btype":
                    value = mBeaconExtras.optString("btype");
                    break;

                case "url":
                    value = mBeaconExtras.optString("url");
                    break;

                case "echo":
                    value = mBeaconExtras.optString("echo");
                    break;

                case "verbosity":
                    value = mBeaconExtras.optString("verbosity");
                    break;

                default:
                    value = NetworkUtilities.getParams(key);
                    break;
            }

            // A key listed twice is simply set again with the same value.
            params.set(key, value);
        }

    }

    @Override
    public void onError(VolleyError error) {
        Logger.getLogger().e("[9.0.2] Beacon request Failure " + error);
    }

    @Override
    public void onSuccess(String response) {
        Logger.getLogger().i("[9.0.1] Beacon request Success " + response);
    }

    /**
     * Sets whether a beacon request should use headers or not
     * @param val boolean value to be set
     */
    public void setUseHeader(boolean val) {
        this.mUseHeader = val;
    }

    /**
     * Over ride the extras
     *
     * @param newExtras Data to be set as extras of the Beacon Request
     */
    public void updateExtras(JSONObject newExtras) {
        mBeaconExtras = newExtras;
    }

    /**
     * Modify specific params
     *
     * @param params Data to be set as params of the Beacon Request
     */
    public void updateSpecificParams(JSONArray params) {
        mSpecificParams = params;
    }

    /**
     * Set the request URL
     * @param url URL to be set as the request url
     */
    public void updateURL(String url) {
        this.mUrl = url;
    }
}
