/*
 * Callback contract through which the game hears of init, availability, caching and playback
 * outcomes, each tied to the AdConfig it concerns.
 */
package com.app.pokktsdk.delegates;

import com.app.pokktsdk.AdConfig;

/**
 * Receives the outcome of every ad request; one instance is set for all of them.
 */
public interface AdCampaignDelegate {

    void onAdAvailabilityStatus(AdConfig adConfig, boolean availability);

    /**
     * vc is a float, matching the per-config points float that TellalinState keeps.
     */
    void onAdCachingCompleted(AdConfig adConfig, float vc);

    void onAdCachingFailed(AdConfig adConfig, String errorMsg);

    /**
     * skipped tells whether the ad was closed before completion.
     */
    void onAdClosed(AdConfig adConfig, boolean skipped);

    void onAdCompleted(AdConfig adConfig);

    void onAdDisplayed(AdConfig adConfig);

    void onAdGratified(AdConfig adConfig, float rewardAmount);

    void onAdSkipped(AdConfig adConfig);

    void onTellalinInitialised(boolean isInitialised);
}
