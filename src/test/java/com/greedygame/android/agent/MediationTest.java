/*
 * Runs one GreedyGameImpl campaign cycle per partner against an AdServer, then checks the listener
 * callbacks, the rendered native unit, the partner's screen, and the tracker and status requests
 * the server records. setUp points PartnerAdService and the SDK's "api_path" preference at that
 * server before any SDK is built. init must come before open, because showUII is only called after
 * the cycle has ended in "available". Network effects are checked through server.count on the text
 * of recorded requests. Those requests finish asynchronously, so every such check is polled with
 * waitFor rather than asserted at once.
 */
package com.greedygame.android.agent;

import static com.greedygame.android.agent.GreedyGameTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.greedygame.android.R;
import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.mediation.admob.GGAdMobActivity;
import com.greedygame.android.core.mediation.facebook.GGFacebookActivity;
import com.greedygame.android.core.mediation.greedygame.GGS2SActivity;
import com.greedygame.android.core.mediation.mopub.GGMoPubActivity;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adserver.AdServer;
import adserver.PartnerAdService;

/** Campaigns of each mediation partner, from the ad server stand-in to the partner's screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediationTest {

    /**
     * A new server is made for every test and stopped in tearDown, so recorded requests never
     * carry over between tests.
     */
    private AdServer server;
    private Activity game;
    /**
     * Callbacks are recorded in arrival order, so tests can compare the exact sequence, e.g.
     * ["found", "available"]. An error is recorded as "error " followed by its message.
     */
    private final List<String> calls = new ArrayList<>();
    private final CampaignStateListener listener = new CampaignStateListener() {
        public void onFound() {
            calls.add("found");
        }

        public void onAvailable(String campaignId) {
            calls.add("available");
        }

        public void onUnavailable() {
            calls.add("unavailable");
        }

        public void onError(String error) {
            calls.add("error " + error);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        // The partner URL is set through a static method, so each test points it at its own server
        // before any SDK asks a partner.
        PartnerAdService.setUrl(server.getPartnerUrl());
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The server's API base is written under "api_path" in the "GreedyGamePrefsFile"
        // preferences before the SDK is built in init.
        new SharedPrefHelper(game, "GreedyGamePrefsFile").add("api_path", server.getApiBase());
        // Installs a package named "com.google.android.gms" in the shadow package manager, so a
        // lookup of that package during the tests finds it.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(game.getPackageManager()).installPackage(playServices);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs a campaign cycle of the partner with only that partner enabled, or none when enabled is false. */
    private GreedyGameImpl init(String partner, String fillType, String placementId, boolean enabled) throws Exception {
        server.setPartner(partner, fillType, placementId);
        AdOptions options = new AdOptions(Collections.singletonList("native-1"), "unity", "2019.4");
        // At most one of the three flags is true, and only when enabled is true. For "gg" all
        // three stay false even with enabled true, because no flag matches that name.
        options.isAdmobEnabled = enabled && partner.equals("admob");
        options.isFacebookEnabled = enabled && partner.equals("fan");
        options.isMopubEnabled = enabled && partner.equals("mopub");
        GreedyGameImpl sdk = new GreedyGameImpl(game, options);
        sdk.setCampaignStateListener(listener);
        sdk.init();
        // Only "available" or "unavailable" ends the wait; "found" or an error alone does not.
        waitFor(() -> calls.contains("available") || calls.contains("unavailable"));
        return sdk;
    }

    /** The unit's image is the template drawn with the ad: 320 x 180 dp, the call to action's box in blue. */
    private static void assertUnitRendered(GreedyGameImpl sdk) {
        Bitmap unit = BitmapFactory.decodeFile(sdk.getPath("native-1"));
        assertEquals(320, unit.getWidth());
        assertEquals(180, unit.getHeight());
        assertEquals(0xFF1565C0, unit.getPixel(225, 139));
    }

    private <T extends Activity> ActivityController<T> open(GreedyGameImpl sdk, Class<T> screen) throws Exception {
        // Robolectric does not launch the screen. The started intent is taken from the
        // application's shadow, and its class must be the expected screen.
        sdk.showUII("native-1");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The screen is built from the exact intent the SDK started, so its extras reach it; setup
        // runs create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(screen, started).setup();
        // The wait needs exactly one "uii_open" status. If the count ever went past one, the
        // condition would never become true.
        waitFor(() -> server.count("\"status\":\"uii_open\"") == 1);
        return controller;
    }

    private String landingOpened() {
        // This consumes the next started activity and returns its data URI as text. An intent
        // without data gives the string "null".
        return String.valueOf(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Saves what the screen shows under target/, for a person to look at. */
    private static void screenshot(Activity screen, String name) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so a "target" directory must exist in the working directory, or
        // FileOutputStream throws. For PNG the quality argument has no effect.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void s2sCampaignOpensItsScreenWithTrackers() throws Exception {
        // The s2s campaign needs no partner flag, so all partner options are left off.
        GreedyGameImpl sdk = init("gg", "s2s", "s2s-1", false);
        assertEquals(List.of("found", "available"), calls);
        assertUnitRendered(sdk);
        ActivityController<GGS2SActivity> controller = open(sdk, GGS2SActivity.class);
        GGS2SActivity screen = controller.get();
        screenshot(screen, "screen-s2s");
        assertEquals("Tower Siege", text(screen, R.id.ggstos_headline));
        assertEquals("Play now", text(screen, R.id.ggstos_cta));
        waitFor(() -> server.count("GET /tracker/gg/open") == 1);
        View container = screen.findViewById(R.id.gg_container);
        // The down and up events share one time and the point (5, 5) inside the container, which
        // makes a single tap at one spot.
        long now = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(server.getApiBase().replace("/v1.6", "/landing/s2s"), landingOpened());
        waitFor(() -> server.count("GET /tracker/gg/click") == 1 && server.count("\"status\":\"uii_click\"") == 1);
        // The close button only finishes the activity. The controller then runs pause, stop and
        // destroy by hand, and the close tracker and "uii_close" status are awaited only after
        // that.
        screen.findViewById(R.id.ggstos_closeBtn).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        waitFor(() -> server.count("GET /tracker/gg/close") == 1 && server.count("\"status\":\"uii_close\"") == 1);
    }

    @Test
    public void admobContentAdOpensItsScreenWithListenerCalls() throws Exception {
        GreedyGameImpl sdk = init("admob", "sdk", "admob-content", true);
        assertEquals(List.of("found", "available"), calls);
        assertUnitRendered(sdk);
        ActivityController<GGAdMobActivity> controller = open(sdk, GGAdMobActivity.class);
        GGAdMobActivity screen = controller.get();
        screenshot(screen, "screen-admob-content");
        assertEquals("admob: Puzzle Quest", text(screen, R.id.contentad_headline));
        assertEquals("Quest Studio", text(screen, R.id.contentad_advertiser));
        waitFor(() -> server.count("GET /tracker/admob/impression") == 1);
        screen.findViewById(R.id.contentad_cta).performClick();
        assertEquals(server.getApiBase().replace("/v1.6", "/landing/admob"), landingOpened());
        // One click on the call to action must yield exactly one click, one open and one adleftapp
        // tracker request.
        waitFor(() -> server.count("GET /tracker/admob/click") == 1 && server.count("GET /tracker/admob/open") == 1
                && server.count("GET /tracker/admob/adleftapp") == 1);
        screen.findViewById(R.id.content_closeBtn).performClick();
        controller.pause().stop().destroy();
        waitFor(() -> server.count("GET /tracker/admob/close") == 1 && server.count("\"status\":\"uii_close\"") == 1);
    }

    @Test
    public void facebookAdOpensItsScreenWithListenerCalls() throws Exception {
        GreedyGameImpl sdk = init("fan", "sdk", "fan-1", true);
        assertEquals(List.of("found", "available"), calls);
        assertUnitRendered(sdk);
        // The controller is not kept, so this screen is never taken through pause and destroy.
        GGFacebookActivity screen = open(sdk, GGFacebookActivity.class).get();
        assertEquals("fan: Puzzle Quest", text(screen, R.id.native_ad_title));
        assertEquals("Match three and win.", text(screen, R.id.native_ad_body));
        // The screenshot comes after both requests for the image asset, so the screen is drawn
        // once those fetches have happened.
        waitFor(() -> server.count("GET /tracker/fan/impression") == 1 && server.count("GET /assets/fan-image.png") == 2);
        screenshot(screen, "screen-facebook");
        screen.findViewById(R.id.native_ad_call_to_action).performClick();
        assertEquals(server.getApiBase().replace("/v1.6", "/landing/fan"), landingOpened());
        waitFor(() -> server.count("GET /tracker/fan/click") == 1 && server.count("GET /tracker/fan/open") == 1);
    }

    @Test
    public void mopubAdOpensItsScreenWithListenerCalls() throws Exception {
        GreedyGameImpl sdk = init("mopub", "sdk", "mopub-1", true);
        assertEquals(List.of("found", "available"), calls);
        assertUnitRendered(sdk);
        GGMoPubActivity screen = open(sdk, GGMoPubActivity.class).get();
        screenshot(screen, "screen-mopub");
        assertEquals("mopub: Puzzle Quest", text(screen, R.id.mopub_ad_title));
        assertEquals("Install", text(screen, R.id.mopub_ad_cta));
        waitFor(() -> server.count("GET /tracker/mopub/impression") == 1);
        // Here the whole ad view is clicked rather than its call-to-action view.
        screen.findViewById(R.id.mopub_ad).performClick();
        assertEquals(server.getApiBase().replace("/v1.6", "/landing/mopub"), landingOpened());
        waitFor(() -> server.count("GET /tracker/mopub/click") == 1 && server.count("GET /tracker/mopub/adleftapp") == 1);
    }

    @Test
    public void partnerWithoutAdMakesCampaignUnavailable() throws Exception {
        // The server's partner stops filling, so the partner returns no ad.
        server.setPartnerFilling(false);
        GreedyGameImpl sdk = init("admob", "sdk", "admob-content", true);
        // The cycle ends with "unavailable" alone; "found" never fires when the partner has no ad.
        assertEquals(List.of("unavailable"), calls);
        // With no ad, getPath gives an empty string for the unit instead of a file path.
        assertEquals("", sdk.getPath("native-1"));
        waitFor(() -> server.count("\"status\":\"gg_failed\"") == 1);
    }

    @Test
    public void partnerDisabledInOptionsIsNotAsked() throws Exception {
        // "fan" is the server's partner, but its option is off.
        init("fan", "sdk", "fan-1", false);
        assertEquals(List.of("unavailable"), calls);
        // The server records a request containing that message, and no request ever reaches a
        // "/partner/" path.
        waitFor(() -> server.count("Partner not enabled for Monetization") == 1);
        assertEquals(0, server.count("/partner/"));
    }
}
