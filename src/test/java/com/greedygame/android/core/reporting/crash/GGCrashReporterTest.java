/*
 * Checks that GGCrashReporter.crash starts CrashReporterService, which POSTs the report to the URL
 * in the "greedygame.crash_url" system property. The session id is read from the
 * "GreedyGameExposed" preferences under "random" and travels as the "session_id" header, never in
 * the JSON body. Robolectric does not run started services, so the test captures the intent and
 * runs the service itself. It then idles the main looper while waiting for the request.
 */
package com.greedygame.android.core.reporting.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import adserver.AdServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GGCrashReporterTest {

    @Test
    public void crashIsPostedWithTheSessionFieldsAsHeaders() throws Exception {
        AdServer server = new AdServer();
        // The property is JVM-wide and is set before the reporter runs, so the report goes to this
        // test's server.
        System.setProperty("greedygame.crash_url", server.url("/v1.6/signals/sdk/crash"));
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the session id is stored before the reporter reads it.
        app.getSharedPreferences("GreedyGameExposed", 0).edit().putString("random", "session-7").commit();

        // The false argument shows up in the body as "non_fatal": true.
        new GGCrashReporter(app).crash(new IllegalStateException("boom"), false, "GameScene", "campaign-3");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CrashReporterService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work on the captured intent directly, in place of the
        // service thread.
        Robolectric.buildIntentService(CrashReporterService.class, started).create().handleIntent();

        // Waits for one request, idling the main looper on each round.
        assertTrue(server.await(1, () -> shadowOf(Looper.getMainLooper()).idle()));
        // The server is stopped before received is read, so no request can arrive during the
        // assertions.
        server.stop();
        AdServer.Received crash = server.received.get(0);
        assertEquals("POST /v1.6/signals/sdk/crash", crash.method + " " + crash.path);
        assertEquals("session-7", crash.headers.getFirst("session_id"));
        JSONObject body = new JSONObject(crash.body);
        assertFalse(body.has("session_id"));
        assertTrue(body.getString("stacktrace").contains("IllegalStateException: boom"));
        assertEquals("campaign-3", body.getString("campaign_id"));
        assertEquals("GameScene", body.getString("tag"));
        assertTrue(body.getBoolean("non_fatal"));
    }
}
