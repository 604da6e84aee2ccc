// Stand-in for the AdColony 2.x SDK (an ad service, not rebuilt): configure takes the app id and its zones; a zone is "active"
// once the app id is set and the zone is one of them ("invalid" otherwise). A V4VC ad plays at once when shown.
package com.jirbo.adcolony;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdColony {

    static final Handler main = new Handler(Looper.getMainLooper());
    static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();
    private static final List<String> zones = new ArrayList<String>();
    private static boolean tablet;

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        zones.clear();
        v4vcListeners.clear();
        if (appId != null && appId.length() > 0) zones.addAll(Arrays.asList(zoneIds));
        tablet = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String statusForZone(String zoneId) {
        return zones.contains(zoneId) ? "active" : "invalid";
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.add(listener);
    }

    /**
     * The listener is dropped here, so no availability change is ever reported, unlike the real
     * SDK.
     */
    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
    }

    public static boolean isTablet() {
        return tablet;
    }

    public static void cancelVideo() {
    }

    public static void pause() {
    }

    public static void resume(Activity activity) {
    }
}
