/*
 * Drives Tellalin SDK operations through TellalinManagerAdapter.process(command, payload,
 * activity). It checks the replies printed for Unity and the requests the TellalinServer records.
 * JUnit runs the base class's @Before first, so the server and game exist before the three screen
 * configs are reset. Most tests call init first and then read replies strictly in print order.
 */
package com.tellalin.plugin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.app.pokktsdk.InterstitialActivity;
import com.app.pokktsdk.ShowOfferwallActivity;
import com.app.pokktsdk.model.Store;
import com.tellalin.server.TellalinServer;
import com.tellalin.thirdparty.Unity3DAdNetwork;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The Tellalin SDK's jobs through the game's command bridge, against the stand-in Tellalin server.
 */
@RunWith(RobolectricTestRunner.class)
public class TellalinManagerAdapterTest extends TellalinGame {

    /**
     * These are AdConfig JSONs for the level_end, shop and nowhere screens, and all three are
     * rewarded.
     */
    private static final String LEVEL_END = "{\"screenName\":\"level_end\",\"isRewarded\":true}";
    private static final String SHOP = "{\"screenName\":\"shop\",\"isRewarded\":true}";
    private static final String NOWHERE = "{\"screenName\":\"nowhere\",\"isRewarded\":true}";

    @Before
    public void forgetTheAds() {
        reset(LEVEL_END, SHOP, NOWHERE);
    }

    @Test
    public void initRegistersWithTheServerAndAnswersTrue() throws Exception {
        init();
        // A successful init leaves a non-empty access key in Store.
        assertTrue(Store.getInstance(game).getAccessKey().length() > 0);
        // The first request the server records is the session registration.
        assertTrue(server.received.get(0).startsWith("session "));
    }

    @Test
    public void initWithoutSecurityKeyAnswersFalse() throws Exception {
        // Removing "key-1" empties the security key in the config. Init then answers "false" and
        // stores no access key.
        TellalinManagerAdapter.process("initTellalin", config.replace("key-1", ""), game);
        assertEquals("false", unity("TellalinInitialised"));
        assertEquals("", Store.getInstance(game).getAccessKey());
    }

    @Test
    public void cacheAdTriesTheNetworksInTheServersOrder() throws Exception {
        init();
        TellalinManagerAdapter.process("cacheAd", LEVEL_END, game);
        // level_end is cached with a value of 5.0.
        assertEquals("5.0", new JSONObject(unity("AdCachingCompleted")).getString("AD_VC"));
        // Unity Ads has no zone for the shop, so the SDK's own campaign serves it
        TellalinManagerAdapter.process("cacheAd", SHOP, game);
        JSONObject cached = new JSONObject(unity("AdCachingCompleted"));
        assertEquals("shop", cached.getString("SCREEN_NAME"));
        assertEquals("10.0", cached.getString("AD_VC"));
    }

    @Test
    public void cacheAdWithNoAdAnywhereFails() throws Exception {
        init();
        TellalinManagerAdapter.process("cacheAd", NOWHERE, game);
        assertEquals("No Ad Available", new JSONObject(unity("AdCachingFailed")).getString("MESSAGE"));
    }

    @Test
    public void availabilityAsksTheNetworksInTurn() throws Exception {
        init();
        // each network's answer reaches the game: Unity Ads has no zone for the shop, the SDK's campaign has
        TellalinManagerAdapter.process("checkAdAvailability", SHOP, game);
        // The shop check gives two replies, one per network, read in order: first "false", then
        // "true".
        assertEquals("false", new JSONObject(unity("AdAvailability")).getString("IS_AVAILABLE"));
        assertEquals("true", new JSONObject(unity("AdAvailability")).getString("IS_AVAILABLE"));
        TellalinManagerAdapter.process("checkAdAvailability", LEVEL_END, game);
        assertEquals("true", new JSONObject(unity("AdAvailability")).getString("IS_AVAILABLE"));
    }

