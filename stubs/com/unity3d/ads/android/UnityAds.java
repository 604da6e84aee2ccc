// Stand-in for the Unity Ads 1.x SDK (an ad network, not rebuilt). A game has the zones a new game gets on
// the network's dashboard, defaultZone and rewardedVideoZone; setZone picks one of them (an unknown zone
// is refused and the current one stays). After init has fetched, an ad can show; show plays it at once:
// shown, video started, video completed (not skipped), hidden, reported on the main thread.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class UnityAds {

    private static final List<String> ZONES = Arrays.asList("defaultZone", "rewardedVideoZone");
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static IUnityAdsListener listener;
    private static boolean fetched;
    private static String zone = "defaultZone";

    public static void init(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        fetched = gameId != null && gameId.length() > 0;
        final boolean done = fetched;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (done) listener.onFetchCompleted();
                else listener.onFetchFailed();
            }
        });
    }

    public static void setListener(IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
    }

    public static void changeActivity(Activity activity) {
    }

    public static boolean setZone(String zoneId) {
        if (!ZONES.contains(zoneId)) return false;
        zone = zoneId;
        return true;
    }

    public static String getZone() {
        return zone;
    }

    public static boolean canShow() {
        return fetched;
    }

    /**
     * The options are ignored, and since fetched never resets, a show can follow at once; the SDK
     * reads its options and plays only cached videos.
     */
    public static boolean show(Map<String, Object> options) {
        if (!fetched) return false;
        final String shown = zone;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onShow();
                listener.onVideoStarted();
                // Passes the zone; the SDK's first argument here is the reward item key.
                listener.onVideoCompleted(shown, false);
                listener.onHide();
            }
        });
        return true;
    }
}
