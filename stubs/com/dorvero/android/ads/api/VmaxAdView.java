// Stand-in for the dorvero ad SDK (the ad service is not rebuilt): the ad view, of which a partner sets whether the
// video was watched to its end.
package com.dorvero.android.ads.api;

public class VmaxAdView {

    public static boolean isVideoComplete;
}
