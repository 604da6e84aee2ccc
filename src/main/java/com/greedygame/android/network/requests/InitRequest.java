/*
 * Runs the INIT call and applies its result. The constructor records device and network values
 * from NetworkUtilities in a private parameter set, and getURL adds them as the query string of
 * the INIT endpoint. The base class submits the request and retries it; only when retries run out
 * does it call onError here. A parseable response with a theme id sends the theme, random id,
 * beacons and deathstar settings to their managers and then calls InitListener.onSuccess; every
 * other handled failure calls InitListener.onError instead.
 */
package com.greedygame.android.network.requests;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.greedygame.android.beacons.BeaconManager;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.helper.CampaignManager;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.network.RequestParams;
import com.greedygame.android.sql.DeathStarManager;
import com.greedygame.android.utilities.NetworkUtilities;
import com.greedygame.android.utilities.StringUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class InitRequest extends NetworkRequest {
    private transient Logger logger;
    /**
     * Holds the query values captured once in the constructor; getURL and modifyParams both read
     * this same set, so a value such as ts is not recomputed later.
     */
    private RequestParams urlGETParams;
    private InitListener mApiListener;

    @Override
    public String getEventName() {
        return RequestConstants.EventType.GGINIT.toString();
    }

    @Override
    public void modifyParams(RequestParams params) {
        // Sets the queued request's params to this request's INIT map, so the base class's
        // getExtras reports the same values as the query string.
        params.setParamsMap(urlGETParams.getParamMap());
    }

    public InitRequest(InitListener apiListener) {
        super();
        mApiListener = apiListener;
        logger = Logger.getLogger();

        urlGETParams = new RequestParams();
        urlGETParams.set("ll", NetworkUtilities.getParams("ll"));
        urlGETParams.set("lla", NetworkUtilities.getParams("lla"));
        urlGETParams.set("os", NetworkUtilities.getParams("os"));
        urlGETParams.set("beacon_version", NetworkUtilities.getParams("beacon_version"));
        urlGETParams.set("ds_version", NetworkUtilities.getParams("ds_version"));
        urlGETParams.set("model", NetworkUtilities.getParams("model"));
        urlGETParams.set("carrier", NetworkUtilities.getParams("carrier"));
        urlGETParams.set("netn", NetworkUtilities.getParams("netn"));
        urlGETParams.set("ct", NetworkUtilities.getParams("ct"));
        urlGETParams.set("cr", NetworkUtilities.getParams("cr"));
        urlGETParams.set("bundle", NetworkUtilities.getParams("bundle"));
        urlGETParams.set("mcc", NetworkUtilities.getParams("mcc"));
        urlGETParams.set("d", NetworkUtilities.getParams("d"));
        // getEventTime returns the timestamp set in NetworkRequest's constructor, which runs
        // before this one, so ts is the moment the request object was created.
        urlGETParams.set("ts", Long.toString(getEventTime()));
    }

    @Override
    public int getOffline() {
        // Gives 1 while CampaignManager has an offline theme active, otherwise 0.
        return (CampaignManager.getInstance().getOfflineThemeActive()) ? 1 : 0;
    }

    @Override
	public String getURL() {
        String initUrl = null;
        try {
            // If urlGETFormat throws, initUrl stays null; submit then treats the URL as empty and
            // queues nothing, so neither listener method is ever called.
            initUrl = RequestConstants.API.INIT.getURL() + "?" + urlGETParams.urlGETFormat();
            logger.i("[9.6.6] INIT get request. Request URL: " + initUrl);
        } catch (UnsupportedEncodingException e) {
            logger.e("[9.6.6] Could not decode url for INIT get request. Request will fail.");
        }
		return initUrl;
	}

	@Override
	public void onError(VolleyError error) {
		logger.d("[9.6.5] Init job has given up hope. -_-");
		mApiListener.onError();
	}

	@Override
	public void onSuccess(String response) {
        // While an offline theme is active the response is ignored: no manager is updated and
        // neither listener method runs.
        if (!CampaignManager.getInstance().getOfflineThemeActive()) {
            JSONObject jsonResponse;
            try {
                jsonResponse = new JSONObject(response);
            } catch (JSONException e) {
                logger.e("[9.6.1] Error in forming json out of server's response");
                mApiListener.onError();
                return;
            }
            // optString returns an empty string for a missing key, and the check below treats that
            // the same as no theme.
            String themeId = jsonResponse.optString("theme_id");
            if (StringUtils.isNullOrEmpty(themeId)) {
                logger.i("[9.6.2] No theme id assigned");
                mApiListener.onError();
                return;
            }

            // Default expiry is about three months from now
            long expiry = jsonResponse.optLong("expiry", System.currentTimeMillis() + 7889238000L);
            CampaignManager.getInstance().setRandomId(jsonResponse.optString("random"));

            // A missing priority falls back to 0 and a missing is_offline falls back to false
            // before CampaignManager receives the theme.
            int priority = jsonResponse.optInt("priority", 0);

            boolean isOffline = jsonResponse.optBoolean("is_offline", false);
            CampaignManager.getInstance().incomingThemeFromServer(themeId, expiry, priority, isOffline);

            // optJSONArray returns null when beacons is missing or is not an array, and that null
            // is passed on to BeaconManager as is.
            BeaconManager.getInstance().setValues(jsonResponse.optJSONArray("beacons"));

            JSONObject events = jsonResponse.optJSONObject("events");
            if (events != null) {
                // Only the deathstar object inside events is used; optJSONObject gives null if
                // that key is absent.
                DeathStarManager.getInstance().setValues(events.optJSONObject("deathstar"));
            } else {
                logger.i("[9.6.3] No events defined in json response");
            }
            mApiListener.onSuccess();
        }
	}

	@Override
	public int getRequestMethod() {
		return Request.Method.GET;
	}
	
	@Override
	public int getMaxRetry() {
		// Three attempts in total: the base error listener re-queues after the first and second
		// failures and calls onError on the third.
		return 3;
	}
	
	@Override
	public Request.Priority getRequestPriority() {
		return Request.Priority.HIGH;
	}

    @Override
    public boolean shouldAddToDB() {
        return true;
    }

    public static interface InitListener {

		public void onSuccess();
		
		public void onError();
	}
}
