/*
 * Checks what NotificationOpenedManager.onOpen does with the JSON in an intent's message extra. It
 * covers which activity is started, what is stored as GAME_OPENED_FROM_PUSH, whether an
 * acknowledgement reaches the push server, and whether notifications are cleared. A local
 * PushServer listens on the port of the plugin's push URL, started before each test and stopped
 * after it.
 */
package com.veldatro.plugins.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayerActivity;
import com.veldatro.plugins.utilities.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationOpenedManagerTest {

    private Application app;
    private PushServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The port is read from the plugin's own push URL, so the plugin's requests reach this
        // server.
        server = new PushServer(Uri.parse(RGPushNotification.getPushNotificationURL(app)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void open(String message) {
        NotificationOpenedManager.onOpen(app, new Intent().putExtra("message", message));
    }

    /** Lets background requests reach the server and their answers come back. */
    private void waitForServer(int acknowledgements) throws InterruptedException {
        // Polls at most 60 times, 50 ms apart (about 3 s), idling the main looper each time so
        // answers are delivered. The final 100 ms wait runs even once the count is reached, which
        // gives any unexpected request time to arrive in the no-acknowledgement test.
        for (int i = 0; i < 60 && server.acknowledgements.size() < acknowledgements; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void remotePushOpensTheGameAcknowledgesAndClearsNotifications() throws Exception {
        // The ANDROID_ID set here comes back as imi in the acknowledgement.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        notifications.notify(1, new Notification.Builder(app, "push").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        open("{\"pnid\":5}");
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        waitForServer(1);
        // pid carries the pnid of 5, and flag and gid are both sent as 1.
        assertEquals("[imi=a1b2c3&pid=5&flag=1&gid=1]", server.acknowledgements.toString());
        assertEquals(5, Util.getIntFromSharedPref(app, "GAME_OPENED_FROM_PUSH"));
        // The notification posted before opening has been cleared.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void urlOpensThePageAndLocalOrIdlessPushesSendNoAck() throws Exception {
        // With a url, the page is opened through ACTION_VIEW instead of the game. pnid 3 is still
        // stored, but being a local notification, it sends no acknowledgement.
        open("{\"url\":\"https://example.com/offer\",\"isLocalNotification\":true,\"pnid\":3}");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.com/offer", page.getDataString());
        assertEquals(3, Util.getIntFromSharedPref(app, "GAME_OPENED_FROM_PUSH"));
        // A message with no pnid still starts an activity, stores -1 and sends no acknowledgement.
        open("{}");
        assertTrue(shadowOf(app).getNextStartedActivity() != null);
        assertEquals(-1, Util.getIntFromSharedPref(app, "GAME_OPENED_FROM_PUSH"));
        waitForServer(1);
        assertEquals(0, server.acknowledgements.size());
    }

    @Test
    public void missingOrUnreadableMessageDoesNothing() {
        // Neither a missing message nor one that is not JSON starts anything, and the preference
        // still reads 0.
        NotificationOpenedManager.onOpen(app, new Intent());
        open("not json");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, Util.getIntFromSharedPref(app, "GAME_OPENED_FROM_PUSH"));
    }
}
