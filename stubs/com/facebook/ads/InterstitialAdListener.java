// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): told of a full-screen ad's load,
// display and dismissal.
package com.facebook.ads;

public interface InterstitialAdListener {

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onAdClicked(Ad ad);
}
