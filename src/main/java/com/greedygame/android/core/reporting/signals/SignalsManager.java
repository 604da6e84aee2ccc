/*
 * Builds and submits signal requests, each tagged with a signal path, request parameters and
 * headers. Callers first store session values with addProperty into one shared concurrent map
 * keyed by Property. onSignal then reads that map to work out elapsed times, chooses a path by
 * signal type and copies any caller-supplied SignalData into the parameters. It appends the stored
 * campaign id, a timestamp and the status, then the stored session headers, before creating and
 * submitting a SignalsRequest. Properties missing from the map are skipped, so a header or
 * parameter only appears after its property has been added.
 */
package com.greedygame.android.core.reporting.signals;

import android.text.TextUtils;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.RequestHeaders;
import com.greedygame.android.core.network.RequestParams;
import com.greedygame.android.core.network.requests.SignalsRequest;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The manager for Signal type events in the SDK. There is a constant (session based) set of properties
 * added every time or some properties, that are added with every call based on the Event type.
 *
 */

public class SignalsManager implements ISignalManager {

    private static final String TAG = "SignMgr";

    //Map to store the values of the properties
    ConcurrentHashMap<Property, SignalValue> mValueMap = new ConcurrentHashMap<>();


    //Singleton. No public constructor
    private SignalsManager() {
    }

    /**
     * The nested holder class is initialized the first time getInstance touches it, so one
     * instance is created lazily and is shared by every caller.
     */
    private static class SingletonHelper {
        private static final SignalsManager INSTANCE = new SignalsManager();
    }

    public static synchronized SignalsManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * Method to call a Signal
     *
     * @param signal : Signal to be sent
     * @param datas  : Any specific data needed to be sent with the given Signal
     * @return boolean: Whether the signal was sent
     */

    @Override
    public synchronized boolean onSignal(RequestConstants.Signals signal, SignalData... datas) {
        // Read once, so the ts parameter and every elapsed time in this call use the same instant.
        long currentTimeMillis = System.currentTimeMillis();
        RequestConstants.SignalPath path = null;
        // These stay 0 when the matching property has not been stored.
        long timeSinceInit = 0;
        long timeSinceCampaignAvailable = 0;
        long campaignFoundTimestamp = 0;

        // A null signal is the only case that returns false; it is rejected before any request is
        // built.
        if (signal == null) {
            Logger.d(TAG, "Cannot send Signal without a valid signal");
            return false;
        }
        Logger.d(TAG, "Sending signal: " + signal.toString());

        RequestParams requestParams = new RequestParams();
        RequestHeaders headers = new RequestHeaders();

        // toLong parses only LongSignalValue instances and gives 0 for string values, so
        // timestamps should be added with SignalValue.create(long). For example, init at 1000 and
        // now at 4500 gives time_since_init 3500.
        if (mValueMap.get(Property.INIT_TIMESTAMP) != null) {
            timeSinceInit = currentTimeMillis - mValueMap.get(Property.INIT_TIMESTAMP).toLong();
        }

        if (mValueMap.get(Property.CAMPAIGN_AVAILABLE_TIMESTAMP) != null) {
            timeSinceCampaignAvailable = currentTimeMillis - mValueMap.get(Property.CAMPAIGN_AVAILABLE_TIMESTAMP).toLong();
        }

        if (mValueMap.get(Property.CAMPAIGN_FOUND_TIMESTAMP) != null) {
            campaignFoundTimestamp = mValueMap.get(Property.CAMPAIGN_FOUND_TIMESTAMP).toLong();
        }

        // Picks the request path per signal and adds timing parameters. Campaign lifecycle signals
        // add time since init and the previous session header, while unit click and most UII
        // signals add time since the campaign became available.
        switch (signal) {
            case CAMPAIGN_AVAILABLE:
                path = RequestConstants.SignalPath.CAMPAIGN;
                requestParams.set("time_since_init", timeSinceInit);
                // Download time is measured from the stored campaign-found timestamp up to now,
                // e.g. found at 2000 and now at 2600 gives 600.
                requestParams.set("time_to_download", currentTimeMillis - campaignFoundTimestamp);
                addHeaderValue(headers, "last_session_id", Property.PREVIOUS_SESSION_ID);

                break;

            case CAMPAIGN_ERROR:
                path = RequestConstants.SignalPath.CAMPAIGN;
                requestParams.set("time_since_init", timeSinceInit);
                addHeaderValue(headers, "last_session_id", Property.PREVIOUS_SESSION_ID);

                break;

            case UNIT_CLICK:
                path = RequestConstants.SignalPath.UNIT_CLICK;
                requestParams.set("time_since_available", timeSinceCampaignAvailable);

                break;
            // These signals share the campaign path with no extra timing parameters.
            case UNIT_DOWNLOAD_FAILED:
            case GG_IMPRESSION:
            case GG_LEFTAPP:
            case GG_FAILED:
            case GG_CLICK:
            case GG_PREPARED:
            case GG_LOADED:
            case GG_CLOSED:
            case GG_OPENED:

                path = RequestConstants.SignalPath.CAMPAIGN;

                break;

            case UII_OPEN:
                path = RequestConstants.SignalPath.UII;
                requestParams.set("time_since_available", timeSinceCampaignAvailable);
                break;

            case UII_LOADED:
                path = RequestConstants.SignalPath.UII;
                break;

            case UII_INIT:
                path = RequestConstants.SignalPath.UII;
                requestParams.set("time_since_available", timeSinceCampaignAvailable);
                break;

            case UII_CLICK:
                path = RequestConstants.SignalPath.UII;
                requestParams.set("time_since_available", timeSinceCampaignAvailable);
                break;

            case UII_CLOSE:
                path = RequestConstants.SignalPath.UII;
                break;

            case GG_UNIT_IMPRESSION:
                path = RequestConstants.SignalPath.CAMPAIGN;
                requestParams.set("time_since_init", timeSinceInit);
                addHeaderValue(headers, "last_session_id", Property.PREVIOUS_SESSION_ID);
                break;

            case CAMPAIGN_UNAVAILABLE:
                path = RequestConstants.SignalPath.CAMPAIGN;
                requestParams.set("time_since_init", timeSinceInit);
                addHeaderValue(headers, "last_session_id", Property.PREVIOUS_SESSION_ID);
                break;
        }

        // Caller data is added as strings; a null entry, a null property name or a null value is
        // logged and skipped, and the rest are still added.
        if (datas != null) {
            for (SignalData data : datas) {
                if (data == null || data.getProperty() == null || data.getSignalValue() == null) {
                    Logger.d(TAG, "Trying to add null property or null Signal value to RequestParams");
                    continue;
                }
                requestParams.set(data.getProperty(), data.getSignalValue().toString());
            }
        }

        // campaign_id is added only when that property has been stored; ts and status are always
        // set.
        addParamValue(requestParams, "campaign_id", Property.CAMPAIGN_ID);
        requestParams.set("ts", currentTimeMillis);
        requestParams.set("status", signal.toString());

        // Each of these headers comes from the stored map and is left out when its property is
        // absent.
        addHeaderValue(headers, "session_id", Property.SESSION_ID);
        addHeaderValue(headers, "random", Property.SESSION_ID);
        addHeaderValue(headers, "advid", Property.ADV_ID);
        addHeaderValue(headers, "ai5", Property.AI5);
        addHeaderValue(headers, "game_id", Property.GAME_ID);


        // The request is submitted without waiting on or checking its outcome, so returning true
        // means it was handed off, not that it was delivered.
        SignalsRequest req = new SignalsRequest(path, headers, requestParams);
        req.submit();
        Logger.d(TAG, "Signal sent");

        return true;
    }

