package com.greedygame.android.core.mediation;

import com.greedygame.android.core.campaign.model.NativeMediatedAsset;
import com.greedygame.android.core.network.RequestConstants;

import org.json.JSONObject;

/**
 * This Object contains information about the mediation, specifically inside a mediation.<br>
 * This objects parses the JSON and populates various parameters, which will be used in order to make the mediation work.<br>
 * This object also contains the Unified Asset Model which acts as a bridge between the GG Ad Models and the Mediation platform models.
 */
public class PartnerConfig {

    private static final String NAME = "name";
    private static final String FILL_TYPE = "type";

    private static final String APP_ID = "app_id";
    private static final String PLACEMENT_ID = "placement_id";
    private static final String CTA = "cta";
    private static final String TITLE = "title";
    private static final String ICON = "icon";
    private static final String IMAGE = "image";
    private static final String REDIRECT = "redirect";
    private static final String DESCRIPTION = "desc";
    private static final String TRACKING = "tracking";

    private static final String CONFIG = "config";

    private static final String TAG = "PartnerConfig";
    private RequestConstants.MediationPartner mPartner;
    private RequestConstants.AdFillType mType;

    private String mAppId;
    private String mPlacementId;
    private NativeMediatedAsset mNativeMediatedAsset;

    /**
     * Constructor to create the Object
     *
     * @param mediationData JSON Object containing the details about the Ad Network Platform
     */
    public PartnerConfig(JSONObject mediationData) {
        // A null payload yields a BASIC partner and a BASIC fill type, with the app ID, placement
        // ID and mediated asset left null. isMediationConfigValid returns false for it before
        // touching the IDs.
        if (mediationData != null) {
            // The partner and fill type are mapped from their strings by valueFor, and what an
            // unknown string maps to is decided there.
            this.mPartner = RequestConstants.MediationPartner.valueFor(mediationData.optString(NAME));
            this.mType = RequestConstants.AdFillType.valueFor(mediationData.optString(FILL_TYPE));

            // optString returns an empty string, not null, for a missing key. The IDs and asset
            // texts are therefore never null on this path, which lets isMediationConfigValid test
            // them with isEmpty.
            JSONObject config = mediationData.optJSONObject(CONFIG);
            if (config == null) config = new JSONObject();
            this.mAppId = config.optString(APP_ID);
            this.mPlacementId = config.optString(PLACEMENT_ID);

            String cta = config.optString(CTA);
            String title = config.optString(TITLE);
            String icon = config.optString(ICON);
            String image = config.optString(IMAGE);
            String desc = config.optString(DESCRIPTION);
            String redirect = config.optString(REDIRECT);

            JSONObject tracking = config.optJSONObject(TRACKING);
            // An absent tracking object is replaced by an empty one, so the asset always gets a
            // tracker config with empty lists rather than null.
            if (tracking == null) tracking = new JSONObject();
            MediationTrackerConfig trackerConfig = new MediationTrackerConfig(tracking);

            mNativeMediatedAsset = new NativeMediatedAsset(cta, title, icon, image, desc, redirect, trackerConfig);
        } else {
            this.mPartner = RequestConstants.MediationPartner.BASIC;
            this.mType = RequestConstants.AdFillType.BASIC;
        }
    }

    /**
     * Getter Function to retrieve the Mediation Partner
     *
     * @return Mediation Partner
     */
    public RequestConstants.MediationPartner getPartnerName() {
        return mPartner;
    }

    /**
     * Getter Function to athe type of ad and determine the type of fill
     *
     * @return Ad Fill Type
     */
    public RequestConstants.AdFillType getFillType() {
        return mType;
    }

    /**
     * Getter function to retrieve the Application ID
     *
     * @return App ID
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * Getter function to retrieve the Placement ID
     *
     * @return Placement ID
     */
    public String getPlacementId() {
        return mPlacementId;
    }

    /**
     * Getter function to retrieve the native mediated assets
     *
     * @return Mediated Assets
     */
    public NativeMediatedAsset getMediatedAsset() {
        return mNativeMediatedAsset;
    }

    /**
     * This function is used to validate the Mediation Configuration. If the validation<br>
     * fails, it will return false else it will reuturn a true
     *
     * @return Mediation Config
     */
    public boolean isMediationConfigValid() {

        // If the fill type is neither S2S and SDK, then its not a valid mediation partner.
        if (!((mType == RequestConstants.AdFillType.SDK) || (mType == RequestConstants.AdFillType.S2S))) {
            return false;
        }

        // If the fill type is SDK, check if the appID and placement ID are valid or not
        if (mType == RequestConstants.AdFillType.SDK) {
            // Only SDK fill needs both IDs to be non-empty; S2S passes even when both are empty.
            if (mAppId.isEmpty() || mPlacementId.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
