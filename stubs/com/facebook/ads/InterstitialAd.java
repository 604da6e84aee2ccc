// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): a full-screen ad of a placement.
// It loads once its placement id is set (fails with no fill otherwise); show plays it at once: displayed, then
// dismissed, reported on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                loaded = placementId != null && placementId.length() > 0;
                if (loaded) listener.onAdLoaded(InterstitialAd.this);
                else listener.onError(InterstitialAd.this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * No screen opens here: displayed and dismissed are reported together, and no click or
     * impression is ever reported, unlike Facebook's full-screen ad.
     */
    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialDisplayed(InterstitialAd.this);
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        loaded = false;
    }
}
