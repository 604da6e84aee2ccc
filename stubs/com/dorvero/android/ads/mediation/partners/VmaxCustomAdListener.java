// Stand-in for the dorvero ad SDK (the ad service is not rebuilt): what a mediation partner tells the SDK.
package com.dorvero.android.ads.mediation.partners;

public interface VmaxCustomAdListener {

    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdShown();

    void onAdClicked();

    void onAdDismissed();

    void onVideoView(boolean completed, int percentViewed, int extra);
}
