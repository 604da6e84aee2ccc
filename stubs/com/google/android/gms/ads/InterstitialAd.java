// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): a full-screen ad. It loads once its ad
// unit id is set (fails as an invalid request otherwise); show plays it at once: opened, then closed, reported on
// the main thread to the listener set.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        main.post(new Runnable() {
            @Override
            public void run() {
                loaded = adUnitId != null && adUnitId.length() > 0;
                if (loaded) listener.onAdLoaded();
                else listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Posts opened and closed even when no ad has loaded; the real ad shows nothing until one has.
     */
    public void show() {
        loaded = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdOpened();
                listener.onAdClosed();
            }
        });
    }
}
