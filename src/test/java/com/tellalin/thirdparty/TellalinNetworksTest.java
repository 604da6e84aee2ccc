/*
 * Runs each mediated ad network adapter through the game's command bridge under Robolectric. A
 * test points the inherited server at one or more adapter classes with their custom data and calls
 * init. It then sends cacheAd and showAd commands through TellalinManagerAdapter.process and
 * checks the Unity messages that the inherited unity and count helpers return. Rewarded and
 * interstitial requests differ only by screen name and the isRewarded flag, and
 * screens_mapping_data ties each screen to a network placement. Callbacks queued on the main
 * looper are run by idling it, and timeout cases sleep past a one-second caching timeout.
 */
package com.tellalin.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fyber.ads.AdActivity;
import com.jirbo.adcolony.AdColony;
import com.tellalin.plugin.common.TellalinGame;
import com.tellalin.plugin.common.TellalinManagerAdapter;
import com.tellalin.server.TellalinServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Each mediated network named by the Tellalin server's network list, cached and shown for a screen through the
 * game's command bridge (Unity Ads: TellalinManagerAdapterTest).
 */
@RunWith(RobolectricTestRunner.class)
public class TellalinNetworksTest extends TellalinGame {

    /**
     * The two request bodies: level_end is the rewarded screen and level_start the interstitial
     * one, and these are the same keys that mapping builds.
     */
    private static final String REWARDED = "{\"screenName\":\"level_end\",\"isRewarded\":true}";
    private static final String INTERSTITIAL = "{\"screenName\":\"level_start\",\"isRewarded\":false}";

    @Before
    public void forgetTheAds() {
        // Runs before every test with both request bodies, so an ad cached for either screen in an
        // earlier test is not seen again.
        reset(REWARDED, INTERSTITIAL);
    }

    private void serve(Class<?> adapter, JSONObject customData) throws Exception {
        // The network's display name is the adapter's simple name and its class is given by its
        // full name; init must run after setNetworks and before any cacheAd command.
        server.setNetworks(TellalinServer.network(adapter.getSimpleName(), adapter.getName(), customData));
        init();
    }

    /** As serve, with a caching timeout of one second. */
    private void serveTimingOut(Class<?> adapter, JSONObject customData) throws Exception {
        // The 1500 ms sleeps in the timeout tests are chosen to outlast this one-second value.
        server.setNetworks(TellalinServer.network(adapter.getSimpleName(), adapter.getName(), customData).put("cachingTimeOut", 1));
        init();
    }

    /** The game shows the rewarded ad before it is cached, then caches it again: no timeout of the first fetch follows. */
    private void cacheAgainWhilePending(Class<?> adapter, JSONObject customData) throws Exception {
        serveTimingOut(adapter, customData);
        // The first fetch starts, and its timeout starts counting.
        TellalinManagerAdapter.process("cacheAd", REWARDED, game);
        show(REWARDED);
        // A second cacheAd for the same screen, sent while the first fetch is still pending.
        TellalinManagerAdapter.process("cacheAd", REWARDED, game);
        unity("AdCachingCompleted");
        // Sleeping 1.5 s lets the first fetch's one-second timeout pass, so the zero count below
        // shows that no failure was reported for it.
        Thread.sleep(1500);
        assertEquals(0, count("AdCachingFailed"));
    }

    private static JSONObject mapping(String rewardedScreen, String interstitialScreen) throws Exception {
        // level_end maps to the rewarded placement with incent set to 1, and level_start maps to
        // the interstitial placement with non_incent set to 1. The AdMob, Facebook, InMobi and
        // TapJoy tests pass an empty string for the screen the network does not serve.
        return new JSONObject().put("level_end", new JSONObject().put("network_screen", rewardedScreen).put("incent", 1))
                .put("level_start", new JSONObject().put("network_screen", interstitialScreen).put("non_incent", 1));
    }

    /** Caches the ad and answers the reward the game is told of. */
    private String cache(String ad) throws Exception {
        TellalinManagerAdapter.process("cacheAd", ad, game);
        // AD_VC is returned as text, so tests compare strings: amount "5" comes back as "5.0", and
        // an interstitial cache gives "0.0".
        return new JSONObject(unity("AdCachingCompleted")).getString("AD_VC");
    }

    private void show(String ad) {
        TellalinManagerAdapter.process("showAd", ad, game);
    }

    /** Shows the ad, which plays at once, and answers the reward the game is given (null for an interstitial). */
    private String play(String ad) throws Exception {
        show(ad);
        unity("AdDisplayed");
        // Only a rewarded request expects AdGratified. Its REWARD can differ from the AD_VC
        // reported when caching: Chartboost caches with 4.0 but pays 10.0.
        String reward = ad.equals(REWARDED) ? new JSONObject(unity("AdGratified")).getString("REWARD") : null;
        unity("AdClosed");
        return reward;
    }

