// Stand-in for the InMobi SDK (an ad service, not rebuilt): a full-screen ad of a placement. It loads once the
// SDK is initialized with an account id (the request is invalid otherwise); show plays it at once: displayed,
// then dismissed, reported on the main thread.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

public class InMobiInterstitial {

    public interface InterstitialAdListener {

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdDismissed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onUserLeftApplication(InMobiInterstitial ad);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final InterstitialAdListener listener;
    private boolean ready;

    /**
     * The placement id is ignored here, so any placement loads once the SDK has an account id; the
     * real ad asks for that placement's ad.
     */
    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = InMobiSdk.isInitialized();
                if (ready) listener.onAdLoadSucceeded(InMobiInterstitial.this);
                else listener.onAdLoadFailed(InMobiInterstitial.this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "SDK not initialized"));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) return;
        ready = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdDisplayed(InMobiInterstitial.this);
                listener.onAdDismissed(InMobiInterstitial.this);
            }
        });
    }
}
