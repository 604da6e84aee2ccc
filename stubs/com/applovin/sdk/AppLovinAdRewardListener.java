// Stand-in for the AppLovin ad SDK (the ad service is not rebuilt): a rewarded ad's reward listener, which the
// stand-in does not call yet (its one caller passes none).
package com.applovin.sdk;

public interface AppLovinAdRewardListener {
}
