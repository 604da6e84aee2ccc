/*
 * Events a mediated ad reports, from preparation and failure through impression, click, open,
 * close and leaving the app.
 */
package com.greedygame.android.core.mediation;

/**
 * The events of a mediated ad.
 */
public interface MediationCallback {
    void onGGMediationAdPrepared(PartnerConfig partnerConfig);

    void onGGMediationFailed(String reason);

    void onGGAdImpression();

    void onGGAdLoaded();

    void onGGAdClicked();

    void onGGAdClosed();

    void onGGAdLeftApp();

    void onGGAdOpened();
}
