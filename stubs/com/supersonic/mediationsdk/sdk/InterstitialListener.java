// Stand-in for the Supersonic mediation SDK (an ad service, not rebuilt): told of the interstitial's init and
// show.
package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.logger.SupersonicError;

public interface InterstitialListener {

    void onInterstitialInitSuccess();

    void onInterstitialInitFail(SupersonicError error);

    void onInterstitialAvailability(boolean available);

    void onInterstitialShowSuccess();

    void onInterstitialShowFail(SupersonicError error);

    void onInterstitialAdClicked();

    void onInterstitialAdClosed();
}
