// Stand-in for the AppLovin ad SDK (the ad service is not rebuilt): an ad that was loaded.
package com.applovin.sdk;

public class AppLovinAd {
}
