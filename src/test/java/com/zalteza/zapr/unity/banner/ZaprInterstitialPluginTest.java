/*
 * Loads, shows and destroys interstitials through ZaprInterstitialPlugin on a bare Robolectric
 * activity. Each test compares, in order, the callbacks the plugin sends to the game object named
 * "Ads".
 */
package com.zalteza.zapr.unity.banner;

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
public class ZaprInterstitialPluginTest {

    @Rule
    public UnityMessages unity = new UnityMessages();

    @Test
    public void loadsShowsAndClosesInterstitial() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ZaprInterstitialPlugin plugin = new ZaprInterstitialPlugin();
        plugin.setBackgroundColor("#CC112233");
        plugin.loadInterstitialAd(game, "unit-1", "Ads");
        // A second load for the same unit while one is loaded only reports onZaprAdAlreadyLoaded
        // with the unit id.
        plugin.loadInterstitialAd(game, "unit-1", "Ads");
        plugin.showInterstitialAd();
        UnityMessages.tapAndCloseAd();
        assertEquals(List.of("Ads.onZaprInterstitialAdLoaded()", "Ads.onZaprAdAlreadyLoaded(unit-1)",
                "Ads.onZaprInterstitialAdShown()", "Ads.onZaprInterstitialAdClicked()",
                "Ads.onZaprInterstitialAdClosed()"), unity.received());
    }

    @Test
    public void loadAfterDestroyLoadsANewAd() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ZaprInterstitialPlugin plugin = new ZaprInterstitialPlugin();
        plugin.loadInterstitialAd(game, "unit-1", "Ads");
        // Destroying drops the loaded ad, so the next load for the same unit loads again instead
        // of reporting that it is already loaded.
        plugin.destroyInterstitialAd();
        plugin.loadInterstitialAd(game, "unit-1", "Ads");
        assertEquals(List.of("Ads.onZaprInterstitialAdLoaded()", "Ads.onZaprInterstitialAdLoaded()"), unity.received());
    }

    @Test
    public void loadWithoutAdUnitIdFailsThenIsBlocked() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ZaprInterstitialPlugin plugin = new ZaprInterstitialPlugin();
        // An empty unit id fails with code 1. The three calls yield only two messages, the second
        // a block with code 30 and an empty detail after the bar.
        plugin.loadInterstitialAd(game, "", "Ads");
        plugin.loadInterstitialAd(game, "", "Ads");
        plugin.showInterstitialAd();
        assertEquals(List.of("Ads.onZaprFailedToLoadInterstitialAd(1 : No ad unit id)", "Ads.onZaprAdRequestBlocked(30|)"),
                unity.received());
    }
}
