/*
 * Fills outgoing request headers and URL query parameters from SDK-wide state. getParams does the
 * lookup: it asks SDKHelper first and, only when that gives nothing, falls back to CampaignManager
 * for the partner, campaign, "random" and request-id keys. setDefaultHeaders and appendQuery both
 * build on it, and both drop empty results. RequestHeaders.set skips blank values, and appendQuery
 * returns the Uri unchanged.
 */
package com.greedygame.android.core.network;

import android.net.Uri;
import android.text.TextUtils;

import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.helper.SDKHelper;

public class NetworkUtilities {

    private static final String TAG = "NetUtil";

    /**
     * A null holder is ignored. Every header goes through RequestHeaders.set, so a header whose
     * value comes back empty or null is left out rather than sent blank. SDK version, SDK name and
     * game engine are read straight from SDKHelper instead of through getParams, so they get no
     * CampaignManager fallback.
     */
    public static void setDefaultHeaders(RequestHeaders headerParams) {
        if (headerParams != null) {
            headerParams.set(RequestConstants.ADVERTISER_ID,
                    getParams(RequestConstants.ADVERTISER_ID));
            headerParams.set(RequestConstants.AI5,
                    getParams(RequestConstants.AI5));
            headerParams.set(RequestConstants.DEVICE_ID, getParams(RequestConstants.DEVICE_ID));
            headerParams.set(RequestConstants.UUID, getParams(RequestConstants.UUID));
            headerParams.set(RequestConstants.APP_VERSION, getParams(RequestConstants.APP_VERSION));
            headerParams.set(RequestConstants.SDK_V, SDKHelper.getInstance().getSDKVersion());
            headerParams.set(RequestConstants.SDK_N, SDKHelper.getInstance().getValue(RequestConstants.SDK_N));
            headerParams.set(RequestConstants.ACCEPT, RequestConstants.CONTENT_VALUE);
            headerParams.set(RequestConstants.GAME_ENGINE, SDKHelper.gameEngine);
            // The session id goes out under the key "random" only when it is non-empty. The same
            // id is what getParams falls back to for "random" and REQUEST_ID.
            if (!TextUtils.isEmpty(CampaignManager.getInstance().getSessionId())) {
                headerParams.set("random", CampaignManager.getInstance().getSessionId());
            }
        }

    }


    /**
     * Returns "" for a null or empty key, and for an unknown key that SDKHelper has no value for.
     * The campaign branches return whatever CampaignManager gives. For example,
     * getParams("partner") with no SDKHelper value yields the active partner's toString().
     */
    public static String getParams(String param) {
        String value = "";
        if (!TextUtils.isEmpty(param)) {
            value = SDKHelper.getInstance().getValue(param);
            if (TextUtils.isEmpty(value)) {
                switch (param) {
                    case RequestConstants.MEDIATION_PARTNER:
                        value = CampaignManager.getInstance().getActivePartner().toString();
                        break;
                    case RequestConstants.CAMPAIGN_ID:
                        value = CampaignManager.getInstance().getActiveCampaignId();
                        break;
                    case "random":
                        value = CampaignManager.getInstance().getSessionId();
                        break;
                    // REQUEST_ID and "random" both resolve to the same session id.
                    case RequestConstants.REQUEST_ID:
                        value = CampaignManager.getInstance().getSessionId();
                        break;
                    default:
                        value = "";
                        break;
                }

            }
        }
        return value;
    }

    /**
     * For example, if "campaign_id" resolves to "c1", then uri "x" becomes "x?campaign_id=c1". If
     * the value is empty, the same Uri object comes back with no parameter added.
     */
    public static Uri appendQuery(Uri uri, String param) {
        String value = getParams(param);
        if (!TextUtils.isEmpty(value)) {
            return uri.buildUpon().appendQueryParameter(param, value).build();
        }
        return uri;
    }
}
