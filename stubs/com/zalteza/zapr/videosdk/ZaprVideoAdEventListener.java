// Stand-in for zapr's video ad SDK (the ad service is not rebuilt): what a video ad tells its game.
package com.zalteza.zapr.videosdk;

import com.zalteza.zapr.videosdk.net.VideoAdResponse;

public interface ZaprVideoAdEventListener {

    void onAdReady(VideoAdResponse response, String adUnitId);

    void onResponseReceived(VideoAdResponse response);

    void onVideoAdClicked();

    void onVideoAdError(int errorCode, String errorMessage);

    void onVideoAdFinished();

    void onVideoAdStarted();

    void onVideoPlayerClosed();
}
