/*
 * Robolectric tests of the GreedyGame SDK's campaign flow against an AdServer. They cover init,
 * asset caching, unit paths and impressions, the rules for refresh, listener removal, and signals
 * and beacons that stop while the activity is paused. The listener writes every campaign callback
 * into one list, and init waits until the last entry is something other than found, so each test
 * starts from a final state. waitFor, also used by GreedyGameScreensTest, alternates real sleeps
 * with running the main looper, so work begun on background threads and posted back to the main
 * thread gets to finish.
 */
package com.greedygame.android.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class GreedyGameTest {

    private AdServer server;
    private ActivityController<UnityPlayerActivity> controller;
    private final List<String> calls = new ArrayList<>();
    private final CampaignStateListener listener = new CampaignStateListener() {
        @Override
        public void onFound() {
            calls.add("found");
        }

        @Override
        public void onAvailable(String campaignId) {
            calls.add("available " + campaignId);
        }

        @Override
        public void onUnavailable() {
            calls.add("unavailable");
        }

        @Override
        public void onError(String error) {
            calls.add("error " + error);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The SDK reads its API base from this preference key, so it has to be set before init.
        new SharedPrefHelper(controller.get(), "GreedyGamePrefsFile").add("api_path", server.getApiBase());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private GreedyGameImpl init(String... units) throws Exception {
        GreedyGameImpl sdk = new GreedyGameImpl(controller.get(), new AdOptions(Arrays.asList(units), "unity", "2019.4"));
        sdk.setCampaignStateListener(listener);
        sdk.init();
        // found alone is not a result; init returns once available, unavailable or error has been
        // recorded.
        waitFor(() -> calls.size() > 0 && !calls.get(calls.size() - 1).equals("found"));
        return sdk;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs at most 300 passes of 20 ms sleep, about six seconds, then makes one last check
        // that fails with timed out.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(20);
            // idle() runs only work that is already due and does not move the clock; timed work
            // needs idleFor.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    private String last() {
        return calls.get(calls.size() - 1);
    }

    @Test
    public void initFetchesCampaignAndCachesItsAssets() throws Exception {
        GreedyGameImpl sdk = init("native-1", "native-2");
        assertEquals("found", calls.get(0));
        assertTrue(last(), last().startsWith("available cmp-"));
        assertEquals(1, server.count("/init?"));
        // Each unit is sent as its own unit_id parameter, in the order given.
        assertEquals(1, server.count("unit_id=native-1&unit_id=native-2"));
        assertEquals(1, server.count("admob_enabled=false&facebook_enabled=false&mopub_enabled=false"));
        assertEquals(2, server.count("GET /assets/"));
        assertTrue(sdk.isCampaignAvailable());
    }

    @Test
    public void emptyUnitListIsRefused() throws Exception {
        init();
        // An empty unit list ends in an error callback and no network call. init still returns,
        // because error is not found.
        assertEquals(Collections.singletonList("error GreedyGame SDK cannot be initialized without adding AdUnits"), calls);
        assertEquals(0, server.count("/init"));
    }

    @Test
    public void serverErrorGivesUnavailable() throws Exception {
        server.setFailing(true);
        GreedyGameImpl sdk = init("native-1");
        // A failing server gives unavailable with no found before it, and getPath then returns an
        // empty string.
        assertEquals(Collections.singletonList("unavailable"), calls);
        assertEquals("", sdk.getPath("native-1"));
        // The unavailable signal and the error signal are each reported once.
        waitFor(() -> server.count("campaign_unavailable") == 1 && server.count("campaign_error") == 1);
    }

    @Test
    public void pathOfNativeUnitIsCachedFileAndFiresImpression() throws Exception {
        GreedyGameImpl sdk = init("native-1");
        String path = sdk.getPath("native-1");
        // The path names a cached file; the path is also the failure message.
        assertTrue(path, new File(path).isFile());
        // An unknown unit gives an empty string, not null.
        assertEquals("", sdk.getPath("other"));
        waitFor(() -> server.count("GET /tracker/impression/") == 1 && server.count("gg_unit_impression") == 1);
        // Asking again for the same campaign does not repeat the impression; the 200 ms sleep
        // gives a duplicate time to show up.
        sdk.getPath("native-1");
        Thread.sleep(200);
        assertEquals(1, server.count("/tracker/impression/"));
    }

    @Test
    public void refreshAfterUnavailableFetchesAgain() throws Exception {
        server.setFailing(true);
        GreedyGameImpl sdk = init("native-1");
        server.setFailing(false);
        sdk.startEventRefresh();
        waitFor(() -> last().startsWith("available"));
        assertEquals(2, server.count("/init?"));
    }

    private static long countdownThreads() {
        // Counts live threads by the name that the countdown thread carries.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("SampleThread")).count();
    }

    @Test
    public void refreshAfterImpressionCountdown() throws Exception {
        GreedyGameImpl sdk = init("native-1");
        sdk.getPath("native-1");
        waitFor(() -> server.count("/tracker/impression/") == 1);
        long threads = countdownThreads();
        // Moving the looper 61 seconds and then sleeping lets the countdown begun by the
        // impression run out, after which a refresh is accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Thread.sleep(300);
        sdk.startEventRefresh();
        // Four callbacks are expected: init's found and available, then the refresh's pair, ending
        // in available.
        waitFor(() -> calls.size() == 4);
        assertTrue(last(), last().startsWith("available"));
        assertEquals(2, server.count("/init?"));
        // The next campaign's countdown runs on the same thread.
        sdk.getPath("native-1");
        waitFor(() -> server.count("/tracker/impression/") == 2);
        assertEquals(threads, countdownThreads());
    }

    @Test
    public void refreshAskedTooEarlyDoesNothing() throws Exception {
        GreedyGameImpl sdk = init("native-1");
        // A refresh right after init, before any countdown, makes no request and brings no
        // callback.
        sdk.startEventRefresh();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.count("/init?"));
        assertEquals(2, calls.size());
    }

    @Test
    public void statusAndListener() throws Exception {
        server.setFailing(true);
        // Null engine name and version are accepted, and getSDKVersion stays empty until init has
        // run.
        GreedyGameImpl sdk = new GreedyGameImpl(controller.get(), new AdOptions(Arrays.asList("native-1"), null, null));
        assertEquals("", sdk.getSDKVersion());
        sdk.setCampaignStateListener(listener);
        sdk.init();
        waitFor(() -> calls.contains("unavailable"));
        assertFalse(sdk.isCampaignAvailable());
        assertEquals("8.2", sdk.getSDKVersion());
        // Once the listener is removed no callbacks arrive, so the later available state shows
        // only through isCampaignAvailable.
        sdk.removeCampaignStateListener(listener);
        server.setFailing(false);
        sdk.startEventRefresh();
        waitFor(sdk::isCampaignAvailable);
        assertEquals(Collections.singletonList("unavailable"), calls);
    }

    @Test
    public void signalsAndBeaconsPauseInBackground() throws Exception {
        init("native-1");
        // The campaign-available signal is posted exactly once.
        waitFor(() -> server.count("POST /v1.6/signals/campaign") == 1);
        assertEquals(1, server.count("\"status\":\"campaign_available\""));
        // After 1.1 s of looper time the first beacon goes out. While paused, three more seconds
        // send none, and 1.1 s after resume the next one is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> server.count("/beacon/") == 1);
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(200);
        assertEquals(1, server.count("/beacon/"));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> server.count("/beacon/") == 2);
    }
}
