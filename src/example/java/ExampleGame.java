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
        tellalin(game);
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

    /** The Tellalin SDK through its command bridge, against a local stand-in of the Tellalin server. */
    private void tellalin(Activity game) {
        try {
            com.tellalin.server.TellalinServer server = new com.tellalin.server.TellalinServer("app-7", "key-7", "shop");
            String config = "{\"appId\":\"app-7\",\"securityKey\":\"key-7\",\"thirdPartyUserId\":\"player-1\",\"serverUrl\":\"" + server.start() + "\"}";
            String levelEnd = "{\"screenName\":\"level_end\",\"isRewarded\":true}", shop = "{\"screenName\":\"shop\",\"isRewarded\":true}";
            tellalinCall(game, "setDebug", "true");
            tellalinCall(game, "initTellalin", config);
            tellalinCall(game, "cacheAd", levelEnd);
            tellalinCall(game, "checkAdAvailability", levelEnd);
            com.app.pokktsdk.AdConfig ready = new com.app.pokktsdk.AdConfig();
            ready.setScreenName("level_end");
            ready.setRewarded(true);
            say("TellalinManagerAdapter.getRewardedAdVc(level_end) -> " + com.tellalin.plugin.common.TellalinManagerAdapter.getRewardedAdVc(ready));
            tellalinCall(game, "showAd", levelEnd);
            tellalinCall(game, "cacheAd", "{\"screenName\":\"nowhere\",\"isRewarded\":true}");
            tellalinCall(game, "cacheAd", shop);
            tellalinCall(game, "showAd", shop);
            Activity interstitial = Robolectric.buildActivity(com.app.pokktsdk.InterstitialActivity.class,
                    org.robolectric.Shadows.shadowOf(game).getNextStartedActivity()).setup().get();
            say("InterstitialActivity shows the campaign's HTML; the player taps its claim button");
            Object page = org.robolectric.Shadows.shadowOf((android.webkit.WebView) ((android.view.ViewGroup) interstitial.findViewById(android.R.id.content)).getChildAt(0)).getJavascriptInterface("Android");
            java.lang.reflect.Method claim = page.getClass().getDeclaredMethod("gratifyInterstitial");
            claim.setAccessible(true);
            claim.invoke(page);
            tellalinWait();
            tellalinCall(game, "checkOfferWallCampaign", config);
            tellalinCall(game, "getCoins", config);
            Activity offerwall = Robolectric.buildActivity(com.app.pokktsdk.ShowOfferwallActivity.class,
                    org.robolectric.Shadows.shadowOf(game).getNextStartedActivity()).setup().get();
            String offer = org.robolectric.Shadows.shadowOf((android.webkit.WebView) ((android.view.ViewGroup) offerwall.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
            say("offerwall opened at " + offer + "; the player completes its first offer and goes back");
            new java.net.URL(offer.replace("offerwall?", "offerwall/complete?") + "&offer=0").openStream().close();
            offerwall.onBackPressed();
            tellalinWait();
            tellalinCall(game, "getPendingCoins", config);
            tellalinCall(game, "trackIAP", "{\"productId\":\"gems_100\",\"price\":1.99,\"currencyCode\":\"USD\"}");
            tellalinCall(game, "notifyAppInstall", "");
            tellalinCall(game, "endSession", "");
            say("the Tellalin server received: " + server.received);
            tellalinCall(game, "showLog", "hello from the game");
            tellalinCall(game, "showToast", "hello player");
            tellalinCall(game, "exportLog", "");
            server.stop();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void tellalinCall(Activity game, String command, String param) {
        say("TellalinManagerAdapter.process(" + command + ", " + param + ")");
        com.tellalin.plugin.common.TellalinManagerAdapter.process(command, param, game);
        tellalinWait();
    }

    /** Lets the SDK's server requests answer and their callbacks run on the main thread. */
    static void tellalinWait() {
        for (int i = 0; i < 40; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