    @Test
    public void adColonyRewarded() throws Exception {
        // Both zones are listed in allZoneIds; mapping sends the rewarded screen to vz2 and the
        // interstitial screen to vz1.
        serve(AdColonyNetwork.class, new JSONObject().put("appId", "app-ac").put("clientOptions", "version:1.0,store:google")
                .put("allZoneIds", "vz1,vz2").put("screens_mapping_data", mapping("vz2", "vz1")));
        assertEquals("10.0", cache(REWARDED));
        assertEquals("10.0", play(REWARDED));
    }

    @Test
    public void adColonyAdThatExpiresBeforeItPlaysIsClosed() throws Exception {
        serve(AdColonyNetwork.class, new JSONObject().put("appId", "app-ac").put("clientOptions", "version:1.0,store:google")
                .put("allZoneIds", "vz1,vz2").put("screens_mapping_data", mapping("vz2", "vz1")));
        cache(REWARDED);
        show(REWARDED);
        // the zone's ad expires between the readiness check and the play
        AdColony.configure(game, "version:1.0,store:google", "", "vz1", "vz2");
        // Once the cached ad can no longer play, a close message is all the test requires; it does
        // not look for AdDisplayed.
        unity("AdClosed");
    }

    @Test
    public void adMobInterstitial() throws Exception {
        // TestDeviceId takes a comma-separated list. Only the interstitial screen has an ad unit,
        // so the rewarded mapping is empty.
        serve(AdMobNetwork.class, new JSONObject().put("TestDeviceId", "dev-1,dev-2").put("screens_mapping_data", mapping("", "ca-app-pub-1/2")));
        assertEquals("0.0", cache(INTERSTITIAL));
        play(INTERSTITIAL);
    }

    @Test
    public void appLovinRewardedAndInterstitial() throws Exception {
        serve(AppLovinNetwork.class, new JSONObject().put("amount", "5"));
        assertEquals("5.0", cache(REWARDED));
        show(REWARDED);
        unity("AdDisplayed");
        // The main looper is advanced 15 seconds so the delayed work of the rewarded playback runs
        // before the latest dialog is dismissed. The reward is read only after that dismissal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("5.0", new JSONObject(unity("AdGratified")).getString("REWARD"));
        unity("AdClosed");

        assertEquals("0.0", cache(INTERSTITIAL));
        show(INTERSTITIAL);
        unity("AdDisplayed");
        // The interstitial's dialog is dismissed without advancing the clock first.
        ShadowDialog.getLatestDialog().dismiss();
        unity("AdClosed");
    }

    @Test
    public void appLovinFetchAgainWhilePending() throws Exception {
        // The same check runs for AppLovin, MoPub and Chartboost, each with the custom data it
        // needs to start.
        cacheAgainWhilePending(AppLovinNetwork.class, new JSONObject().put("amount", "5"));
    }

    @Test
    public void moPubFetchAgainWhilePending() throws Exception {
        cacheAgainWhilePending(MoPubNetwork.class, new JSONObject().put("screens_mapping_data", mapping("unit-r", "unit-i")));
    }

    @Test
    public void chartboostFetchAgainWhilePending() throws Exception {
        cacheAgainWhilePending(ChartboostNetwork.class, new JSONObject().put("appId", "cb-app").put("appSignature", "cb-sig"));
    }

    @Test
    public void chartboostAdCachedAfterItsTimeoutIsNotReportedToo() throws Exception {
        serveTimingOut(ChartboostNetwork.class, new JSONObject().put("appId", "cb-app").put("appSignature", "cb-sig"));
        TellalinManagerAdapter.process("cacheAd", REWARDED, game);
        // the cache callback waits on the main thread past the timeout
        Thread.sleep(1500);
        // The timeout wins: a failure is reported, and the completion that the late callback would
        // bring is never counted.
        unity("AdCachingFailed");
        assertEquals(0, count("AdCachingCompleted"));
    }

    @Test
    public void chartboostRewardedAndInterstitial() throws Exception {
        serve(ChartboostNetwork.class, new JSONObject().put("appId", "cb-app").put("appSignature", "cb-sig").put("vc", "4"));
        assertEquals("4.0", cache(REWARDED));
        // Caching reports vc 4 as AD_VC, yet the reward given on play is 10.0.
        assertEquals("10.0", play(REWARDED));
        cache(INTERSTITIAL);
        play(INTERSTITIAL);
    }

    @Test
    public void facebookInterstitial() throws Exception {
        serve(FacebookNetwork.class, new JSONObject().put("TestDeviceId", "dev-1").put("screens_mapping_data", mapping("", "123_456")));
        cache(INTERSTITIAL);
        play(INTERSTITIAL);
    }

