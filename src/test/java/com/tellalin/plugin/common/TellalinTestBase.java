package com.tellalin.plugin.common;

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
 * The Tellalin tests' game and server: resets the SDK's state, starts the stand-in Tellalin server and the
 * game's activity, and reads Unity's messages from the stand-in UnityPlayer's output.
 */
public abstract class TellalinTestBase {

    static final String LEVEL_END = "{\"screenName\":\"level_end\",\"isRewarded\":true}";
    static final String SHOP = "{\"screenName\":\"shop\",\"isRewarded\":true}";
    static final String NOWHERE = "{\"screenName\":\"nowhere\",\"isRewarded\":true}";

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;
    private int read;
    TellalinServer server;
    String serverUrl;
    String config;
    Activity game;

    @Before
    public void startGameAndServer() throws Exception {
        out = System.out;
        System.setOut(new PrintStream(printed, true));
        TellalinState.setTellalinInitialized(false);
        TellalinState.releaseTellalinPlayLock();
        Store.removeInstance();
        for (String ad : new String[] { LEVEL_END, SHOP, NOWHERE }) {
            TellalinState.setAvailability(adConfig(ad), false);
            TellalinState.releaseCacheTaskLock(adConfig(ad));
        }
        server = new TellalinServer("app-1", "key-1", "shop");
        serverUrl = server.start();
        config = "{\"appId\":\"app-1\",\"securityKey\":\"key-1\",\"serverUrl\":\"" + serverUrl + "\"}";
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
        System.setOut(out);
    }

    /** The next message Unity gets for operation (earlier ones for other operations are passed over). */
    String unity(String operation) throws Exception {
        String prefix = "[Unity] TellalinAdsGO." + operation + "(";
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String[] lines = printed.toString("UTF-8").split("\n");
            for (; read < lines.length; read++) {
                if (lines[read].startsWith(prefix)) {
                    String line = lines[read++];
                    return line.substring(prefix.length(), line.length() - 1);
                }
            }
            Thread.sleep(20);
        }
        fail("Unity got no " + operation);
        return null;
    }

    static AdConfig adConfig(String json) {
        return Parsers.getAdConfigFromJSONString(json);
    }
}
