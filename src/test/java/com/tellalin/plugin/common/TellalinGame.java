/*
 * Provides the shared setup that each Tellalin test class extends. Before each test it captures
 * System.out in a buffer and clears TellalinState's init flag, play lock and Store instance. It
 * then starts a TellalinServer for "app-1" / "key-1" with a "shop" screen and builds a
 * UnityPlayerActivity. After each test it stops the server and restores System.out. unity and
 * count read the buffer, and init sends the stored config through TellalinManagerAdapter.
 */
package com.tellalin.plugin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.model.Store;
import com.tellalin.server.TellalinServer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * The game and the stand-in Tellalin server for the Tellalin tests: the SDK's state is reset before each test,
 * and Unity's messages are read from the stand-in UnityPlayer's output.
 */
public abstract class TellalinGame {

    /**
     * Collects everything printed during a test, including the lines that carry Unity's messages.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;
    /**
     * Holds the index of the next unread line in the buffer. It only grows, and JUnit gives every
     * test a new instance, so each test starts at zero.
     */
    private int read;
    protected TellalinServer server;
    protected String serverUrl;
    protected String config;
    protected Activity game;

    @Before
    public void startGameAndServer() throws Exception {
        out = System.out;
        // Autoflush is on, so each printed line reaches the buffer at once.
        System.setOut(new PrintStream(printed, true));
        TellalinState.setTellalinInitialized(false);
        TellalinState.releaseTellalinPlayLock();
        Store.removeInstance();
        server = new TellalinServer("app-1", "key-1", "shop");
        serverUrl = server.start();
        // This config JSON carries the server URL and is what init sends.
        config = "{\"appId\":\"app-1\",\"securityKey\":\"key-1\",\"serverUrl\":\"" + serverUrl + "\"}";
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
        System.setOut(out);
    }

    /** Forgets what an earlier test cached for these ads (AdConfig JSON). */
    protected static void reset(String... ads) {
        for (String ad : ads) {
            // For each AdConfig this clears both the availability and the cache task lock.
            TellalinState.setAvailability(adConfig(ad), false);
            TellalinState.releaseCacheTaskLock(adConfig(ad));
        }
    }

    /** The next message Unity gets for operation (earlier ones for other operations are passed over). */
    protected String unity(String operation) throws Exception {
        // A message line looks like "[Unity] TellalinAdsGO.TellalinInitialised(true)". The text
        // between the opening "(" and the last character is returned, here "true".
        String prefix = "[Unity] TellalinAdsGO." + operation + "(";
        // Polls up to 250 rounds of 20 ms, about 5 seconds, idling the main looper before each
        // read.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String[] lines = printed.toString("UTF-8").split("\n");
            // The whole buffer is split again every round, and only lines from the cursor onward
            // are scanned. Lines skipped for other operations are passed, so a later unity call
            // can no longer return them.
            for (; read < lines.length; read++) {
                if (lines[read].startsWith(prefix)) {
                    // The cursor moves past the matched line, so the same message is never
                    // returned twice.
                    String line = lines[read++];
                    return line.substring(prefix.length(), line.length() - 1);
                }
            }
            Thread.sleep(20);
        }
        // fail throws, so the return after it is never reached; Java still requires it.
        fail("Unity got no " + operation);
        return null;
    }

    /** How many messages Unity got for operation so far. */
    protected int count(String operation) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Splitting with limit -1 keeps a trailing empty piece, so the piece count minus one
        // equals the number of messages. For example, two messages give three pieces, so the count
        // is 2. The cursor is not moved.
        return printed.toString("UTF-8").split("\\[Unity\\] TellalinAdsGO\\." + operation + "\\(", -1).length - 1;
    }

    protected void init() throws Exception {
        TellalinManagerAdapter.process("initTellalin", config, game);
        assertEquals("true", unity("TellalinInitialised"));
    }

    protected static AdConfig adConfig(String json) {
        return Parsers.getAdConfigFromJSONString(json);
    }
}
