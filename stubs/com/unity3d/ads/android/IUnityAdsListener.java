// Stand-in for the Unity Ads 1.x SDK (an ad network, not rebuilt): the listener the SDK reports to.
package com.unity3d.ads.android;

public interface IUnityAdsListener {
    void onFetchCompleted();

    void onFetchFailed();

    void onHide();

    void onShow();

    void onVideoStarted();

    void onVideoCompleted(String zone, boolean skipped);
}
