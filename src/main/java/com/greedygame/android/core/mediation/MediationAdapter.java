/*
 * The calls every mediator implements: set up, load, release, and expose the loaded ad.
 */
package com.greedygame.android.core.mediation;

/**
 * What the campaign manager asks of a mediator.
 */
public interface MediationAdapter {
    void initializeMediation();

    void loadAd();

    void destroyAd();

    GGAdView getAdView();
}
