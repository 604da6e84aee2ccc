package com.greedygame.android.core.campaign;

import android.text.TextUtils;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.mediation.MediationBase;
import com.greedygame.android.core.mediation.PartnerConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one campaign parsed from a JSON string. If parsing fails, the object keeps its defaults:
 * id "", empty asset and impression lists, an empty beacon array, and null session id and partner
 * config.
 */
public class Campaign {

    public static final String LIFECYCLE_FLAG = "lifecycle";

    public static final String RANDOM = "random";
    private static final String EPOCH_SEPARATOR = "-";
    private static final String CAMPAIGN_ID = "campaign_id";
    private static final String CAMPAIGN_WAIT_TIME = "wait";
    private static final String IMPRESSIONS = "impressions";
    private static final String PRIORITY = "priority";
    private static final String ASSETS = "assets";
    private static final String TAG = "CampObj";
    private static final String PARTNER = "partner";

    private JSONArray mBeaconArray;
    private ArrayList<Asset> mAssetsList;
    private String mId;
    private String mSessionId;
    private int totalAssets;
    private boolean mLifecycleFlag;
    private List<String> mImpressionList;
    private MediationBase mMediationBase;
    private PartnerConfig partnerConfig;

    private String mFailedAsset;

    public Campaign(String campaignJSONString) {
        mId = "";
        totalAssets = 0;
        mAssetsList = new ArrayList<>();
        mBeaconArray = new JSONArray();
        mImpressionList = new ArrayList<>();
        JSONObject campaignObj;
        try {
            campaignObj = new JSONObject(campaignJSONString);
        } catch (JSONException e) {
            Logger.d(TAG, "[ERROR] Parsing with response json failed. Campaign object cannot be populated");
            return;
        }
        // optString yields "" when the key is absent, so mId is never null and getBaseId() can
        // rely on it.
        mId = campaignObj.optString(CAMPAIGN_ID);

        mSessionId = campaignObj.optString(RANDOM);
        // optJSONArray returns null when "beacons" is absent, which replaces the empty default, so
        // getBeaconArray() may return null.
        mBeaconArray = campaignObj.optJSONArray("beacons");

        // Lifecycle handling defaults to true when the key is missing.
        mLifecycleFlag = campaignObj.optBoolean(LIFECYCLE_FLAG, true);

        partnerConfig = new PartnerConfig(campaignObj.optJSONObject(PARTNER));


        final JSONArray assetsArray = campaignObj.optJSONArray(ASSETS);
        if (assetsArray != null) {
            // totalAssets counts every entry, including non-object and invalid ones.
            // areAllAssetsValid() is therefore false whenever any entry was dropped below.
            totalAssets = assetsArray.length();
            JSONObject assetJsonObj;
            for (int i = 0; i < totalAssets; i++) {
                assetJsonObj = assetsArray.optJSONObject(i);
                if (assetJsonObj != null) {
                    Asset asset = new Asset(assetJsonObj);

                    if (asset.isValid()) {
                        mAssetsList.add(asset);
                    } else {
                        // Only the last rejected asset is remembered; each later failure
                        // overwrites mFailedAsset.
                        if (asset.getUnitData() != null) {
                            if (TextUtils.isEmpty(asset.getUnitData().getId())) {
                                mFailedAsset = "Unit id not available";
                            } else {
                                mFailedAsset = asset.getUnitData().getId();
                            }

                        } else {
                            mFailedAsset = "UnitData null";
                        }
                    }
                }
            }
        }

        JSONArray impressionsArray = campaignObj.optJSONArray(IMPRESSIONS);
        if (impressionsArray != null) {
            for (int i = 0; i < impressionsArray.length(); i++) {
                String imp = impressionsArray.optString(i);
                // Empty impression entries are skipped, so the list holds only non-empty URLs.
                if (!TextUtils.isEmpty(imp))
                    mImpressionList.add(imp);
            }
        }

    }

    /**
     * Method to return the id of the asset, if it failed to be parsed
     *
     * @return String - id of the asset
     */
    public String getFailedAsset() {
        return mFailedAsset;
    }

    /**
     * Method to get the asset object for a given unit Id
     *
     * @param unitId - The id of the unit
     * @return - The Asset object associated with the unit id
     */
    Asset getAssetFor(String unitId) {

        Asset asset = null;
        for (int i = 0; i < mAssetsList.size(); i++) {
            // The match ignores case. The last matching asset wins, and null is returned when none
            // match.
            if (mAssetsList.get(i).getUnitData().getId().equalsIgnoreCase(unitId)) {
                asset = mAssetsList.get(i);
            }

        }
        return asset;
    }

