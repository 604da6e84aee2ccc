// Stand-in for zapr's video ad SDK (the ad service is not rebuilt): a load with an ad unit id gets an ad response
// and, with pre-caching on, caches it at once, which makes the ad ready; without an ad unit id the load fails, and
// a load in the next BLOCK_SECONDS after a failure is blocked. Showing opens a plain player dialog whose video
// starts and plays to its end at once; a tap on it is a click, dismissing it closes the player. A destroyed ad
// loads no more.
package com.zalteza.zapr.videosdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.TextView;

import com.zalteza.zapr.basesdk.AdStatusListener;
import com.zalteza.zapr.basesdk.model.UserInfo;
import com.zalteza.zapr.videosdk.net.VideoAdResponse;

public class ZaprVideoAd {

    public static final int ERROR_NO_AD_UNIT_ID = 1;
    public static final int BLOCK_SECONDS = 30;

    private final Activity activity;
    private String adUnitId;
    private ZaprVideoAdEventListener listener;
    private AdStatusListener statusListener;
    private boolean preCaching = true;
    private VideoAdResponse response;
    private boolean loaded;
    private long failedAt = -1;
    private Dialog player;
    private boolean destroyed;

    public ZaprVideoAd(Activity activity) {
        this.activity = activity;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setZaprVideoAdEventListener(ZaprVideoAdEventListener listener) {
        this.listener = listener;
    }

    public void setAdStatusListener(AdStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setPreCachingEnabled(boolean preCaching) {
        this.preCaching = preCaching;
    }

    // No ad server here and the video ends at once: these settings change nothing in the stand-in.
    public void setTestModeEnabled(boolean enabled) {
    }

    public void setUserInfo(UserInfo userInfo) {
    }

    public void setAdServerUrl(String url) {
    }

    public void setRequestForPermissionsEnabled(boolean enabled) {
    }

    public void enableVideoAdCloseButton(boolean enable) {
    }

    public void loadAd() {
        if (destroyed) return;
        long blockedMillis = failedAt < 0 ? 0 : failedAt + BLOCK_SECONDS * 1000L - SystemClock.uptimeMillis();
        if (response != null) {
            statusListener.adAlreadyLoaded();
        } else if (blockedMillis > 0) {
            statusListener.adRequestBlocked((int) ((blockedMillis + 999) / 1000));
        } else if (TextUtils.isEmpty(adUnitId)) {
            failedAt = SystemClock.uptimeMillis();
            listener.onVideoAdError(ERROR_NO_AD_UNIT_ID, "No ad unit id");
        } else {
            response = new VideoAdResponse("<VAST version=\"3.0\"><Ad id=\"" + adUnitId + "\"/></VAST>");
            listener.onResponseReceived(response);
            if (preCaching) cacheVideoAd();
        }
    }

    public void cacheVideoAd() {
        if (response == null || loaded) return;
        loaded = true;
        listener.onAdReady(response, adUnitId);
    }

    public boolean isVideoAdLoaded() {
        return loaded;
    }

    public void showVideoAd() {
        if (!loaded) return;
        loaded = false;
        response = null;
        TextView video = new TextView(activity);
        video.setText("Video ad");
        video.setOnClickListener(v -> listener.onVideoAdClicked());
        player = new Dialog(activity);
        player.setContentView(video);
        player.setOnDismissListener(d -> listener.onVideoPlayerClosed());
        player.show();
        listener.onVideoAdStarted();
        videoFinished();
    }

    protected void videoFinished() {
        listener.onVideoAdFinished();
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        response = null;
        if (player != null) player.dismiss();
    }
}
