// Stand-in for the AppLovin ad SDK (the ad service is not rebuilt): told when an ad's video begins and ends, with how much of it was played.
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {

    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
