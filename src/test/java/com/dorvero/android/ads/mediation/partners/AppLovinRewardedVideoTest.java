/*
 * Robolectric tests of the AppLovin rewarded-video partner. Each test loads the partner with a
 * reward-video object and an amount in its extras map, shows the ad, runs the main looper for part
 * or all of the video, then closes the dialog. The listener and the reward callback both append to
 * one list, so the assertions check which events came and in what order. The wallet balance and
 * the static VmaxAdView.isVideoComplete flag show whether the reward was credited.
 */
package com.dorvero.android.ads.mediation.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.reward.RewardVideo;
import com.dorvero.android.ads.reward.WalletElement;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppLovinRewardedVideoTest {

    private final List<String> calls = new ArrayList<>();
    private final WalletElement wallet = new WalletElement();
    /**
     * The reward callback writes into the same list as the listener events, so the test can check
     * that the reward lands between shown and the video event.
     */
    private final RewardVideo rewardVideo = new RewardVideo(amount -> calls.add("rewarded " + amount), wallet);
    private final AppLovinRewardedVideo partner = new AppLovinRewardedVideo();

    private final VmaxCustomAdListener listener = new VmaxCustomAdListener() {
        public void onAdLoaded() { calls.add("loaded"); }
        public void onAdFailed(int errorCode) { calls.add("failed " + errorCode); }
        public void onAdShown() { calls.add("shown"); }
        public void onAdClicked() { calls.add("clicked"); }
        public void onAdDismissed() { calls.add("dismissed"); }
        public void onVideoView(boolean completed, int percentViewed, int extra) { calls.add("video " + completed + " " + percentViewed); }
    };

    private void loadAndWatch(Object rewardAmount, long watchedMillis) {
        // The flag is static and outlives a single test, so it is reset before every load.
        VmaxAdView.isVideoComplete = false;
        partner.loadAd(Robolectric.buildActivity(Activity.class).setup().get(), listener,
                Map.of("rewardVideoAd", rewardVideo, "rewardAmount", rewardAmount), null);
        // Runs the load work posted to the main thread, so the listener has recorded loaded before
        // showAd is called.
        shadowOf(Looper.getMainLooper()).idle();
        partner.showAd();
        // Moves the clock by the watched time, and the percent in the video event follows from it:
        // half of VIDEO_MILLIS gives 50, all of it gives 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(watchedMillis));
        // Closing the dialog is what brings the video and dismissed events that the tests expect
        // last.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fullyWatchedVideoCreditsTheReward() {
        loadAndWatch(25L, AppLovinIncentivizedInterstitial.VIDEO_MILLIS);
        assertEquals(List.of("loaded", "shown", "rewarded 25", "video true 100", "dismissed"), calls);
        assertEquals(25, wallet.getVirtualCurrency());
        assertTrue(VmaxAdView.isVideoComplete);
    }

    @Test
    public void videoClosedEarlyGivesNoReward() {
        loadAndWatch(25L, AppLovinIncentivizedInterstitial.VIDEO_MILLIS / 2);
        assertEquals(List.of("loaded", "shown", "video false 50", "dismissed"), calls);
        assertEquals(0, wallet.getVirtualCurrency());
        assertFalse(VmaxAdView.isVideoComplete);
    }

    @Test
    public void rewardAmountThatIsNoLongFailsTheLoad() {
        // Here 25 is an Integer, not a Long, and the partner answers with a failed load with code
        // 0 once it is invalidated.
        partner.loadAd(Robolectric.buildActivity(Activity.class).setup().get(), listener,
                Map.of("rewardVideoAd", rewardVideo, "rewardAmount", 25), null);
        partner.onInvalidate();
        assertEquals(List.of("failed 0"), calls);
    }
}
