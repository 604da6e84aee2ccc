// Stand-in for the AppLovin ad SDK (the ad service is not rebuilt): a rewarded video ad. preload loads one ad (answered on the main thread);
// show plays it in a plain dialog for VIDEO_MILLIS (a tap on it is a click), then the video has been fully
// watched (its reward is verified to the reward listener, where one is given); dismissing the dialog hides the ad,
// and before the end it stops the video part-watched.
package com.applovin.adview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinIncentivizedInterstitial {

    public static final long VIDEO_MILLIS = 15000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AppLovinAd ad;
    private Dialog shown;
    private boolean videoPlaying;

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(AppLovinAdLoadListener listener) {
        // Always delivers an ad with no request made; AppLovin's preload can fail through
        // failedToReceiveAd.
        handler.post(() -> {
            ad = new AppLovinAd();
            listener.adReceived(ad);
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Activity activity, AppLovinAdRewardListener rewardListener,
            AppLovinAdVideoPlaybackListener playbackListener, AppLovinAdDisplayListener displayListener,
            AppLovinAdClickListener clickListener) {
        AppLovinAd playing = ad;
        ad = null;
        long began = SystemClock.uptimeMillis();
        Runnable end = () -> {
            videoPlaying = false;
            // The reward response map is empty here; AppLovin's carries the reward's currency and
            // amount.
            if (rewardListener != null) rewardListener.userRewardVerified(playing, new java.util.HashMap<String, String>());
            playbackListener.videoPlaybackEnded(playing, 100, true);
        };
        TextView video = new TextView(activity);
        video.setText("Rewarded video");
        video.setOnClickListener(v -> clickListener.adClicked(playing));
        shown = new Dialog(activity);
        shown.setContentView(video);
        shown.setOnDismissListener(d -> {
            if (videoPlaying) {
                videoPlaying = false;
                handler.removeCallbacks(end);
                playbackListener.videoPlaybackEnded(playing, (SystemClock.uptimeMillis() - began) * 100.0 / VIDEO_MILLIS, false);
            }
            displayListener.adHidden(playing);
        });
        shown.show();
        displayListener.adDisplayed(playing);
        playbackListener.videoPlaybackBegan(playing);
        videoPlaying = true;
        handler.postDelayed(end, VIDEO_MILLIS);
    }

    public void dismiss() {
        if (shown != null) shown.dismiss();
    }
}
