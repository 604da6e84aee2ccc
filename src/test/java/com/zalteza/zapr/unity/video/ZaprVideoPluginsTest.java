/*
 * Runs ZaprVideoPlugin and ZaprRewardedVideoPlugin on a fresh Robolectric activity and checks the
 * callbacks they send to "Ads". These are a response message carrying the ad markup ADM, a ready
 * message once the video is cached, then playback, click and close messages after the ad is tapped
 * and dismissed.
 */
package com.zalteza.zapr.unity.video;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zalteza.zapr.unity.UnityMessages;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZaprVideoPluginsTest {

    /**
     * The whole ad markup that the response message for unit-1 is expected to carry.
     */
    private static final String ADM = "<VAST version=\"3.0\"><Ad id=\"unit-1\"/></VAST>";

    @Rule
    public UnityMessages unity = new UnityMessages();

    /**
     * JUnit makes a new instance for each test, so each test gets its own activity.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void videoLoadsOnlyWhenCachedThenPlaysToTheEnd() {
        ZaprVideoPlugin plugin = new ZaprVideoPlugin();
        // With pre-caching off, loading only receives the response. The first show sends nothing,
        // and the ad becomes ready only after cacheVideoAd.
        plugin.setPreCachingEnabled(false);
        plugin.loadVideoAd(game, "unit-1", "Ads");
        plugin.showVideoAd();
        plugin.cacheVideoAd();
        plugin.showVideoAd();
        UnityMessages.tapAndCloseAd();
        assertEquals(List.of("Ads.onZaprVideoAdResponseReceived(" + ADM + ")", "Ads.onZaprVideoAdReady(unit-1)",
                "Ads.onZaprVideoAdStarted()", "Ads.onZaprVideoAdFinished()", "Ads.onZaprVideoAdClicked()",
                "Ads.onZaprVideoPlayerClosed()"), unity.received());
    }

    @Test
    public void rewardedVideoGrantsItsRewardAtTheEnd() {
        ZaprRewardedVideoPlugin plugin = new ZaprRewardedVideoPlugin();
        plugin.loadVideoAd(game, "unit-1", "Ads");
        plugin.loadVideoAd(game, "unit-1", "Ads");
        // The reward, with its name and amount, is sent between Finished and the tap's Clicked.
        // Before that, the second load only reported AlreadyLoaded.
        plugin.showVideoAd();
        UnityMessages.tapAndCloseAd();
        assertEquals(List.of("Ads.onZaprRewardVideoAdResponseReceived(" + ADM + ")", "Ads.onZaprRewardVideoAdReady(unit-1)",
                "Ads.onZaprRewardVideoAdAlreadyLoaded(unit-1)", "Ads.onZaprRewardVideoAdStarted()",
                "Ads.onZaprRewardVideoAdFinished()", "Ads.onZaprRewardVideoAdGratified(coins | 10.0)",
                "Ads.onZaprRewardVideoAdClicked()", "Ads.onZaprRewardVideoPlayerClosed()"), unity.received());
    }

    @Test
    public void loadAfterDestroyLoadsANewVideo() {
        ZaprVideoPlugin video = new ZaprVideoPlugin();
        video.loadVideoAd(game, "unit-1", "Ads");
        video.destroyVideoAd();
        video.loadVideoAd(game, "unit-1", "Ads");
        ZaprRewardedVideoPlugin rewarded = new ZaprRewardedVideoPlugin();
        rewarded.loadVideoAd(game, "unit-1", "Ads");
        rewarded.destroyVideoAd();
        rewarded.loadVideoAd(game, "unit-1", "Ads");
        // Only the ready messages are compared, so each load after a destroy must report ready
        // again, for both plugins.
        assertEquals(List.of("Ads.onZaprVideoAdReady(unit-1)", "Ads.onZaprVideoAdReady(unit-1)",
                "Ads.onZaprRewardVideoAdReady(unit-1)", "Ads.onZaprRewardVideoAdReady(unit-1)"),
                unity.received().stream().filter(m -> m.contains("Ready")).toList());
    }
}