    @Test
    public void showAdPlaysTheNetworksAdOrTheSdksInterstitialOnce() throws Exception {
        init();
        TellalinManagerAdapter.process("cacheAd", LEVEL_END, game);
        unity("AdCachingCompleted");
        // A shown network ad reports displayed, completed, gratified with 5.0, and closed, in that
        // order.
        TellalinManagerAdapter.process("showAd", LEVEL_END, game);
        unity("AdDisplayed");
        unity("AdCompleted");
        assertEquals("5.0", new JSONObject(unity("AdGratified")).getString("REWARD"));
        unity("AdClosed");

        TellalinManagerAdapter.process("cacheAd", SHOP, game);
        unity("AdCachingCompleted");
        TellalinManagerAdapter.process("showAd", SHOP, game);
        Intent shown = shadowOf(game).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), shown.getComponent().getClassName());
        Activity interstitial = Robolectric.buildActivity(InterstitialActivity.class, shown).setup().get();
        WebView page = (WebView) ((ViewGroup) interstitial.findViewById(android.R.id.content)).getChildAt(0);
        // The interstitial loads its page as data with a base URL, and that page holds the shop
        // creative.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Tellalin ad for shop"));
        assertEquals("shop", new JSONObject(unity("AdDisplayed")).getString("SCREEN_NAME"));
        // the creative's script alert is answered, so the page's script goes on
        List<JsResult> answered = new ArrayList<>();
        // The JsResult hands itself to the list when answered, so answered records whether the
        // alert was confirmed or cancelled.
        JsResult alert = new JsResult(answered::add);
        assertTrue(shadowOf(page).getWebChromeClient().onJsAlert(page, "http://media.example", "hi", alert));
        assertEquals(List.of(alert), answered);
        Object bridge = shadowOf(page).getJavascriptInterface("Android");
        Method gratify = bridge.getClass().getDeclaredMethod("gratifyInterstitial");
        gratify.setAccessible(true);
        gratify.invoke(bridge);
        assertEquals("10.0", new JSONObject(unity("AdGratified")).getString("REWARD"));
        // The ad closed after the gratify call, not through the back button, so BACK_BUTTON is
        // "false".
        assertEquals("false", new JSONObject(unity("AdClosed")).getString("BACK_BUTTON"));
        assertTrue(interstitial.isFinishing());

        // With nothing cached, a second showAd replies AdClosed at once and starts no activity.
        TellalinManagerAdapter.process("showAd", SHOP, game);
        unity("AdClosed");
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void unityAdsInterstitialWithNoRewardAmountPlaysToItsClose() throws Exception {
        // Replaces the server's networks with one UnityAds network. Its reward amount is empty,
        // and level_start is mapped to "defaultZone".
        server.setNetworks(TellalinServer.network("UnityAds", Unity3DAdNetwork.class.getName(), new JSONObject().put("gameId", "1003")
                .put("rewardAmount", "").put("screens_mapping_data", new JSONObject().put("level_start", new JSONObject().put("network_screen", "defaultZone")))));
        init();
        String levelStart = "{\"screenName\":\"level_start\",\"isRewarded\":false}";
        // level_start is not among the configs reset before each test, so it is reset here.
        reset(levelStart);
        TellalinManagerAdapter.process("cacheAd", levelStart, game);
        unity("AdCachingCompleted");
        TellalinManagerAdapter.process("showAd", levelStart, game);
        unity("AdCompleted");
        unity("AdClosed");
    }

    @Test
    public void rewardValueOfAReadyAd() throws Exception {
        init();
        // The reward value is 0 before caching and 5 once level_end is cached.
        assertEquals(0f, TellalinManagerAdapter.getRewardedAdVc(adConfig(LEVEL_END)), 0f);
        TellalinManagerAdapter.process("cacheAd", LEVEL_END, game);
        unity("AdCachingCompleted");
        assertEquals(5f, TellalinManagerAdapter.getRewardedAdVc(adConfig(LEVEL_END)), 0f);
    }

    @Test
    public void offerwallPaysTheCoinsOfACompletedOffer() throws Exception {
        init();
        TellalinManagerAdapter.process("checkOfferWallCampaign", config, game);
        assertEquals("true", unity("CampaignAvailability"));
        TellalinManagerAdapter.process("getCoins", config, game);
        // getCoins opens the offerwall through the main looper, so it must be idled before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Activity offerwall = Robolectric.buildActivity(ShowOfferwallActivity.class, opened).setup().get();
        String url = shadowOf((WebView) ((ViewGroup) offerwall.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
        // The offer URL is made by inserting "/complete" before "?" and appending "&offer=0". For
        // example, ".../offerwall?a=1" becomes ".../offerwall/complete?a=1&offer=0". Opening it
        // records the completed offer on the server.
        new URL(url.replace("offerwall?", "offerwall/complete?") + "&offer=0").openStream().close();
        offerwall.onBackPressed();
        // After back is pressed, the coin reply starts with 50, a comma and "T".
        assertTrue(unity("CoinResponseWithTransId").startsWith("50,T"));
        unity("OfferwallClosed");
        TellalinManagerAdapter.process("getPendingCoins", config, game);
        // The coins were already paid, so asking for pending coins fails with "0".
        assertEquals("0", unity("CoinResponseFailed"));
    }

    @Test
    public void purchasesInstallsAndSessionsReachTheServer() throws Exception {
        init();
        TellalinManagerAdapter.process("startSession", "", game);
        TellalinManagerAdapter.process("trackIAP", "{\"productId\":\"gems\",\"price\":2.5,\"currencyCode\":\"USD\"}", game);
        TellalinManagerAdapter.process("notifyAppInstall", "", game);
        TellalinManagerAdapter.process("endSession", "", game);
        // Waits up to about 2 seconds for four requests, one per call above.
        for (int i = 0; i < 100 && server.received.size() < 4; i++) Thread.sleep(20);
        String received = server.received.toString();
        assertTrue(received, received.contains("iap {\"productId\":\"gems\",\"price\":2.5"));
        assertTrue(received.contains("install {\"event\":15"));
        // A session request carries the purchase's 2.5 as iapRevenue.
        assertTrue(received, received.contains("\"iapRevenue\":2.5,"));
        // Two separate "session {" requests must exist, one from startSession and one from
        // endSession.
        assertTrue(received.indexOf("session {") != received.lastIndexOf("session {"));
    }

    @Test
    public void debugCommands() throws Exception {
        // These debug commands need no init, and the main looper is idled once before the toasts
        // are checked.
        TellalinManagerAdapter.process("setDebug", "true", game);
        TellalinManagerAdapter.process("showLog", "level 3 reached", game);
        TellalinManagerAdapter.process("showToast", "hello player", game);
        TellalinManagerAdapter.process("exportLog", "", game);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("hello player"));
        assertEquals("Log exported to " + new File(game.getExternalFilesDir(null), "tellalin_log.txt").getPath(), ShadowToast.getTextOfLatestToast());
        String log = new String(Files.readAllBytes(new File(game.getExternalFilesDir(null), "tellalin_log.txt").toPath()), "UTF-8");
        // Each log line is written with a "D " prefix.
        assertTrue(log.contains("D level 3 reached"));
        // Debugging is switched off again for later tests.
        TellalinManagerAdapter.process("setDebug", "false", game);
    }
}
