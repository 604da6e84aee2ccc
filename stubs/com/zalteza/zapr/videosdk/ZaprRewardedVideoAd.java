// Stand-in for zapr's video ad SDK (the ad service is not rebuilt): a video ad as ZaprVideoAd that grants its
// reward, REWARD_AMOUNT of REWARD_TYPE, when the video has played to its end.
package com.zalteza.zapr.videosdk;

import android.app.Activity;

public class ZaprRewardedVideoAd extends ZaprVideoAd {

    public static final String REWARD_TYPE = "coins";
    public static final double REWARD_AMOUNT = 10;

    private ZaprRewardedVideoAdEventListener listener;

    public ZaprRewardedVideoAd(Activity activity) {
        super(activity);
    }

    public void setZaprRewardedVideoAdEventListener(ZaprRewardedVideoAdEventListener listener) {
        this.listener = listener;
        setZaprVideoAdEventListener(listener);
    }

    @Override
    protected void videoFinished() {
        super.videoFinished();
        listener.onVideoAdRewardGratified(REWARD_TYPE, REWARD_AMOUNT);
    }
}
