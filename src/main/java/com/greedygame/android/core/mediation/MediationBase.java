/*
 * Turns one partner's mediated-ad lifecycle callbacks into reporting. Each event fires the
 * matching tracker URLs from the partner config and sends a signal with status and partner
 * entries; most events also carry the ad type. On preparation it lists empty native fields, tells
 * the prepared listener a campaign was found and starts template preparation with itself as the
 * template listener. The template callbacks then report the campaign as available with its assets,
 * or unavailable with a reason. Failure skips templates and reports unavailable directly.
 */
package com.greedygame.android.core.mediation;

import android.content.Context;
import android.text.TextUtils;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.Asset;
import com.greedygame.android.core.campaign.model.NativeMediatedAsset;
import com.greedygame.android.core.debugwindow.DebugWindow;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.requests.TrackerRequest;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class MediationBase implements MediationCallback, TemplatesManager.TemplateListener, MediationAdapter {

    public Context mContext;

    public PartnerConfig mPartnerConfig;

    /**
     * Receives the found, available and unavailable outcomes, so it must be non-null before any
     * preparation or template callback arrives.
     */
    MediatedCampaignPreparedListener mMediatedCampaignPreparedListener;

    TemplatesManager mTemplatesManager;

    private static final String TAG = "MedBase";

    public static final String PARTNER = "partner";

    /**
     * Keys for signal entries and the ad response map. DESC names the field in the missing list,
     * while the ad response uses "description".
     */
    public static final String TITLE = "title";
    public static final String DESC = "desc";
    public static final String IMAGE = "image";
    public static final String CTA = "cta";
    public static final String ICON = "icon";
    public static final String STATUS = "status";
    public static final String MISSING = "missing";
    public static final String NATIVE_PATH = "native" + File.separator;

    public MediationBase(Context context, TemplatesManager templatesManager, PartnerConfig partnerConfig, MediatedCampaignPreparedListener mediatedCampaignPreparedListener) {
        this.mContext = context;
        this.mPartnerConfig = partnerConfig;
        this.mMediatedCampaignPreparedListener = mediatedCampaignPreparedListener;
        this.mTemplatesManager = templatesManager;
    }

    @Override
    public void onGGMediationAdPrepared(PartnerConfig partnerConfig) {
        SignalData statusD = new SignalData(STATUS, SignalValue.create(RequestConstants.Signals.GG_PREPARED.toString()));

        SignalData partnerD = new SignalData(PARTNER, SignalValue.create(getPartnerDetails()));

        // Collects the names of empty native fields, comma-separated, in a fixed order: icon,
        // image, title, cta, desc. E.g. a missing icon and description give "icon,desc". When
        // every field is present the empty string is still sent as the missing signal.
        String missing = "";
        // These checks and the trackers below read this instance's mPartnerConfig, while template
        // preparation uses the partnerConfig argument.
        NativeMediatedAsset nativeMediatedAsset = mPartnerConfig.getMediatedAsset();
        if (TextUtils.isEmpty(nativeMediatedAsset.getIcon())) {
            missing = addMissingValue(missing, ICON);
        }

        if (TextUtils.isEmpty(nativeMediatedAsset.getImage())) {
            missing = addMissingValue(missing, IMAGE);
        }

        if (TextUtils.isEmpty(nativeMediatedAsset.getTitle())) {
            missing = addMissingValue(missing, TITLE);
        }

        if (TextUtils.isEmpty(nativeMediatedAsset.getCTA())) {
            missing = addMissingValue(missing, CTA);
        }

        if (TextUtils.isEmpty(nativeMediatedAsset.getDesc())) {
            missing = addMissingValue(missing, DESC);
        }

        SignalData missingD = new SignalData(MISSING, SignalValue.create(missing));

        SignalData adType = new SignalData(RequestConstants.Signals.AD_TYPE_KEY.toString(), SignalValue.create(getAdView().getAdType().toString()));

        Logger.d(TAG, "Missing values: " + missing);

        SignalsManager.getInstance().onSignal(RequestConstants.Signals.GG_PREPARED, statusD, partnerD, missingD, adType);

        // The found notification goes out before templates are prepared. The template outcome
        // arrives later through onTemplatePreparationSuccess or onTemplatePreparationFailed.
        mMediatedCampaignPreparedListener.onMediatedCampaignFound();

        mTemplatesManager.prepareTemplates(partnerConfig.getMediatedAsset(), this);

        // Prepared trackers are submitted only after the signal, the listener call and the
        // template request.
        for (String tracker : mPartnerConfig.getMediatedAsset().getTrackerConfig().getPreparedTrackers()) {
            new TrackerRequest(tracker, false).submit();
        }
    }

    /**
     * Joins with a comma unless the list so far is empty: ("", "icon") gives "icon", then ("icon",
     * "title") gives "icon,title".
     */
    private String addMissingValue(String oldString, String value) {
        String output;
        if (TextUtils.isEmpty(oldString)) {
            output = value;
        } else {
            output = oldString + "," + value;
        }

        Logger.d(TAG, "Adding value: " + value + " output: " + output);

        return output;
    }

    @Override
    public void onGGMediationFailed(String reason) {
        // Unlike the other events, failure signals carry the reason under an "error" key and no ad
        // type. The listener is told last, after the failed trackers are submitted.
        Logger.d(TAG, "Failed: " + getPartnerDetails());

        SignalData statusD = new SignalData(STATUS, SignalValue.create(RequestConstants.Signals.GG_FAILED.toString()));

        SignalData partnerD = new SignalData(PARTNER, SignalValue.create(getPartnerDetails()));

        SignalData reasonD = new SignalData("error", SignalValue.create(reason));
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.GG_FAILED, statusD, partnerD, reasonD);

        for (String tracker : mPartnerConfig.getMediatedAsset().getTrackerConfig().getFailedTrackers()) {
            new TrackerRequest(tracker, false).submit();
        }

        mMediatedCampaignPreparedListener.onMediatedCampaignUnavailable(reason);
    }

    @Override
    public void onGGAdImpression() {
        Logger.d(TAG, "Impression: " + getPartnerDetails());

        // Here and in the click, close, left-app and open handlers, trackers are submitted before
        // the signal, which is the reverse of the prepared order.
        for (String tracker : mPartnerConfig.getMediatedAsset().getTrackerConfig().getImpressionTrackers()) {
            new TrackerRequest(tracker, false).submit();
        }

        SignalData statusD =
                new SignalData(STATUS, SignalValue.create(RequestConstants.Signals.GG_IMPRESSION.toString()));

        SignalData partnerD = new SignalData(PARTNER, SignalValue.create(getPartnerDetails()));

        SignalData adType = new SignalData(RequestConstants.Signals.AD_TYPE_KEY.toString(), SignalValue.create(getAdView().getAdType().toString()));

        SignalsManager.getInstance().onSignal(RequestConstants.Signals.GG_IMPRESSION, statusD, partnerD, adType);
    }

    @Override
    public void onGGAdLoaded() {
        Logger.d(TAG, "AdLoaded: " + getPartnerDetails());

        DebugWindow.log("GGAdLoaded");

        // Each key from populateAdResponse becomes a signal entry, with values passed as the
        // getters returned them. HashMap order leaves those entries unordered, and status and
        // partner are appended after them with no ad type.
        HashMap<String, String> adData = new HashMap<>();
        populateAdResponse(adData);

        List<SignalData> nativeSignalDataList = new ArrayList<>();
        for (String key : adData.keySet()) {
            nativeSignalDataList.add(new SignalData(key, SignalValue.create(adData.get(key))));
        }

        for (String tracker : mPartnerConfig.getMediatedAsset().getTrackerConfig().getLoadedTrackers()) {
            new TrackerRequest(tracker, false).submit();
        }

        SignalData statusD = new SignalData(STATUS, SignalValue.create(RequestConstants.Signals.GG_LOADED.toString()));

        SignalData partnerD = new SignalData(PARTNER, SignalValue.create(getPartnerDetails()));

        nativeSignalDataList.add(statusD);
        nativeSignalDataList.add(partnerD);

        // The presized array is filled and returned by toArray, giving onSignal one entry per
        // collected item.
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.GG_LOADED, nativeSignalDataList.toArray(new SignalData[nativeSignalDataList.size()]));
    }

    /**
     * Public and non-final, so a subclass can override it to change which fields onGGAdLoaded
     * reports.
     */
    public void populateAdResponse(HashMap<String, String> adData) {
        NativeMediatedAsset nma = mPartnerConfig.getMediatedAsset();
        adData.put(CTA, nma.getCTA());
        adData.put(TITLE, nma.getTitle());
        adData.put(ICON, nma.getIcon());
        adData.put(IMAGE, nma.getImage());
        adData.put("description", nma.getDesc());
        adData.put("redirection_url", nma.getRedirectionUrl());
        adData.put("privacy_url", nma.getPrivacyIconUrl());
    }

    @Override
    public void onGGAdClicked() {
        Logger.d(TAG, "AdClicked: " + getPartnerDetails());

        // Clicks fire the clicked trackers, then a GG_CLICK signal with status, partner and ad
        // type.
        for (String tracker : mPartnerConfig.getMediatedAsset().getTrackerConfig().getClickedTrackers()) {
            new TrackerRequest(tracker, false).submit();
        }

        SignalData statusD = new SignalData(STATUS, SignalValue.create(RequestConstants.Signals.GG_CLICK.toString()));

        SignalData partnerD = new SignalData(PARTNER, SignalValue.create(getPartnerDetails()));

        SignalData adType = new SignalData(RequestConstants.Signals.AD_TYPE_KEY.toString(), SignalValue.create(getAdView().getAdType().toString()));

        SignalsManager.getInstance().onSignal(RequestConstants.Signals.GG_CLICK, statusD, partnerD, adType);
    }

    @Override
    public void onGGAdClosed() {
        Logger.d(TAG, "AdClosed: " + getPartnerDetails());

        // Close, left-app and open events follow the same trackers-then-signal sequence, each with
        // its own tracker list and signal.
        for (String tracker : mPartnerConfig.getMediatedAsset().getTrackerConfig().getClosedTrackers()) {
            new TrackerRequest(tracker, false).submit();
        }

        SignalData statusD = new SignalData(STATUS, SignalValue.create(RequestConstants.Signals.GG_CLOSED.toString()));

        SignalData partnerD = new SignalData(PARTNER, SignalValue.create(getPartnerDetails()));

        SignalData adType = new SignalData(RequestConstants.Signals.AD_TYPE_KEY.toString(), SignalValue.create(getAdView().getAdType().toString()));

        SignalsManager.getInstance().onSignal(RequestConstants.Signals.GG_CLOSED, statusD, partnerD, adType);
    }

    @Override
    public void onGGAdLeftApp() {
        Logger.d(TAG, "AdLeftApp: " + getPartnerDetails());

        for (String tracker : mPartnerConfig.getMediatedAsset().getTrackerConfig().getAdleftAppTrackers()) {
            new TrackerRequest(tracker, false).submit();
        }

        SignalData statusD = new SignalData(STATUS, SignalValue.create(RequestConstants.Signals.GG_LEFTAPP.toString()));

        SignalData partnerD = new SignalData(PARTNER, SignalValue.create(getPartnerDetails()));

        SignalData adType = new SignalData(RequestConstants.Signals.AD_TYPE_KEY.toString(), SignalValue.create(getAdView().getAdType().toString()));

        SignalsManager.getInstance().onSignal(RequestConstants.Signals.GG_LEFTAPP, statusD, partnerD, adType);
    }

    @Override
    public void onGGAdOpened() {
        Logger.d(TAG, "AdOpened: " + getPartnerDetails());

        for (String tracker : mPartnerConfig.getMediatedAsset().getTrackerConfig().getOpenedTrackers()) {
            new TrackerRequest(tracker, false).submit();
        }

        SignalData statusD = new SignalData(STATUS, SignalValue.create(RequestConstants.Signals.GG_OPENED.toString()));

        SignalData partnerD = new SignalData(PARTNER, SignalValue.create(getPartnerDetails()));

        SignalData adType = new SignalData(RequestConstants.Signals.AD_TYPE_KEY.toString(), SignalValue.create(getAdView().getAdType().toString()));

        SignalsManager.getInstance().onSignal(RequestConstants.Signals.GG_OPENED, statusD, partnerD, adType);
    }

    @Override
    public void onTemplatePreparationSuccess(List<Asset> assetList) {
        Logger.d(TAG, "Template preparation success: " + getPartnerDetails());

        mMediatedCampaignPreparedListener.onMediatedCampaignAvailable(assetList);
    }

    @Override
    public void onTemplatePreparationFailed(String reason) {
        Logger.d(TAG, "Template preparation failed: " + getPartnerDetails());

        mMediatedCampaignPreparedListener.onMediatedCampaignUnavailable(reason);
    }

    /**
     * Joins the partner name and fill type with a colon. With no config it returns an empty
     * string, so logging and signal building still get a value.
     */
    private String getPartnerDetails() {
        if (mPartnerConfig == null)
            return "";

        String str = "";
        str += mPartnerConfig.getPartnerName().toString();
        str += ":";
        str += mPartnerConfig.getFillType().toString();

        return str;
    }
}
