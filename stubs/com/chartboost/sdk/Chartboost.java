// Stand-in for the Chartboost SDK (an ad service, not rebuilt): started with an app id and signature, it caches
// a location's interstitial or rewarded video when asked (the load fails before a start with both); a cached ad
// shows at once: displayed, (a video completed with REWARD, the reward set on the network's dashboard), closed,
// reported to the delegate on the main thread.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {

    public static final int REWARD = 10;

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Set<String> interstitials = new HashSet<String>();
    private static final Set<String> rewardedVideos = new HashSet<String>();
    private static ChartboostDelegate delegate;
    private static boolean started;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        started = appId != null && appId.length() > 0 && appSignature != null && appSignature.length() > 0;
        interstitials.clear();
        rewardedVideos.clear();
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    /**
     * Ignored in this stub, so nothing is cached again after a show, whereas Chartboost with
     * auto-caching on fetches a location's next ad once one is shown.
     */
    public static void setAutoCacheAds(boolean autoCache) {
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void cacheInterstitial(final String location) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
                    return;
                }
                interstitials.add(location);
                delegate.didCacheInterstitial(location);
            }
        });
    }

    public static void cacheRewardedVideo(final String location) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
                    return;
                }
                rewardedVideos.add(location);
                delegate.didCacheRewardedVideo(location);
            }
        });
    }

    public static void showInterstitial(final String location) {
        // A location with nothing cached is silently ignored here, whereas Chartboost tries to
        // load and show it and reports a failure to the delegate.
        if (!interstitials.remove(location)) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                delegate.didDisplayInterstitial(location);
                delegate.didDismissInterstitial(location);
                delegate.didCloseInterstitial(location);
            }
        });
    }

    public static void showRewardedVideo(final String location) {
        if (!rewardedVideos.remove(location)) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                delegate.didDisplayRewardedVideo(location);
                delegate.didCompleteRewardedVideo(location, REWARD);
                delegate.didCloseRewardedVideo(location);
            }
        });
    }

    /** No ad stays on screen, so the back press is never the SDK's. */
    public static boolean onBackPressed() {
        return false;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