    /**
     * Method to add Signal Values to specific Parameter names in the Request Model for a Signal
     *
     * @param requestParams : Params that are sent with the request
     * @param param         : Specific Parameter name
     * @param property      : Signal Value from map store
     */
    void addParamValue(RequestParams requestParams, String param, Property property) {
        // Checks run in this order: null property, then a missing stored value or empty name, then
        // a null params object; any failure logs and adds nothing.
        if (property == null) {
            Logger.d(TAG, "[ERROR] Passing null property to add to RequestParams");
            return;
        }
        SignalValue value = mValueMap.get(property);

        if (value == null || TextUtils.isEmpty(param)) {
            Logger.d(TAG, "[ERROR] Trying to add empty signal to request params");
            return;
        }

        if (requestParams == null) {
            Logger.d(TAG, "[ERROR] Passing null RequestParams to add");
            return;
        }

        requestParams.set(param, value.toString());
    }

    /**
     * Method to add Signal Values to specific Parameter names in the Headers Model for a Signal
     *
     * @param requestHeaders : Headers that are sent with the request
     * @param param          : Specific Parameter name
     * @param property       : Signal Value from map store
     */
    void addHeaderValue(RequestHeaders requestHeaders, String param, Property property) {
        if (property == null) {
            Logger.d(TAG, "[ERROR] Passing null property to add to RequestHeaders");
            return;
        }
        // An unset property is the common reason for an early return here, which keeps absent
        // session values out of the headers.
        SignalValue value = mValueMap.get(property);

        if (value == null || TextUtils.isEmpty(param)) {
            Logger.d(TAG, "Trying to add empty signal to request params");
            return;
        }

        if (requestHeaders == null) {
            Logger.d(TAG, "[ERROR] Passing null RequestHeaders to add");
            return;
        }

        requestHeaders.set(param, value.toString());
    }

    /**
     * Not synchronized; it relies on the concurrent map, so it can run while onSignal is reading
     * values.
     */
    @Override
    public void addProperty(Property property, SignalValue value) {

        // Null keys and values are refused here, which keeps the map free of nulls for the lookups
        // in onSignal.
        if (value == null || property == null) {
            Logger.d(TAG, "[ERROR] Cannot add null property or value to ValuesMap");
            return;
        }
        Logger.d(TAG, "Adding " + property.toString() + " with value " + value.toString());
        // Storing the same property again replaces its earlier value.
        mValueMap.put(property, value);

    }

    //Predefined properties
    public enum Property {

        /**
         * Each constant carries the lowercase key shown in log messages.
         */
        INIT_TIMESTAMP("init_timestamp"),
        CAMPAIGN_FOUND_TIMESTAMP("campaign_found_timestamp"),
        CAMPAIGN_AVAILABLE_TIMESTAMP("campaign_available_timestamp"),
        CAMPAIGN_ID("campaign_id"),
        SESSION_ID("session_id"),
        PREVIOUS_SESSION_ID("previous_session_id"),
        ADV_ID("adv_id"),
        AI5("ai5"),
        ERROR("error"),
        UNIT_ID("unit_id"),
        GAME_ID("game_id"),
        UII_LOAD_TIMESTAMP("uii_load_timestamp");


        private final String mValue;

        Property(String s) {
            this.mValue = s;
        }

        /**
         * Returns the lowercase key instead of the constant name, so the log line in addProperty
         * prints keys such as init_timestamp.
         */
        @Override
        public String toString() {
            return mValue;
        }
    }
}
