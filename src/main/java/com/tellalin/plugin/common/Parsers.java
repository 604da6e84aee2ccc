/*
 * Converts JSON strings sent from Unity into the SDK's configuration and detail objects. Each
 * method first parses the whole string; on malformed JSON it logs and returns null. Otherwise it
 * builds a fresh object and copies fields key by key with the opt accessors, so absent keys become
 * empty strings, false or 0 instead of errors. The adapter passes several of these results
 * straight to SDK setters, so a null from bad input reaches those setters unchanged.
 */
package com.tellalin.plugin.common;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.enums.TellalinIntegrationType;
import com.app.pokktsdk.model.InAppPurchaseDetail;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.models.TellalinAdViewConfig;
import com.tellalin.sdk.models.TellalinUserDetails;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private holder of static parse methods that keeps no state between calls.
 */
class Parsers {

    static TellalinAds.ConsentInfo getConsentInfoFromJSONString(String content) {
        JSONObject json = null;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            TellalinAds.Debugging.printStackTrace("", e);
            return null;
        }
        TellalinAds.ConsentInfo consentInfo = new TellalinAds.ConsentInfo();
        // A missing key defaults to "false". parseBoolean is true only for a case-insensitive
        // "true", so "yes" or "1" also give false, while a JSON boolean true becomes the string
        // "true" and gives true.
        consentInfo.setGDPRApplicable(Boolean.parseBoolean(json.optString("GDPRApplicable", "false")));
        // This default is the opposite of the one above, so an empty object {} yields
        // GDPRApplicable false and GDPRConsentAvailable true.
        consentInfo.setGDPRConsentAvailable(Boolean.parseBoolean(json.optString("GDPRConsentAvailable", "true")));
        TellalinAds.Debugging.log("GDPRApplicable: " + consentInfo.isGDPRApplicable() + ", GDPRConsentAvailable: " + consentInfo.isGDPRConsentAvailable());
        return consentInfo;
    }

    static TellalinAdViewConfig getAdViewConfigFromJSONString(String content) {
        JSONObject json = null;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            TellalinAds.Debugging.printStackTrace("", e);
            return null;
        }
        TellalinAdViewConfig adViewConfig = new TellalinAdViewConfig();
        // optBoolean gives false for a missing key and also accepts the string "true".
        adViewConfig.setShouldAllowSkip(json.optBoolean("shouldAllowSkip"));
        // An absent or non-numeric value gives 0.
        adViewConfig.setDefaultSkipTime(json.optInt("defaultSkipTime"));
        // A missing message becomes "" rather than null, and the same holds for every optString
        // field below.
        adViewConfig.setSkipConfirmMessage(json.optString("skipConfirmMessage"));
        adViewConfig.setBackButtonDisabled(json.optBoolean("backButtonDisabled"));
        adViewConfig.setShouldSkipConfirm(json.optBoolean("shouldSkipConfirm"));
        // The key is read as "isAudioEnabled", with the "is" prefix kept.
        adViewConfig.setAudioEnabled(json.optBoolean("isAudioEnabled"));
        adViewConfig.setShouldCollectFeedback(json.optBoolean("shouldCollectFeedback"));
        adViewConfig.setSkipConfirmYesLabel(json.optString("skipConfirmYesLabel"));
        adViewConfig.setSkipConfirmNoLabel(json.optString("skipConfirmNoLabel"));
        adViewConfig.setSkipTimerMessage(json.optString("skipTimerMessage"));
        adViewConfig.setIncentiveMessage(json.optString("incentiveMessage"));
        adViewConfig.setShouldAllowMute(json.optBoolean("shouldAllowMute"));
        return adViewConfig;
    }

    static TellalinUserDetails getUserDetailsFromJSONString(String content) {
        JSONObject json = null;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            TellalinAds.Debugging.printStackTrace("", e);
            return null;
        }
        TellalinUserDetails tellalinUserDetails = new TellalinUserDetails();
        // Every user field, age included, is read as a string, and missing keys give "".
        tellalinUserDetails.setName(json.optString("name"));
        tellalinUserDetails.setAge(json.optString("age"));
        tellalinUserDetails.setSex(json.optString("sex"));
        // Several keys differ from the setter names: "mobileNo" here, and "education" and
        // "employment" below.
        tellalinUserDetails.setMobileNumber(json.optString("mobileNo"));
        tellalinUserDetails.setEmailAddress(json.optString("emailAddress"));
        tellalinUserDetails.setLocation(json.optString("location"));
        tellalinUserDetails.setBirthday(json.optString("birthday"));
        tellalinUserDetails.setMaritalStatus(json.optString("maritalStatus"));
        tellalinUserDetails.setFacebookId(json.optString("facebookId"));
        tellalinUserDetails.setTwitterHandle(json.optString("twitterHandle"));
        tellalinUserDetails.setEducationInformation(json.optString("education"));
        tellalinUserDetails.setNationality(json.optString("nationality"));
        tellalinUserDetails.setEmploymentStatus(json.optString("employment"));
        tellalinUserDetails.setMaturityRating(json.optString("maturityRating"));
        return tellalinUserDetails;
    }

    static HashMap<String, String> getExtraParamsFromJSONString(String extraParams) {
        JSONObject json = null;
        try {
            // This catch is broader than in the other parsers: any exception during parsing
            // returns null.
            json = new JSONObject(extraParams);
        } catch (Exception e) {
            TellalinAds.Debugging.printStackTrace("", e);
            return null;
        }
        Iterator<String> iter = json.keys();
        HashMap<String, String> params = new HashMap<String, String>();
        // An empty object {} yields an empty map, not null.
        if (iter != null) {
            while (iter.hasNext()) {
                String key = iter.next();
                // optString turns non-string values into text. For example, {"level":3} maps
                // "level" to "3", and a nested object becomes its JSON text.
                String value = json.optString(key);
                params.put(key, value);
            }
        }
        return params;
    }

    static TellalinConfig getTellalinConfigFromJSONString(String content) {
        JSONObject json = null;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            TellalinAds.Debugging.printStackTrace("", e);
            return null;
        }
        TellalinConfig tellalinConfig = new TellalinConfig();
        // The keys are the config's field names (appId for applicationId); missing ones keep the config's defaults.
        tellalinConfig.setApplicationId(json.optString("appId"));
        // For absent keys, optString hands "" to each setter.
        tellalinConfig.setSecurityKey(json.optString("securityKey"));
        tellalinConfig.setServerUrl(json.optString("serverUrl"));
        // An absent key uses the name "INTEGRATION_TYPE_ALL". Any other string that is not an enum
        // constant, including "", makes valueOf throw IllegalArgumentException, which this method
        // does not catch.
        tellalinConfig.setIntegrationType(TellalinIntegrationType.valueOf(json.optString("integrationType", "INTEGRATION_TYPE_ALL")));
        tellalinConfig.setThirdPartyUserId(json.optString("thirdPartyUserId"));
        tellalinConfig.setOfferWallAssetValue(json.optString("offerWallAssetValue"));
        // A missing flag gives false.
        tellalinConfig.setCloseOnSuccessFlag(json.optBoolean("closeOnSuccessFlag"));
        tellalinConfig.setName(json.optString("name"));
        tellalinConfig.setAge(json.optString("age"));
        tellalinConfig.setSex(json.optString("sex"));
        tellalinConfig.setMobileNo(json.optString("mobileNo"));
        tellalinConfig.setEmailAddress(json.optString("emailAddress"));
        tellalinConfig.setLocation(json.optString("location"));
        tellalinConfig.setBirthday(json.optString("birthday"));
        tellalinConfig.setMaritalStatus(json.optString("maritalStatus"));
        tellalinConfig.setFacebookId(json.optString("facebookId"));
        tellalinConfig.setTwitterHandle(json.optString("twitterHandle"));
        tellalinConfig.setEducation(json.optString("education"));
        tellalinConfig.setNationality(json.optString("nationality"));
        tellalinConfig.setEmployment(json.optString("employment"));
        tellalinConfig.setMaturityRating(json.optString("maturityRating"));
        return tellalinConfig;
    }

    static InAppPurchaseDetail getIAPDetailsFromJSONString(String content) {
        JSONObject json = null;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            TellalinAds.Debugging.printStackTrace("", e);
            return null;
        }
        InAppPurchaseDetail detail = new InAppPurchaseDetail();
        detail.setProductId(json.optString("productId"));
        // A missing or non-numeric price gives 0. The cast to float can round, so 19.99 is stored
        // as the nearest float value.
        detail.setPrice((float) json.optDouble("price", 0));
        detail.setCurrencyCode(json.optString("currencyCode"));
        return detail;
    }

    static AdConfig getAdConfigFromJSONString(String content) {
        JSONObject json = null;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            TellalinAds.Debugging.printStackTrace("", e);
            return null;
        }
        AdConfig adConfig = new AdConfig();
        adConfig.setScreenName(json.optString("screenName"));
        // The key is read as "isRewarded" while the setter is setRewarded.
        adConfig.setRewarded(json.optBoolean("isRewarded"));
        adConfig.setBackButtonDisabled(json.optBoolean("backButtonDisabled"));
        return adConfig;
    }
}
