// Stand-in for zapr's video ad SDK (the ad service is not rebuilt): a video ad's events plus its reward.
package com.zalteza.zapr.videosdk;

public interface ZaprRewardedVideoAdEventListener extends ZaprVideoAdEventListener {

    void onVideoAdRewardGratified(String rewardType, double rewardAmount);
}
