/*
 * Robolectric tests of GreedyRefReceiver's three inputs: install-referrer broadcasts, debug
 * command broadcasts and connectivity changes. Each test starts a fresh AdServer, points the
 * agent's API path at it after refInstall, and waits on the server's received requests while
 * running the main looper. Referrer events are also written to the eventlog table, which the tests
 * query for the sync time, the queued flag and the retry count.
 */
package com.greedygame.android.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;

import adserver.AdServer;
import com.greedygame.android.helper.SharedPrefHelper;
import com.greedygame.android.sql.DungeonMaster;

import java.net.URLDecoder;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GreedyRefReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AdServer server;

    @Before
    public void pointTheApiAtTheStandIn() throws Exception {
        server = new AdServer();
        // refInstall runs before the path is written, and each test then sends to this server's
        // /v1.5 base.
        GreedyGameAgent.refInstall(app);
        SharedPrefHelper.getSharedPrefHelper().add("api_path", server.url("/v1.5"));
    }

    @After
    public void stopTheStandIn() {
        server.stop();
    }

    private boolean await(int count) throws InterruptedException {
        // Waits for the given number of requests while running posted main-thread work; false
        // means they never came.
        return server.await(count, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    private String form(int request) throws Exception {
        // Request bodies are form-encoded, so they are decoded before the plain-text checks.
        return URLDecoder.decode(server.received.get(request).body, "UTF-8");
    }

    private void sendReferrer(String referrer) {
        // Calls onReceive directly with the install-referrer action instead of sending a real
        // broadcast.
        new GreedyRefReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
    }

    @Test
    public void referrerEventIsPostedAndMarkedSynced() throws Exception {
        // The referrer arrives URL-encoded and the event form carries it decoded:
        // utm_source%3Dstore becomes utm_source=store.
        sendReferrer("utm_source%3Dstore%26utm_campaign%3Dlaunch");

        assertTrue(await(1));
        AdServer.Received event = server.received.get(0);
        assertEquals("POST /v1.5/events", event.method + " " + event.path);
        String form = form(0);
        assertTrue(form, form.contains("event=GG_REFFERER") && form.contains("referrer=utm_source=store")
                && form.contains("utm_campaign=launch") && form.contains("package_name=" + app.getPackageName()));
        // Polls the newest GG_REFFERER row until its sync time is set, and checks that a synced
        // row is no longer queued.
        long syncedAt = 0;
        for (int i = 0; i < 100 && syncedAt == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try (Cursor row = DungeonMaster.getInstance().getReadableDatabase().rawQuery(
                    "SELECT synced_at, queued FROM eventlog WHERE event = ? ORDER BY _id DESC", new String[] {"GG_REFFERER"})) {
                assertTrue(row.moveToFirst());
                syncedAt = row.getLong(0);
                if (syncedAt > 0) {
                    assertEquals(0, row.getInt(1));
                }
            }
            Thread.sleep(20);
        }
        assertTrue(syncedAt > 0);
    }

    @Test
    public void wholeReferrerIsReportedOnceDecodedWithJsonAccept() throws Exception {
        // The term holds %2525. One decode turns it into %25, and the test expects exactly that in
        // the referrer parameter.
        sendReferrer("utm_source%3Dstore%26utm_term%3D50%2525");

        assertTrue(await(1));
        AdServer.Received event = server.received.get(0);
        // Parsing the body as a query string undoes the form encoding and leaves the referrer as
        // the receiver sent it.
        assertEquals("utm_source=store&utm_term=50%25",
                android.net.Uri.parse("?" + event.body).getQueryParameter("referrer"));
        // The request also asks for a JSON reply.
        assertEquals("application/json", event.headers.getFirst("Accept"));
    }

    @Test
    public void referrerWithLonePercentSignIsStillReported() throws Exception {
        // A bare % that is not a valid escape still lets the event through.
        sendReferrer("utm_campaign=50%off");

        assertTrue(await(1));
        assertTrue(form(0).contains("event=GG_REFFERER"));
    }

    @Test
    public void referrerEventThatCannotBeSentIsRetriedThenDropped() throws Exception {
        // Binding port 0 and then closing the socket leaves a port that nothing listens on, so
        // every send is refused.
        int closedPort;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        SharedPrefHelper.getSharedPrefHelper().add("api_path", "http://127.0.0.1:" + closedPort + "/v1.5");
        sendReferrer("utm_source%3Dnowhere");

        int tries = -1;
        int queued = 1;
        // Polls until the row leaves the queue; synced_at must stay 0 the whole time, because
        // nothing was delivered.
        for (int i = 0; i < 200 && queued == 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try (Cursor row = DungeonMaster.getInstance().getReadableDatabase().rawQuery(
                    "SELECT tries, queued, synced_at FROM eventlog WHERE extras LIKE ?", new String[] {"%nowhere%"})) {
                assertTrue(row.moveToFirst());
                tries = row.getInt(0);
                queued = row.getInt(1);
                assertEquals(0, row.getLong(2));
            }
            Thread.sleep(20);
        }
        assertEquals(0, queued);
        // The row is taken off the queue after 9 tries.
        assertEquals(9, tries);
    }

    private Intent lastAck() {
        // The receiver answers with broadcasts, and the newest one is the ack for the last
        // command.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent ack = sent.get(sent.size() - 1);
        assertEquals("ack", ack.getStringExtra("cmd"));
        assertEquals("com.example.tool", ack.getPackage());
        return ack;
    }

    private Intent command(String cmd) {
        // A command names its sender in from and this app in to, and the ack is sent to the
        // sender's package.
        return new Intent("com.greedygame.broadcast").putExtra("cmd", cmd).putExtra("from", "com.example.tool")
                .putExtra("to", app.getPackageName());
    }

    @Test
    public void debugCommandsAreAnsweredWithAnAck() {
        GreedyRefReceiver receiver = new GreedyRefReceiver();
        // set_debug with on turns on debug campaigns for the agent and acks with success.
        receiver.onReceive(app, command("set_debug").putExtra("value", "on"));
        assertTrue(lastAck().getBooleanExtra("success", false));
        assertTrue(GreedyGameAgent.getInstance().isDebugCampaign);

        receiver.onReceive(app, command("get_debug"));
        assertEquals("get_debug", lastAck().getStringExtra("requestcmd"));
        // get_debug acks with requestcmd and the current value.
        assertTrue(lastAck().getBooleanExtra("value", false));

        // "log" without its on/off value changes nothing and is answered with a bare ack
        receiver.onReceive(app, command("log"));
        assertEquals("log", lastAck().getStringExtra("requestcmd"));
        assertFalse(lastAck().hasExtra("success"));
    }

    @Test
    public void connectivityChangeStopsAndRestartsTheQueue() throws Exception {
        GreedyRefReceiver receiver = new GreedyRefReceiver();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the receiver stops the request queue.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Volley's dispatchers end on their own threads after the stop
        for (int i = 0; i < 100 && Thread.getAllStackTraces().keySet().stream().anyMatch(
                t -> t instanceof com.android.volley.NetworkDispatcher || t instanceof com.android.volley.CacheDispatcher); i++) {
            Thread.sleep(20);
        }
        // While the queue is stopped, the referrer event is not sent.
        sendReferrer("utm_source%3Doffline");
        assertFalse(await(1));

        // A connected Wi-Fi network restarts the queue, and the event held back earlier is then
        // delivered.
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(await(1));
        assertTrue(form(0).contains("referrer=utm_source=offline"));
    }
}
