// Stand-in for the dorvero ad SDK (the ad service is not rebuilt): the game's side of a rewarded video, told the reward.
package com.dorvero.android.ads.reward;

public interface RewardVideoDelegate {

    void onRewardVideoCompleted(long amount);
}
