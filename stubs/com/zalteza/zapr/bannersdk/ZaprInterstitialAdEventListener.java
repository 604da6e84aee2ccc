// Stand-in for zapr's banner ad SDK (the ad service is not rebuilt): what an interstitial ad tells its game.
package com.zalteza.zapr.bannersdk;

public interface ZaprInterstitialAdEventListener {

    void onFailedToLoadInterstitialAd(int errorCode, String errorMessage);

    void onInterstitialAdClicked();

    void onInterstitialAdClosed();

    void onInterstitialAdLoaded();

    void onInterstitialAdShown();
}