    @Test
    public void fyberPlaysInItsScreenAndMapsItsResult() throws Exception {
        serve(FyberNetwork.class, new JSONObject().put("appKey", "fy-app").put("security_token", "fy-token").put("amount", "3"));
        assertEquals("3.0", cache(REWARDED));
        show(REWARDED);
        // Showing starts FyberActivity from the game. The test builds that screen from the started
        // intent, then builds the AdActivity that the screen starts for a result; AdGratified is
        // expected once that ad screen is up.
        Activity screen = Robolectric.buildActivity(FyberActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult played = shadowOf(screen).getNextStartedActivityForResult();
        Activity ad = Robolectric.buildActivity(AdActivity.class, played.intent).setup().get();
        assertEquals("10.0", new JSONObject(unity("AdGratified")).getString("REWARD"));
        // Handing the ad screen's result code and intent back to FyberActivity leads to
        // AdCompleted and then AdClosed.
        shadowOf(screen).receiveResult(played.intent, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());
        unity("AdCompleted");
        unity("AdClosed");

        cache(INTERSTITIAL);
        show(INTERSTITIAL);
        screen = Robolectric.buildActivity(FyberActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        played = shadowOf(screen).getNextStartedActivityForResult();
        // An OK result whose ENGAGEMENT_STATUS is CLOSE_ABORTED ends as AdSkipped, with no
        // completion or reward.
        shadowOf(screen).receiveResult(played.intent, Activity.RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_ABORTED"));
        unity("AdSkipped");
        unity("AdClosed");
    }

    @Test
    public void fyberAdThatArrivesAfterItsTimeoutServesTheNextFetch() throws Exception {
        serveTimingOut(FyberNetwork.class, new JSONObject().put("appKey", "fy-app").put("security_token", "fy-token"));
        TellalinManagerAdapter.process("cacheAd", REWARDED, game);
        // the ad arrives on the main thread after the timeout
        Thread.sleep(1500);
        unity("AdCachingFailed");
        // The next cacheAd still completes, and showing it starts FyberActivity, so the late ad
        // serves this fetch.
        cache(REWARDED);
        show(REWARDED);
        assertEquals(FyberActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inMobiInterstitial() throws Exception {
        serve(InMobiNetwork.class, new JSONObject().put("AccountId", "acc-1").put("screens_mapping_data", mapping("", "1431974")));
        cache(INTERSTITIAL);
        play(INTERSTITIAL);
    }

    @Test
    public void moPubRewardedAndInterstitial() throws Exception {
        serve(MoPubNetwork.class, new JSONObject().put("screens_mapping_data", mapping("unit-r", "unit-i")));
        cache(REWARDED);
        assertEquals("10.0", play(REWARDED));
        cache(INTERSTITIAL);
        play(INTERSTITIAL);
    }

    @Test
    public void supersonicRewardedAndInterstitial() throws Exception {
        serve(SupersonicNetwork.class, new JSONObject().put("appKey", "ss-app").put("rewardAmount", "6"));
        assertEquals("6.0", cache(REWARDED));
        assertEquals("10.0", play(REWARDED));
        assertEquals(1, count("AdClosed"));
        cache(INTERSTITIAL);
        play(INTERSTITIAL);
    }

    @Test
    public void tapJoyRewarded() throws Exception {
        // rewardAmount 7 becomes AD_VC. video_unit is the rewarded placement, and the interstitial
        // mapping is empty.
        serve(TapJoyNetwork.class, new JSONObject().put("sdkKey", "tj-key").put("rewardAmount", "7").put("screens_mapping_data", mapping("video_unit", "")));
        assertEquals("7.0", cache(REWARDED));
        // the game forgets the ad: Tapjoy still holds it and answers at once, with the same reward
        reset(REWARDED);
        assertEquals("7.0", cache(REWARDED));
        // Play still pays 10.0, whatever amount was reported when caching.
        assertEquals("10.0", play(REWARDED));
    }

    @Test
    public void aNetworkWithNoAdFallsThroughToTheNext() throws Exception {
        // AdColony has no zone for the screen
        server.setNetworks(TellalinServer.network("AdColony", AdColonyNetwork.class.getName(), new JSONObject().put("appId", "app-ac")
                .put("clientOptions", "version:1.0").put("allZoneIds", "vz1")),
                TellalinServer.network("Supersonic", SupersonicNetwork.class.getName(), new JSONObject().put("appKey", "ss-app").put("rewardAmount", "6")));
        // Networks are tried in the order listed. Supersonic's rewardAmount 6 appearing as AD_VC
        // shows which network served the request.
        init();
        assertEquals("6.0", cache(REWARDED));
        assertEquals("10.0", play(REWARDED));
    }
}
