/*
 * Sends each string operation Unity would pass through TellalinNativeExtension.notifyNative:
 * config, user data, caching, showing, banners, in-game assets and debugging. It then reads the
 * replies with TellalinGame.unity and checks the requests the TellalinServer records.
 * TellalinState and the banner and provider fields used here are static, so state from one test
 * can reach the next. That is why start resets the cached ads, and why tests turn debugging and
 * the custom provider back off. Replies are read in print order, so a reply must be consumed
 * before a later reply of the same operation can be reached.
 */
package com.tellalin.plugin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.InterstitialActivity;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinState;
import com.tellalin.TellalinAds;
import com.tellalin.igaservice.IGAServiceProvider;
import com.tellalin.plugin.TellalinNativeExtension;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/**
 * The TellalinAds bridge's jobs, as Unity calls them through TellalinNativeExtension, against the stand-in
 * Tellalin server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TellalinAdsAdapterTest extends TellalinGame {

    /** setTellalinConfig with the server the app's preference names; init ends with the server's networks. */
    private void start() throws Exception {
        // Clears the cached state of both screens this class uses, since that state outlives
        // earlier tests.
        reset("{\"screenName\":\"level_end\",\"isRewarded\":true}", "{\"screenName\":\"shop\",\"isRewarded\":true}");
        // commit stores the server URL synchronously, before setTellalinConfig starts
        // initialising.
        PreferenceManager.getDefaultSharedPreferences(game).edit().putString(TellalinAds.SERVER_URL_PREFERENCE, serverUrl).commit();
        TellalinNativeExtension.notifyNative("setTellalinConfig", "{\"appId\":\"app-1\",\"securityKey\":\"key-1\"}");
        // Polls up to 250 rounds of 20 ms, about 5 seconds, idling the main looper each round
        // until initialisation ends.
        for (int i = 0; i < 250 && !TellalinState.isTellalinInitialized(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(TellalinState.isTellalinInitialized());
    }

    private ViewGroup content() {
        return (ViewGroup) game.findViewById(android.R.id.content);
    }

    @Test
    public void userDataGoesIntoTheSdksConfigAndRequests() throws Exception {
        // These are sent before start, so the values are held until then and later appear in both
        // the config and the first request.
        TellalinNativeExtension.notifyNative("setThirdPartyUserId", "player-9");
        TellalinNativeExtension.notifyNative("setUserDetails", "{\"name\":\"ann\",\"mobileNo\":\"555\",\"education\":\"school\"}");
        TellalinNativeExtension.notifyNative("setDataAccessConsent", "{\"GDPRApplicable\":true,\"GDPRConsentAvailable\":false}");
        TellalinNativeExtension.notifyNative("setCallbackExtraParams", "{\"level\":3}");
        start();
        TellalinConfig config = TellalinState.getTellalinConfig();
        assertEquals("app-1 player-9 ann 555 school", config.getApplicationId() + " " + config.getThirdPartyUserId() + " "
                + config.getName() + " " + config.getMobileNo() + " " + config.getEducation());
        // Waits up to about 2 seconds for the first request, which is the session request checked
        // below.
        for (int i = 0; i < 100 && server.received.isEmpty(); i++) Thread.sleep(20);
        String session = server.received.get(0);
        // The extra parameter sent as the number 3 arrives in the request as the string "3".
        assertTrue(session, session.contains("\"gdprApplicable\":true,\"gdprConsentAvailable\":false,\"extraParams\":{\"level\":\"3\"}"));
    }

    @Test
    public void unparsableJsonChangesNothing() throws Exception {
        // A valid name is set first, so it can be seen that the malformed setUserDetails after it
        // does not overwrite it.
        TellalinNativeExtension.notifyNative("setUserDetails", "{\"name\":\"bob\"}");
        for (String operation : new String[] { "setUserDetails", "setDataAccessConsent", "setCallbackExtraParams", "setAdPlayerViewConfig", "setTellalinConfig" })
            TellalinNativeExtension.notifyNative(operation, "not json");
        assertEquals("bob", TellalinState.getTellalinConfig().getName());
        // A malformed setTellalinConfig leaves the SDK uninitialised; this test never calls start.
        assertFalse(TellalinState.isTellalinInitialized());
    }

    @Test
    public void cacheAdAnswersPerScreen() throws Exception {
        start();
        TellalinNativeExtension.notifyNative("cacheAd", "level_end");
        JSONObject cached = new JSONObject(unity("AdCachingResult"));
        // The three fields are joined with spaces; level_end caches with a reward of 5.0.
        assertEquals("level_end true 5.0", cached.getString("SCREEN_ID") + " " + cached.getString("IS_SUCCESS") + " " + cached.getString("REWARD"));
        // "nowhere" has no ad on the server, so caching fails with "No Ad Available".
        TellalinNativeExtension.notifyNative("cacheAd", "nowhere");
        JSONObject failed = new JSONObject(unity("AdCachingResult"));
        assertEquals("false No Ad Available", failed.getString("IS_SUCCESS") + " " + failed.getString("ERROR_MESSAGE"));
    }

    @Test
    public void showAdPlaysTheCachedAdWithThePlayersBackButtonSetting() throws Exception {
        start();
        // The player setting is sent before caching and showing, and the intent's AdConfig carries
        // it as backButtonDisabled.
        TellalinNativeExtension.notifyNative("setAdPlayerViewConfig", "{\"backButtonDisabled\":true}");
        TellalinNativeExtension.notifyNative("cacheAd", "shop");
        // Consuming the caching reply waits until the shop ad is cached before showAd is sent.
        unity("AdCachingResult");
        TellalinNativeExtension.notifyNative("showAd", "shop");
        Intent shown = shadowOf(game).getNextStartedActivity();
        assertTrue(((AdConfig) shown.getSerializableExtra("adConfig")).isBackButtonDisabled());
        Activity interstitial = Robolectric.buildActivity(InterstitialActivity.class, shown).setup().get();
        assertEquals("true", new JSONObject(unity("AdDisplayedResult")).getString("IS_SUCCESS"));
        // The WebView is the first child of the content view, and the page's script bridge is
        // registered as "Android".
        Object bridge = shadowOf((WebView) ((ViewGroup) interstitial.findViewById(android.R.id.content)).getChildAt(0)).getJavascriptInterface("Android");
        // getDeclaredMethod with setAccessible reaches the method even if it is not public, and
        // calls it as the page's script would.
        Method gratify = bridge.getClass().getDeclaredMethod("gratifyInterstitial");
        gratify.setAccessible(true);
        gratify.invoke(bridge);
        // The shop ad rewards 10.0, while level_end rewards 5.0.
        assertEquals("10.0", new JSONObject(unity("AdGratified")).getString("REWARD"));
        assertEquals("true", new JSONObject(unity("AdClosed")).getString("AD_COMPLETED"));
        // nothing is cached any more: the display fails
        TellalinNativeExtension.notifyNative("showAd", "shop");
        // The first show used up the cached shop ad, so the second show reports IS_SUCCESS
        // "false".
        assertEquals("false", new JSONObject(unity("AdDisplayedResult")).getString("IS_SUCCESS"));
    }

    @Test
    public void isAdCachedAndVersionAnswerAtOnce() throws Exception {
        start();
        // isAdCachedOnNative answers synchronously, so no reply is read before or after it.
        assertFalse(TellalinNativeExtension.isAdCachedOnNative("shop"));
        TellalinNativeExtension.notifyNative("cacheAd", "shop");
        unity("AdCachingResult");
        assertTrue(TellalinNativeExtension.isAdCachedOnNative("shop"));
        assertEquals("4.1.0", TellalinNativeExtension.getSDKVersionOnNative());
    }

    @Test
    public void bannerShowsTheServersCreativeOnTheActivity() throws Exception {
        start();
        // Position "8" places the banner at the bottom, horizontally centred, as asserted below.
        TellalinNativeExtension.notifyNative("Banner_loadBanner", "{\"screenId\":\"shop\",\"bannerPosition\":\"8\"}");
        assertEquals("true", new JSONObject(unity("adDisplayedResult")).getString("IS_SUCCESS"));
        // bannerContainer is a static field, so it still holds the last banner after the activity
        // has changed.
        View banner = TellalinBannerAdapter.bannerContainer;
        assertSame(content(), banner.getParent());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // createBitmap throws for a zero width or height, so the banner must already be laid out
        // with a size here.
        Bitmap shot = Bitmap.createBitmap(banner.getWidth(), banner.getHeight(), Bitmap.Config.ARGB_8888);
        banner.draw(new Canvas(shot));
        // One pixel near the corner and one at the centre are each compared with a fixed colour.
        assertEquals(0xff1b5e20, shot.getPixel(2, 2));
        assertEquals(0xffffc107, shot.getPixel(banner.getWidth() / 2, banner.getHeight() / 2));
        // The first click reports adClicked and expands the banner. The second click collapses it,
        // and each reply is read in that order.
        banner.performClick();
        assertEquals("shop", new JSONObject(unity("adClicked")).getString("SCREEN_ID"));
        unity("bannerExpanded");
        banner.performClick();
        unity("bannerCollapsed");

        // Loading with an explicit rect of 600 x 200 at (10, 20) resizes the banner and detaches
        // it from the content view.
        TellalinNativeExtension.notifyNative("Banner_loadBannerWithRect", "{\"screenId\":\"shop\",\"width\":\"600\",\"height\":\"200\",\"x\":\"10\",\"y\":\"20\"}");
        unity("bannerResized");
        unity("adDisplayedResult");
        assertNull(banner.getParent());
        TellalinNativeExtension.notifyNative("Banner_destroyBanner", "");
        // The destroy work runs on the main looper, so idling it is needed before the static field
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TellalinBannerAdapter.bannerContainer);
        assertEquals(0, content().getChildCount());
        // a position outside 1 to 9 is the top centre
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, TellalinBannerAdapter.getLayoutParams(0, game).gravity);
    }

    @Test
    public void inGameAdsComeFromTheServerOrTheGamesProvider() throws Exception {
        start();
        TellalinNativeExtension.notifyNative("InGameAd_fetchAssets", "shop");
        assertEquals("billboard", new JSONObject(unity("IGAAssetsReady")).getJSONArray("assets").getJSONObject(0).getString("assetType"));
        TellalinNativeExtension.notifyNative("InGameAd_fetchAssets", "nowhere");
        // This failure reply is plain text, not JSON.
        assertEquals("No Ad Available", unity("IGAAssetsFailed"));
        TellalinNativeExtension.notifyNative("InGameAd_updateIGAData", "{\"seen\":\"billboard\"}");
        TellalinNativeExtension.notifyNative("InGameAd_trackFUClick", "{\"clickType\":1,\"assetType\":\"billboard\"}");
        // Waits up to about 2 seconds for three requests: the session plus the two calls above.
        for (int i = 0; i < 100 && server.received.size() < 3; i++) Thread.sleep(20);
        String received = server.received.toString();
        // The update data is sent as a JSON string nested in a "data" field, so its inner quotes
        // arrive escaped.
        assertTrue(received, received.contains("iga/data {\"data\":\"{\\\"seen\\\":\\\"billboard\\\"}\""));
        assertTrue(received, received.contains("iga/click {\"assetType\":\"billboard\",\"clickType\":1"));

        // A custom provider takes over from the server for fetchAssets, and its answer reaches
        // Unity unchanged.
        TellalinNativeExtension.setCustomIGAServiceProvider(new IGAServiceProvider() {
            @Override
            public void fetchAssets(String screenName, TellalinAds.InGameAd.IGADelegate delegate) {
                delegate.igaAssetsReady(screenName, "{\"assets\":\"the game's own\"}");
            }

            @Override
            public void updateIGAData(String data) {
            }

            @Override
            public void trackFUClick(int clickType, String assetType) {
            }
        });
        TellalinNativeExtension.notifyNative("InGameAd_fetchAssets", "shop");
        assertEquals("{\"assets\":\"the game's own\"}", unity("IGAAssetsReady"));
        // The provider is static, so it is cleared here and later tests use the server again.
        TellalinNativeExtension.setCustomIGAServiceProvider(null);
    }

    @Test
    public void debuggingShowsTheLogAndExportsIt() throws Exception {
        start();
        // Debugging is switched on first, so the log line below is kept and exported.
        TellalinNativeExtension.notifyNative("Debugging_shouldDebug", "true");
        TellalinNativeExtension.notifyNative("Debugging_showLog", "level 3 reached");
        TellalinNativeExtension.notifyNative("Debugging_showToast", "hello player");
        TellalinNativeExtension.notifyNative("Debugging_exportLog", "");
        TellalinNativeExtension.notifyNative("Debugging_exportLogToCloud", "");
        // Waits up to 100 rounds of 20 ms for the cloud export's toast, idling the main looper
        // each round.
        for (int i = 0; i < 100 && !ShadowToast.showedToast("Log exported to the cloud"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(ShadowToast.showedToast("hello player"));
        assertTrue(ShadowToast.getTextOfLatestToast().toString(), ShadowToast.showedToast("Log exported to the cloud"));
        // The cloud export sends the logged line to the server.
        assertTrue(server.received.toString().contains("level 3 reached"));
        // Debugging is a static setting, so it is switched off again for later tests.
        TellalinNativeExtension.notifyNative("Debugging_shouldDebug", "false");
    }
}
