import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.veldatro.plugins.utilities.TestActivity;
import com.veldatro.plugins.utilities.sqlite.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game's scripts, played under Robolectric: starts the engine's launcher activity and calls the plugins'
 * entry points as the scripts would, printing each call and what comes back. Run with
 * {@code mvn -q test -Dtest=ExampleGame}; it is an example, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    static void say(String line) {
        System.out.println("[Game] " + line);
    }

    @Test
    public void play() throws Exception {
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        say("launcher started: " + (UnityPlayer.currentActivity == game));
        sqlite(game);
        permissionScreen();
        greedyGameCrashAndBroadcasts(game);
    }

    private void sqlite(Activity game) {
        DatabaseHelper db = new DatabaseHelper(game, "game.db");
        say("execSQLStatement(CREATE TABLE) -> " + db.execSQLStatement("CREATE TABLE scores (name TEXT, score INTEGER)", true));
        say("execSQLStatement(INSERT) -> " + db.execSQLStatement("INSERT INTO scores VALUES ('ann', 120), ('bob', 95)", true));
        say("getRow(SELECT) -> " + db.getRow("SELECT * FROM scores ORDER BY score DESC"));
        say("execSQLStatement(bad SQL) -> " + db.execSQLStatement("INSERT INTO nowhere VALUES (1)", true));
    }

    private void permissionScreen() {
        Activity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        say("TestActivity started; tapping its button");
        Button button = (Button) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        button.performClick();
        android.content.Intent request = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        say("permission requested: " + asked[0] + "; the player refuses it");
        android.content.Intent answer = new android.content.Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { -1 });
        org.robolectric.Shadows.shadowOf(screen).receiveResult(request, Activity.RESULT_OK, answer);
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        say("dialog shown: " + org.robolectric.Shadows.shadowOf(shown).getTitle() + " / " + org.robolectric.Shadows.shadowOf(shown).getMessage()
                + " [" + shown.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] [" + shown.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
    }

    private void greedyGameCrashAndBroadcasts(Activity game) throws Exception {
        com.greedygame.adserver.RecordingServer adServer = new com.greedygame.adserver.RecordingServer();
        Runnable idle = () -> org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.setProperty("greedygame.crash_url", adServer.url("/v1.6/signals/sdk/crash"));
        new com.greedygame.android.core.reporting.crash.GGCrashReporter(game).crash(new IllegalStateException("level 3 failed to load"), false, "ExampleGame", null);
        android.content.Intent service = org.robolectric.Shadows.shadowOf(game.getApplication()).getNextStartedService();
        say("GGCrashReporter.crash -> started " + service.getComponent().getShortClassName());
        Robolectric.buildIntentService(com.greedygame.android.core.reporting.crash.CrashReporterService.class, service).create().handleIntent();
        adServer.await(1, idle);
        com.greedygame.adserver.RecordingServer.Received crash = adServer.received.get(0);
        StringBuilder headers = new StringBuilder();
        for (String name : new String[] {"ai5", "session_id", "sdkv", "sdkn", "game_id", "advid"}) {
            headers.append(' ').append(name).append('=').append(crash.headers.getFirst(name));
        }
        say("ad server received: " + crash.method + " " + crash.path + ", headers:" + headers + ", body keys: "
                + new org.json.JSONObject(crash.body).names());

        java.util.function.Function<String, android.content.Intent> command = cmd -> new android.content.Intent("com.greedygame.broadcast")
                .putExtra("cmd", cmd).putExtra("from", "com.example.debugtool").putExtra("to", game.getPackageName());
        for (android.content.Intent broadcast : new android.content.Intent[] {
                command.apply("set_api_base").putExtra("value", adServer.url("/v1.5")), command.apply("get_api_base"),
                command.apply("set_debug").putExtra("value", "on"), command.apply("app_status"), command.apply("log") }) {
            game.sendBroadcast(broadcast);
            idle.run();
            java.util.List<android.content.Intent> sent = org.robolectric.Shadows.shadowOf(game.getApplication()).getBroadcastIntents();
            android.content.Intent ack = sent.get(sent.size() - 1);
            StringBuilder extras = new StringBuilder();
            for (String key : new java.util.TreeSet<>(ack.getExtras().keySet())) {
                extras.append(' ').append(key).append('=').append(ack.getExtras().get(key));
            }
            say("broadcast cmd=" + broadcast.getStringExtra("cmd") + " -> answer to " + ack.getPackage() + ":" + extras);
        }

        game.sendBroadcast(new android.content.Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dstore%26utm_medium%3Dbanner"));
        adServer.await(2, idle);
        say("INSTALL_REFERRER -> ad server received: " + adServer.received.get(1).method + " " + adServer.received.get(1).path + " "
                + java.net.URLDecoder.decode(adServer.received.get(1).body, "UTF-8"));

        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) game.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        game.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        idle.run();
        game.sendBroadcast(new android.content.Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Doffline"));
        say("offline: CONNECTIVITY_CHANGE stops the queue; a referrer sent now reaches the ad server: " + adServer.await(3, idle));
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(online);
        game.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        say("online again: CONNECTIVITY_CHANGE starts the queue; it reaches the ad server: " + adServer.await(3, idle));
        adServer.stop();
    }
}
