// Stand-in for the AppLovin ad SDK (the ad service is not rebuilt): a rewarded ad's reward listener; the stand-in
// verifies the reward of a fully watched video (its map holds no server amount).
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {

    void userRewardVerified(AppLovinAd ad, Map map);

    void userOverQuota(AppLovinAd ad, Map map);

    void userRewardRejected(AppLovinAd ad, Map map);

    void validationRequestFailed(AppLovinAd ad, int responseCode);

    void userDeclinedToViewAd(AppLovinAd ad);
}
