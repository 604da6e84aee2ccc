// Stand-in for the AppLovin ad SDK (the ad service is not rebuilt): the SDK's entry; once initialized it holds
// an interstitial ready to display.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    private static AppLovinSdk instance;

    public static void initializeSdk(Context context) {
        instance = new AppLovinSdk();
    }

    /** The initialized SDK, or null before initializeSdk. */
    public static AppLovinSdk getInstance(Context context) {
        // Never built on demand here, unlike the AppLovin SDK.
        return instance;
    }
}
