// Stand-in for the MoPub SDK (an ad service, not rebuilt): a full-screen ad of an ad unit. It loads once its ad
// unit id is set (fails with no fill otherwise); show plays it at once: shown, then dismissed, reported on the
// main thread.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {

    public interface InterstitialAdListener {

        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
        listener = interstitialAdListener;
    }

    public void load() {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = adUnitId != null && adUnitId.length() > 0;
                if (ready) listener.onInterstitialLoaded(MoPubInterstitial.this);
                else listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NETWORK_NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Shows nothing on screen: shown and dismissed follow at once, and a click is never reported,
     * unlike the real full-screen ad.
     */
    public boolean show() {
        if (!ready) return false;
        ready = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialShown(MoPubInterstitial.this);
                listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
        return true;
    }
}
