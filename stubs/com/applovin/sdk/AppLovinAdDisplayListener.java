// Stand-in for the AppLovin ad SDK (the ad service is not rebuilt): told when an ad is shown and hidden.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {

    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
