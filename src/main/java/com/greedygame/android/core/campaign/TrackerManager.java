/*
 * Fires the impression for the active campaign once per campaign: it registers itself with the
 * campaign manager for path and state events, counts each supplied unit by asset type, and sends
 * once the campaign's float and native requirements are met. Sending emits a unit-impression
 * signal, notifies impression listeners, then submits each campaign impression URL and, for S2S
 * fills with a mediated native asset, that asset's tracker URLs. A found campaign or an error
 * clears the counts and the sent flag.
 */
package com.greedygame.android.core.campaign;

import android.text.TextUtils;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.mediation.GGAdView;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.requests.TrackerRequest;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TrackerManager implements CampaignImpressionListener, CampaignStateListener {

    public static final String TAG = "TrkrMgr";
    private int mFloatCount;
    private int mNativeCount;
    private String mFloatUnit;
    private String mNativeUnit;
    /**
     * Set after each send from pathSupplied or sendRequestFromHtml and cleared by
     * resetImpressionStatus; the send from onAvailable leaves it unchanged.
     */
    private AtomicBoolean isImpressionSent = new AtomicBoolean();
    private List<ImpressionListener> mImpressionListeners;
    private CampaignManager mCampaignManager;

    public TrackerManager(CampaignManager campaignManager) {
        mImpressionListeners = new ArrayList<>();
        mCampaignManager = campaignManager;
        mCampaignManager.setCampaignPathListener(this);
        mCampaignManager.addStateChangeListener(this);
    }

    /**
     * With both float and native assets in the campaign, sending waits until at least one unit of
     * each type has been supplied, e.g. float, float, native sends on the third call; otherwise
     * the first supplied unit sends. Any non-FLOAT asset counts as native, and a campaign with
     * neither type never sends here. The unit id must resolve to an asset.
     */
    @Override
    public synchronized void pathSupplied(String unitId) {
        Logger.d(TAG, "Path supplied by the campaign manager for unitId: " + unitId);
        if (isImpressionSent.get()) {
            Logger.d(TAG, "Impression Tracker already fired");
            return;
        }
        Asset.Type currentAssetType = mCampaignManager.getAsset(unitId).getType();
        Campaign activeCampaign = mCampaignManager.getActiveCampaign();
        if (currentAssetType == Asset.Type.FLOAT) {
            mFloatCount++;
            // Only the first unit of each type is kept; it becomes the clickable or non_clickable
            // signal value.
            if (TextUtils.isEmpty(mFloatUnit)) {
                mFloatUnit = unitId;
            }
        } else {
            mNativeCount++;
            if (TextUtils.isEmpty(mNativeUnit)) {
                mNativeUnit = unitId;
            }
        }

        if (activeCampaign.hasFloat() && activeCampaign.hasNative()) {
            if (mFloatCount > 0 && mNativeCount > 0) {

                sendImpressions();
                isImpressionSent.set(true);
            }
        } else {
            if (activeCampaign.hasFloat()) {
                sendImpressions();
                isImpressionSent.set(true);
            } else if (activeCampaign.hasNative()) {
                sendImpressions();
                isImpressionSent.set(true);
            }
        }
    }

    public boolean isImpressionFired() {
        return isImpressionSent.get();
    }

    /**
     * Skips the float and native counting entirely and passes forceFire true to every tracker
     * request, but still sends at most once until the next reset.
     */
    @Override
    public synchronized void sendRequestFromHtml() {
        Logger.d(TAG, "Send impression request received via html hence sending the impression.");
        if (isImpressionSent.get()) {
            Logger.d(TAG, "Impression Tracker already fired");
            return;
        }

        sendImpressions(true);        //forceFire is true here because the impression is sent manually on html load

        isImpressionSent.set(true);
    }

    @Override
    public void onFound() {
        // Counts, unit ids and the sent flag are cleared for the new campaign.
        resetImpressionStatus();
    }

    public void addImpressionListener(ImpressionListener impressionListener) {

        if (impressionListener == null) {
            return;
        }

        mImpressionListeners.add(impressionListener);
    }

    /**
     * A campaign with no float or native asset could never send through pathSupplied, so its
     * impression goes out as soon as it is available, with only the partner detail in the signal
     * if present.
     */
    @Override
    public void onAvailable(String campaignId) {

        Campaign activeCampaign = CampaignManager.getInstance().getActiveCampaign();
        if (!(activeCampaign.hasFloat() || activeCampaign.hasNative())) {
            // No need to wait for any impression since there are no float or native units.
            sendImpressions();
        }
    }

    @Override
    public void onError(String errorMessage) {
        resetImpressionStatus();
    }

    @Override
    public void onUnavailable() {
    }

    /**
     * Not synchronized; it clears the counts, the units and the sent flag.
     */
    public void resetImpressionStatus() {
        isImpressionSent.set(false);
        mFloatCount = 0;
        mNativeCount = 0;
        mFloatUnit = null;
        mNativeUnit = null;
    }

    public void sendImpressions() {
        sendImpressions(false);
    }

    /**
     * Uses the unit ids recorded by pathSupplied; on the html or onAvailable path a unit may still
     * be null and is passed to SignalValue.create as it is.
     */
    private void sendImpressions(boolean forceFire) {
        Campaign activeCampaign = mCampaignManager.getActiveCampaign();
        List<SignalData> signalDataList = new ArrayList<>();

        boolean isFloat = activeCampaign.hasFloat();
        boolean isNative = activeCampaign.hasNative();

        if (isFloat) {
            signalDataList.add(new SignalData("clickable", SignalValue.create(mFloatUnit)));
        }
        if (isNative) {
            signalDataList.add(new SignalData("non_clickable", SignalValue.create(mNativeUnit)));
        }

        if (!TextUtils.isEmpty(mCampaignManager.getActivePartnerDetails())) {
            signalDataList.add(new SignalData("partner", SignalValue.create(mCampaignManager.getActivePartnerDetails())));
        }
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.GG_UNIT_IMPRESSION, signalDataList.toArray(new SignalData[signalDataList.size()]));

        // Listeners hear of the impression before any URL is submitted; RefreshManager starts its
        // refresh countdown from this call.
        for (TrackerManager.ImpressionListener impressionListener : mImpressionListeners) {
            impressionListener.onImpressionFired();
        }

        for (String impUrl : mCampaignManager.getActiveCampaign().getImpressionList()) {
            TrackerRequest request = new TrackerRequest(impUrl, forceFire);
            request.submit();
        }

        GGAdView ggAdView = mCampaignManager.getMediatedAdView();
        // Extra trackers come only from an S2S fill whose mediated view holds a native asset with
        // a tracker config; each check guards the next dereference.
        if (mCampaignManager.getActiveAdFillType() == RequestConstants.AdFillType.S2S && ggAdView != null && ggAdView.getNativeMediatedAsset() != null && ggAdView.getNativeMediatedAsset().getTrackerConfig() != null) {
            for (String impressionTracker : ggAdView.getNativeMediatedAsset().getTrackerConfig().impressionTrackers) {
                TrackerRequest request = new TrackerRequest(impressionTracker, forceFire);
                request.submit();
            }
        }
    }

    /**
     * Makes every listener stop waiting for an impression, so RefreshManager clears its waiting
     * flag and allows a refresh; the sent flag and counts are left as they are.
     */
    void makeRecovery() {
        Logger.d(TAG, "Campaign stuck and not able to send the impression. So freeing up the Refresh call");
        for (TrackerManager.ImpressionListener impressionListener : mImpressionListeners) {
            impressionListener.onRecovery();
        }
    }

    public interface ImpressionListener {

        void onImpressionFired();

        void onRecovery();

    }

}
