/*
 * Robolectric tests of the GreedyGame SDK's on-screen parts. Each test runs against a fresh
 * AdServer whose API base is written into the SDK's preference file before init. The init helper
 * builds the SDK for the given units and waits for exactly one campaign callback while it moves
 * the main-looper clock. The tests then show float units and check their layout, open the
 * engagement web window and drive its page hooks, and read the debug window's text, frame rate and
 * log. Intents that the SDK starts are read back one at a time from the application's shadow.
 */
package com.greedygame.android.agent;

import static com.greedygame.android.agent.GreedyGameTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.greedygame.android.R;
import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.campaign.uii.web.GGWebActivity;
import com.greedygame.android.core.campaign.uii.web.UiiWebView;
import com.greedygame.android.core.campaign.units.floatunit.GGGifImageView;
import com.greedygame.android.core.campaign.units.floatunit.GGImageView;
import com.greedygame.android.core.debugwindow.DebugWindowView;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adserver.AdServer;

/** The ad SDK's screens: the float unit overlay, the engagement window and the debug window. */
@RunWith(RobolectricTestRunner.class)
public class GreedyGameScreensTest {

    private AdServer server;
    private ActivityController<UnityPlayerActivity> controller;
    private final List<String> calls = new ArrayList<>();
    private final CampaignStateListener listener = new CampaignStateListener() {
        public void onFound() { }
        public void onAvailable(String campaignId) { calls.add("available"); }
        public void onUnavailable() { calls.add("unavailable"); }
        public void onError(String error) { calls.add("error"); }
    };

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The SDK reads its API base from this preference key, so the key has to be written before
        // any init reaches the network.
        new SharedPrefHelper(controller.get(), "GreedyGamePrefsFile").add("api_path", server.getApiBase());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private GreedyGameImpl init(String... units) throws Exception {
        // Callbacks are counted from this point on, so a second init in the same test waits only
        // for its own callback.
        int before = calls.size();
        GreedyGameImpl sdk = new GreedyGameImpl(controller.get(), new AdOptions(Arrays.asList(units), "unity", "2019.4"));
        sdk.setCampaignStateListener(listener);
        sdk.init();
        // The clock moves on with the waiting, so that frames are drawn while a debug window counts them.
        for (int i = 0; i < 300 && calls.size() == before; i++) {
            // Real sleeping lets the SDK's background threads work. After at most 300 passes,
            // about six seconds, the count check below fails the test.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Exactly one new callback is required, so two callbacks arriving within the same pass
        // also fail the test.
        assertEquals(before + 1, calls.size());
        return sdk;
    }

    private ViewGroup content() {
        return controller.get().findViewById(android.R.id.content);
    }

    /** The overlay's image views, in the order they were shown. */
    private List<View> floats() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < content().getChildCount(); i++) {
            View child = content().getChildAt(i);
            // Only children shaped as FrameLayout, then ViewGroup, then view are counted, and the
            // innermost first child is taken as the image.
            if (child instanceof FrameLayout && ((FrameLayout) child).getChildAt(0) instanceof ViewGroup) {
                views.add(((ViewGroup) ((FrameLayout) child).getChildAt(0)).getChildAt(0));
            }
        }
        return views;
    }

    private Intent nextStarted() {
        // Removes and returns the oldest started intent that has not been read yet, or null when
        // none is left, so each call consumes one intent.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void floatUnitIsShownAtItsPlaceAndRemoved() throws Exception {
        // Both floats are requested before the clock moves 700 ms, which gives the images time to
        // appear; floats() then lists them in the order they were shown.
        GreedyGameImpl sdk = init("float-1", "float-gif");
        sdk.showFloat(controller.get(), "float-1");
        sdk.showFloat(controller.get(), "float-gif");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        List<View> shown = floats();
        assertEquals(2, shown.size());
        assertTrue(shown.get(0) instanceof GGImageView);
        GGGifImageView gif = (GGGifImageView) shown.get(1);
        // The gif float reports a width of 64 and is already animating once it is shown.
        assertEquals(64, gif.getGifWidth());
        assertTrue(gif.isAnimating());
        // The position is read from the overlay's outer frame, two parents above the image.
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) ((View) shown.get(0).getParent().getParent()).getLayoutParams();
        // The size is 64 dp in pixels, rounded. The center sits at 80% of the width and 20% of the
        // height, so with a 1000-pixel width and a size of 100 the left margin is 800 - 50 = 750
        // (size/2 is integer division).
        int size = Math.round(DisplayHelper.dpToPx(controller.get(), 64));
        assertEquals(size, place.width);
        assertEquals((int) (DisplayHelper.screenWidth * 0.8) - size / 2, place.leftMargin);
        assertEquals((int) (DisplayHelper.screenHeight * 0.2) - size / 2, place.topMargin);

        // Clicking a float starts the engagement page activity.
        shown.get(0).performClick();
        assertEquals(GGWebActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Removing one float leaves the other in place; removeAllFloat then clears the rest and
        // also stops the gif's animation.
        sdk.removeFloat("float-1");
        assertEquals(Arrays.asList(gif), floats());
        sdk.removeAllFloat();
        assertEquals(0, floats().size());
        assertFalse(gif.isAnimating());
    }

    @Test
    public void engagementWindowShowsPreloadedPageAndCloses() throws Exception {
        GreedyGameImpl sdk = init("float-1");
        // showUII starts GGWebActivity and passes the unit id in the id extra.
        sdk.showUII("float-1");
        Intent started = nextStarted();
        assertEquals("float-1", started.getStringExtra("id"));
        // The started intent is used to build a real activity, so the window loads the page for
        // that unit.
        GGWebActivity window = Robolectric.buildActivity(GGWebActivity.class, started).setup().get();
        UiiWebView page = (UiiWebView) window.mContainer.getChildAt(0);
        // The URL ends with the unit id, which shows the window uses the page preloaded for
        // float-1; the URL doubles as the failure message.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("-float-1.html"));

        WebViewClient browser = shadowOf(page).getWebViewClient();
        // Page finish is called directly, because the shadow web view never calls its client on
        // its own.
        browser.onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // The client takes over the market link and answers it with an ACTION_VIEW intent instead
        // of loading it in the page.
        assertTrue(browser.shouldOverrideUrlLoading(page, "market://details?id=com.veldatro.game"));
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        // The page's JavaScript bridge is fetched under the SDK's interface name, so the test can
        // call its hooks the way the page would.
        UiiWebView.PageHooks hooks = (UiiWebView.PageHooks) shadowOf(page).getJavascriptInterface(UiiWebView.JS_NAME);
        // The page reporting an impression leads to exactly one impression tracker request.
        hooks.impressionViaHtml();
        waitFor(() -> server.count("/tracker/impression/") == 1);
        // While the page holds the campaign, a refreshed one waits until it lets go.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Thread.sleep(300);
        hooks.onLock();
        sdk.startEventRefresh();
        // Two asset downloads show that the refresh fetched a new campaign, yet while the page
        // holds the lock only the first available callback has arrived.
        waitFor(() -> server.count("GET /assets/") == 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("available"), calls);
        // Unlocking releases the waiting campaign, which brings the second callback.
        hooks.onUnLock();
        waitFor(() -> calls.size() == 2);

        // Closing finishes the activity. The four status signals awaited next must each reach the
        // server exactly once.
        window.findViewById(R.id.close).performClick();
        assertTrue(window.isFinishing());
        waitFor(() -> server.count("\"status\":\"unit_click\"") == 1 && server.count("\"status\":\"uii_open\"") == 1
                && server.count("\"status\":\"uii_loaded\"") == 1 && server.count("\"status\":\"uii_close\"") == 1);
    }

    @Test
    public void externalFrameRedirects() throws Exception {
        GreedyGameImpl sdk = init("float-store");
        // For this unit the SDK skips the web window and opens the store link directly with
        // ACTION_VIEW, then reports a uii_click.
        sdk.showUII("float-store");
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.veldatro.game", started.getDataString());
        waitFor(() -> server.count("\"status\":\"uii_click\"") == 1);
    }

    @Test
    public void nothingOpensWithoutCampaign() throws Exception {
        // With a failing server init ends in unavailable, so there is no campaign and showUII
        // starts nothing.
        server.setFailing(true);
        GreedyGameImpl sdk = init("float-1");
        sdk.showUII("float-1");
        assertNull(nextStarted());
    }

    @Test
    public void debugWindowShowsLogFpsVersionAndRefreshes() throws Exception {
        // Frames are drawn as the clock moves, not at once, so that the window's frame counter ends.
        ShadowChoreographer.setPaused(true);
        // With a frame every 20 ms, the counter should read 1000 / 20 = 50 frames per second.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(20));
        // Lets debug-level lines under the game's tag reach ShadowLog.
        ShadowLog.setLoggable("GG_veldatro-demo", Log.DEBUG);
        // A package under this name is installed before init, and the test then expects a debug
        // window in the content view.
        PackageInfo finder = new PackageInfo();
        finder.packageName = "com.greedygame.androididfinder";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(finder);
        GreedyGameImpl sdk = init("native-1");
        // Sets the agent's static mGreedyGame field by reflection, so any code that goes through
        // GreedyGameAgent reaches this instance.
        Field agent = GreedyGameAgent.class.getDeclaredField("mGreedyGame");
        agent.setAccessible(true);
        agent.set(null, sdk);
        // 100 steps of 20 ms give two seconds of frames for the counter.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }

        DebugWindowView window = null;
        // If more than one DebugWindowView is present, the last one wins.
        for (int i = 0; i < content().getChildCount(); i++) {
            if (content().getChildAt(i) instanceof DebugWindowView) window = (DebugWindowView) content().getChildAt(i);
        }
        // The version line joins the SDK version with the game's id in brackets.
        assertEquals("8.2 [ veldatro-demo ]", ((TextView) window.findViewById(R.id.sdk_gameVer)).getText().toString());
        assertEquals("50", ((TextView) window.findViewById(R.id.fpsText)).getText().toString());
        Adapter log = ((ListView) window.findViewById(R.id.debugList)).getAdapter();
        // The newest log entry ends with the campaign state, and the status color is the one for
        // an active campaign.
        assertTrue(log.getItem(log.getCount() - 1).toString().endsWith("|Campaign Available"));
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.debug_campaign_active),
                ((ColorDrawable) window.findViewById(R.id.debugStatus).getBackground()).getColor());

        // A refresh from the window this soon after init is refused and logged as too early.
        window.findViewById(R.id.refreshBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(log.getItem(log.getCount() - 1).toString().endsWith("|Called refresh too early"));
        // Pausing the activity takes the window out of the content view.
        controller.pause();
        assertNull(window.getParent());

        // A second SDK instance's window shares the view and puts it back on the next resume.
        init("native-1");
        // Resuming puts the window that the second instance shares back into the content view.
        controller.resume();
        assertEquals(content(), window.getParent());
    }
}