    /**
     * Method to return the unique id of the campaign
     *
     * @return String - id of the campaign
     */
    public String getId() {
        return mId;
    }

    /**
     * Method to return the lifecycle based refresh handling from the server
     *
     * @return boolean - true if lifecycle based refresh handling enabled
     */
    public boolean getLifecycleFlag() {
        return mLifecycleFlag;
    }

    /**
     * Method to return the session id of the campaign at which the session id was generated by the server
     *
     * @return String random which was generated for the session id of the campaign
     */
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Method to return the beacon array
     *
     * @return JSONArray of beacon array
     */
    public JSONArray getBeaconArray() {
        return mBeaconArray;
    }

    /**
     * Method to return the asset list inside the campaign
     *
     * @return ArrayList of assets
     */
    public ArrayList<Asset> getAssetsList() {
        return mAssetsList;
    }

    /**
     * Replaces the list and resets totalAssets to its size, so areAllAssetsValid() becomes true
     * afterwards.
     */
    public void setAssetsList(List<Asset> assetsList) {
        // The cast requires an ArrayList; any other List implementation throws ClassCastException.
        mAssetsList = (ArrayList<Asset>) assetsList;
        totalAssets = mAssetsList.size();
    }

    /**
     * Method to return the list of impressions present inside the campaign
     *
     * @return List of impressions
     */
    public List<String> getImpressionList() {
        return mImpressionList;
    }

    /**
     * Method to return whether all the assets in the campaign are validated or not
     *
     * @return boolean - true if all the assets inside the campaign are validated else false
     */
    public boolean areAllAssetsValid() {
        // Also true for a campaign with no asset entries at all (0 == 0).
        return (totalAssets == mAssetsList.size());
    }

    /**
     * True for an empty asset list; false as soon as one asset has a null creative URL.
     */
    public boolean allAssetsHaveCreativeUrl() {
        boolean allAssetsHaveCreativeUrl = true;
        for (Asset asset : mAssetsList) {
            if (asset.getUnitData().getCreativeUrl() == null) {
                allAssetsHaveCreativeUrl = false;
                break;
            }
        }

        return allAssetsHaveCreativeUrl;
    }

    public boolean hasFloat() {
        boolean has = false;
        for (Asset asset : mAssetsList) {
            if (asset.getType() == Asset.Type.FLOAT) {
                has = true;
                break;
            }
        }
        return has;
    }

    public boolean hasNative() {
        boolean has = false;
        for (Asset asset : mAssetsList) {
            if (asset.getType() == Asset.Type.NATIVE) {
                has = true;
                break;
            }
        }
        return has;
    }

    public int getFloatCount() {
        int count = 0;
        for (Asset asset : mAssetsList) {
            if (asset.getType() == Asset.Type.FLOAT) {
                count++;
            }
        }
        return count;
    }

    public int getNativeCount() {
        int count = 0;
        for (Asset asset : mAssetsList) {
            if (asset.getType() == Asset.Type.NATIVE) {
                count++;
            }
        }

        return count;
    }


    /**
     * Strips everything from the last "-" onwards, e.g. "abc-12-1500" gives "abc-12". An id with
     * no "-" is returned unchanged.
     */
    String getBaseId() {
        String baseId = mId;
        if (mId.contains(EPOCH_SEPARATOR)) {
            baseId = mId.substring(0, mId.lastIndexOf(EPOCH_SEPARATOR));
        }

        return baseId;
    }

    List<Asset> getFloatAssets() {
        List<Asset> floatAssets = new ArrayList<>();
        for (Asset asset : mAssetsList) {
            if (asset.getType() == Asset.Type.FLOAT) {
                floatAssets.add(asset);
            }
        }
        return floatAssets;
    }

    List<Asset> getNativeAssets() {

        List<Asset> nativeAssets = new ArrayList<>();
        for (Asset asset : mAssetsList) {
            if (asset.getType() == Asset.Type.NATIVE) {
                nativeAssets.add(asset);
            }
        }

        return nativeAssets;

    }

    public PartnerConfig getPartnerConfig() {
        return partnerConfig;
    }

    public void setMediationBase(MediationBase mediationBase) {
        this.mMediationBase = mediationBase;
    }

    public MediationBase getMediationBase() {
        return mMediationBase;
    }
}
