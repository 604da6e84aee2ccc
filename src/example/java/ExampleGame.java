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
    public void play() {
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        say("launcher started: " + (UnityPlayer.currentActivity == game));
        sqlite(game);
        permissionScreen();
        obbDownload(game);
        pushOpened(game);
    }

    private void sqlite(Activity game) {
        DatabaseHelper db = new DatabaseHelper(game, "game.db");
        say("execSQLStatement(CREATE TABLE) -> " + db.execSQLStatement("CREATE TABLE scores (name TEXT, score INTEGER)", true));
        say("execSQLStatement(INSERT) -> " + db.execSQLStatement("INSERT INTO scores VALUES ('ann', 120), ('bob', 95)", true));
        say("getRow(SELECT) -> " + db.getRow("SELECT * FROM scores ORDER BY score DESC"));
        say("execSQLStatement(bad SQL) -> " + db.execSQLStatement("INSERT INTO nowhere VALUES (1)", true));
    }

    private void obbDownload(Activity game) {
        say("OBBHelper.isOBBDownloadRequired -> " + com.veldatro.plugins.obbdownloader.OBBHelper.isOBBDownloadRequired(game));
        com.veldatro.plugins.obbdownloader.OBBHelper.startOBBDownload(game, false);
        android.app.Dialog consent = ShadowDialog.getLatestDialog();
        say("startOBBDownload(false) -> consent dialog shown: " + consent.isShowing() + "; the player taps Start");
        consent.findViewById(com.veldatro.plugins.util.R.id.startButton).performClick();
        android.content.Intent started = org.robolectric.Shadows.shadowOf(game).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(com.veldatro.plugins.obbdownloader.OBBDownloaderActivity.class, started).setup().get();
        say("download screen: " + ((android.widget.TextView) screen.findViewById(com.veldatro.plugins.util.R.id.statusText)).getText()
                + " [" + ((Button) screen.findViewById(com.veldatro.plugins.util.R.id.retryButton)).getText() + "] ["
                + ((Button) screen.findViewById(com.veldatro.plugins.util.R.id.exitButton)).getText() + "]");
    }

    private void pushOpened(Activity game) {
        try {
            String url = com.veldatro.plugins.pushnotification.RGPushNotification.getPushNotificationURL(game);
            pushserver.PushServer server = new pushserver.PushServer(android.net.Uri.parse(url).getPort());
            String message = "{\"pnid\":5}";
            com.veldatro.plugins.pushnotification.NotificationOpenedManager.onOpen(game, new android.content.Intent().putExtra("message", message));
            say("NotificationOpenedManager.onOpen(" + message + ") -> opened " + org.robolectric.Shadows.shadowOf(game.getApplication()).getNextStartedActivity());
            for (int i = 0; i < 60 && server.acknowledgements.isEmpty(); i++) {
                Thread.sleep(50);
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            say("push server at " + url + " got acknowledgements " + server.acknowledgements);
            server.stop();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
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
}
