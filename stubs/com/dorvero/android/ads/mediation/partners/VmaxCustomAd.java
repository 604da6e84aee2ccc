// Stand-in for the dorvero ad SDK (the ad service is not rebuilt): the base of a mediation partner, which the SDK
// loads by name, asks to load and show an ad, and invalidates when done.
package com.dorvero.android.ads.mediation.partners;

import android.content.Context;

import java.util.Map;

public abstract class VmaxCustomAd {

    public abstract void loadAd(Context context, VmaxCustomAdListener listener, Map<String, Object> serverParameters,
            Map<String, Object> extras);

    public abstract void showAd();

    public abstract void onInvalidate();
}
