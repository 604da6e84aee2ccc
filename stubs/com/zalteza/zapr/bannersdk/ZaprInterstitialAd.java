// Stand-in for zapr's banner ad SDK (the ad service is not rebuilt): an interstitial that loads when it has an
// ad unit id and fails without one (a load in the next BLOCK_SECONDS after a failure is blocked), and shows as a
// plain dialog in the background colour: a tap on it is a click, dismissing it closes the ad. A destroyed ad loads
// no more.
package com.zalteza.zapr.bannersdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.zalteza.zapr.basesdk.AdStatusListener;
import com.zalteza.zapr.basesdk.model.UserInfo;

public class ZaprInterstitialAd {

    public static final int ERROR_NO_AD_UNIT_ID = 1;
    public static final int BLOCK_SECONDS = 30;

    private final Activity activity;
    private String adUnitId;
    private ZaprInterstitialAdEventListener listener;
    private AdStatusListener statusListener;
    private int backgroundColor;
    private boolean loaded;
    private long failedAt = -1;
    private Dialog shown;
    private boolean destroyed;

    public ZaprInterstitialAd(Activity activity) {
        this.activity = activity;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdEventListener(ZaprInterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void setAdStatusListener(AdStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setInterstitialAdBackgroundColor(int color) {
        backgroundColor = color;
    }

    // No ad server here: these settings change nothing in the stand-in.
    public void setRequestForPermissionsEnabled(boolean enabled) {
    }

    public void setTestModeEnabled(boolean enabled) {
    }

    public void setAdServerUrl(String url) {
    }

    public void setUserInfo(UserInfo userInfo) {
    }

    public void loadInterstitialAd() {
        if (destroyed) return;
        long blockedMillis = failedAt < 0 ? 0 : failedAt + BLOCK_SECONDS * 1000L - SystemClock.uptimeMillis();
        if (loaded) {
            statusListener.adAlreadyLoaded();
        } else if (blockedMillis > 0) {
            statusListener.adRequestBlocked((int) ((blockedMillis + 999) / 1000));
        } else if (TextUtils.isEmpty(adUnitId)) {
            failedAt = SystemClock.uptimeMillis();
            listener.onFailedToLoadInterstitialAd(ERROR_NO_AD_UNIT_ID, "No ad unit id");
        } else {
            loaded = true;
            listener.onInterstitialAdLoaded();
        }
    }

    public void showInterstitialAd() {
        if (!loaded) return;
        loaded = false;
        View ad = new View(activity);
        ad.setBackgroundColor(backgroundColor);
        ad.setOnClickListener(v -> listener.onInterstitialAdClicked());
        shown = new Dialog(activity);
        shown.setContentView(ad);
        shown.setOnDismissListener(d -> listener.onInterstitialAdClosed());
        shown.show();
        listener.onInterstitialAdShown();
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        if (shown != null) shown.dismiss();
    }
}
