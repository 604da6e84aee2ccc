// Stand-in for the AppLovin ad SDK (the ad service is not rebuilt): told when an ad is clicked.
package com.applovin.sdk;

public interface AppLovinAdClickListener {

    void adClicked(AppLovinAd ad);
}
