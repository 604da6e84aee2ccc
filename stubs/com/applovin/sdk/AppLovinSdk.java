// Stand-in for the AppLovin ad SDK (the ad service is not rebuilt): the SDK's entry; the stand-in needs no set-up.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    public static void initializeSdk(Context context) {
    }
}
