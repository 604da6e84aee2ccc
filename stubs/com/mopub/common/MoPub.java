// Stand-in for the MoPub SDK (an ad service, not rebuilt): rewarded videos by ad unit. Once rewarded video is
// initialized, a load of a unit with an id succeeds (fails with no fill otherwise); show plays it at once:
// started, completed with the unit's reward (MoPubReward.DEFAULT_AMOUNT), closed, reported on the main thread.
package com.mopub.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPub {

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Set<String> loaded = new HashSet<String>();
    private static MoPubRewardedVideoListener listener;
    private static boolean initialized;

    /**
     * The activity is ignored and only a flag is set, with none of the setup the real SDK does.
     */
    public static void initializeRewardedVideo(Activity activity) {
        initialized = true;
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (initialized && adUnitId != null && adUnitId.length() > 0) {
                    loaded.add(adUnitId);
                    listener.onRewardedVideoLoadSuccess(adUnitId);
                } else {
                    listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NETWORK_NO_FILL);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        if (!loaded.remove(adUnitId)) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoStarted(adUnitId);
                listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward(MoPubReward.DEFAULT_AMOUNT));
                listener.onRewardedVideoClosed(adUnitId);
            }
        });
    }

    /**
     * These lifecycle calls do nothing in this stub; the real SDK passes them on to its ad
     * networks.
     */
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
