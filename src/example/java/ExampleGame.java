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
        greedyGame(game);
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

    /** The in-game ad SDK against the ad server stand-in: init, the listener's calls, a unit's cached file, a refresh. */
    private void greedyGame(Activity game) throws Exception {
        adserver.AdServer server = new adserver.AdServer();
        new com.greedygame.android.commons.SharedPrefHelper(game, "GreedyGamePrefsFile").add("api_path", server.getApiBase());
        final java.util.List<String> calls = new java.util.ArrayList<>();
        com.greedygame.android.core.campaign.CampaignStateListener listener = new com.greedygame.android.core.campaign.CampaignStateListener() {
            public void onFound() { say("ad listener: onFound"); calls.add("found"); }
            public void onAvailable(String campaignId) { say("ad listener: onAvailable(" + campaignId + ")"); calls.add("available"); }
            public void onUnavailable() { say("ad listener: onUnavailable"); calls.add("unavailable"); }
            public void onError(String error) { say("ad listener: onError(" + error + ")"); calls.add("error"); }
        };
        say("GreedyGameAgent.init(units native-1, float-1; engine unity) against " + server.getApiBase());
        com.greedygame.android.agent.GreedyGameAgent.init(game, new com.greedygame.android.agent.AdOptions(
                java.util.Arrays.asList("native-1", "float-1"), "unity", "2019.4"), listener);
        for (int i = 0; i < 300 && !calls.contains("available") && !calls.contains("unavailable"); i++) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        say("isCampaignAvailable() -> " + com.greedygame.android.agent.GreedyGameAgent.isCampaignAvailable());
        say("getSDKVersion() -> " + com.greedygame.android.agent.GreedyGameAgent.getSDKVersion());
        String path = com.greedygame.android.agent.GreedyGameAgent.getPath("native-1");
        say("getPath(native-1) -> " + path);
        java.nio.file.Path copy = java.nio.file.Paths.get("target", "greedygame-native-1.png").toAbsolutePath();
        java.nio.file.Files.copy(java.nio.file.Paths.get(path), copy, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        say("the cached file (" + new java.io.File(path).length() + " bytes) is copied to " + copy + " to look at");
        say("getPath(unknown) -> \"" + com.greedygame.android.agent.GreedyGameAgent.getPath("unknown") + "\"");
        com.greedygame.android.agent.GreedyGameAgent.startEventRefresh();
        Thread.sleep(300);
        say("startEventRefresh() right away: init requests the server got -> " + server.count("/init?"));
        say("ad server received: " + server.getReceived().size() + " requests, signals: " + server.count("/signals/"));
        server.stop();
    }
}
