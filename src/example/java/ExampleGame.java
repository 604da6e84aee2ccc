import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.veldatro.plugins.iap.IAPManagerForUnity;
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
        purchases(game);
    }

    private void sqlite(Activity game) {
        DatabaseHelper db = new DatabaseHelper(game, "game.db");
        say("execSQLStatement(CREATE TABLE) -> " + db.execSQLStatement("CREATE TABLE scores (name TEXT, score INTEGER)", true));
        say("execSQLStatement(INSERT) -> " + db.execSQLStatement("INSERT INTO scores VALUES ('ann', 120), ('bob', 95)", true));
        say("getRow(SELECT) -> " + db.getRow("SELECT * FROM scores ORDER BY score DESC"));
        say("execSQLStatement(bad SQL) -> " + db.execSQLStatement("INSERT INTO nowhere VALUES (1)", true));
    }

    private void purchases(Activity game) {
        say("querySkuDetails(coins_100, remove_ads, vip_monthly, vip_yearly, unknown_pack)");
        IAPManagerForUnity.querySkuDetails(game,
                "{\"coins_100\":\"inapp\",\"remove_ads\":\"inapp\",\"vip_monthly\":\"subs\",\"vip_yearly\":\"subs\",\"unknown_pack\":\"inapp\"}");
        say("purchaseItem(coins_100)");
        IAPManagerForUnity.purchaseItem(game, "coins_100", "inapp");
        say("purchaseItem(unknown_pack)");
        IAPManagerForUnity.purchaseItem(game, "unknown_pack", "inapp");
        say("upgradeOrDowngradeSubscription(vip_yearly from vip_monthly, IMMEDIATE_WITH_TIME_PRORATION)");
        IAPManagerForUnity.upgradeOrDowngradeSubscription(game, "vip_yearly", "vip_monthly", "IMMEDIATE_WITH_TIME_PRORATION");
        say("consumeProduct(coins_100, a token the store never gave)");
        IAPManagerForUnity.consumeProduct(game, "coins_100", "token-unknown");
        say("restoreAlreadyPurchasedItems()");
        IAPManagerForUnity.restoreAlreadyPurchasedItems(game);
        say("isItemAlreadyPurchased(remove_ads) -> " + IAPManagerForUnity.isItemAlreadyPurchased(game, "remove_ads", "inapp"));
        say("getAlreadyPurchasedItems(subs) -> " + IAPManagerForUnity.getAlreadyPurchasedItems(game, "subs"));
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
