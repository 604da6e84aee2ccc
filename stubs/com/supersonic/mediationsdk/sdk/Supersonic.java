// Stand-in for the Supersonic mediation SDK (an ad service, not rebuilt): initialized with an app key, it has a
// rewarded video and an interstitial available (the next one loads as one is shown); without a key init fails.
// Shows play at once, reported on the main thread: a rewarded video opens, plays to its end, rewards its
// placement's REWARD_AMOUNT and closes; an interstitial shows and closes.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

public class Supersonic {

    public static final int REWARD_AMOUNT = 10;

    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardedVideoListener rewardedVideoListener;
    private InterstitialListener interstitialListener;
    private boolean rewardedVideoAvailable;
    private boolean interstitialAvailable;

    Supersonic() {
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /**
     * The activity and userId are ignored, and availability comes from the key alone with nothing
     * fetched, unlike the SDK, which loads ads from its networks.
     */
    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        rewardedVideoAvailable = appKey != null && appKey.length() > 0;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoAvailable) rewardedVideoListener.onRewardedVideoInitSuccess();
                else rewardedVideoListener.onRewardedVideoInitFail(new SupersonicError(SupersonicError.ERROR_CODE_KEY_NOT_SET, "No app key"));
            }
        });
    }

    public void initInterstitial(Activity activity, String appKey, String userId) {
        interstitialAvailable = appKey != null && appKey.length() > 0;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialAvailable) interstitialListener.onInterstitialInitSuccess();
                else interstitialListener.onInterstitialInitFail(new SupersonicError(SupersonicError.ERROR_CODE_KEY_NOT_SET, "No app key"));
            }
        });
    }

    public boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public boolean isInterstitialAdAvailable() {
        return interstitialAvailable;
    }

    /**
     * Plays without checking availability; the SDK reports onRewardedVideoShowFail when no video
     * is ready.
     */
    public void showRewardedVideo() {
        main.post(new Runnable() {
            @Override
            public void run() {
                rewardedVideoListener.onRewardedVideoAdOpened();
                rewardedVideoListener.onVideoStart();
                rewardedVideoListener.onVideoEnd();
                rewardedVideoListener.onRewardedVideoAdRewarded(new Placement("coins", REWARD_AMOUNT));
                rewardedVideoListener.onRewardedVideoAdClosed();
            }
        });
    }

    public void showInterstitial() {
        main.post(new Runnable() {
            @Override
            public void run() {
                interstitialListener.onInterstitialShowSuccess();
                interstitialListener.onInterstitialAdClosed();
            }
        });
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }
}
