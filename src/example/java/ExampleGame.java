import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.mediation.partners.AppLovinRewardedVideo;
import com.dorvero.android.ads.mediation.partners.VmaxCustomAdListener;
import com.dorvero.android.ads.reward.RewardVideo;
import com.dorvero.android.ads.reward.WalletElement;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.veldatro.plugins.iap.IAPManagerForUnity;
import com.veldatro.plugins.utilities.TestActivity;
import com.veldatro.plugins.utilities.sqlite.DatabaseHelper;
import com.zalteza.zapr.unity.banner.ZaprInterstitialPlugin;
import com.zalteza.zapr.unity.video.ZaprRewardedVideoPlugin;
import com.zalteza.zapr.unity.video.ZaprVideoPlugin;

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
        obbDownload(game);
        pushOpened(game);
        ads(game);
        purchases(game);
        greedyGame(game);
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

    private void ads(Activity game) {
        android.os.Looper main = android.os.Looper.getMainLooper();
        Runnable tapAndCloseAd = () -> {
            android.app.Dialog ad = ShadowDialog.getLatestDialog();
            say("the player taps the ad, then closes it");
            ((android.view.ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
            ad.dismiss();
            org.robolectric.Shadows.shadowOf(main).idle();
        };
        ZaprInterstitialPlugin interstitial = new ZaprInterstitialPlugin();
        say("zapr interstitial: loadInterstitialAd(no ad unit id) twice");
        interstitial.loadInterstitialAd(game, "", "ZaprAds");
        interstitial.loadInterstitialAd(game, "", "ZaprAds");
        interstitial = new ZaprInterstitialPlugin();
        interstitial.setBackgroundColor("#DD203040");
        say("zapr interstitial: loadInterstitialAd(interstitial-1) twice, showInterstitialAd()");
        interstitial.loadInterstitialAd(game, "interstitial-1", "ZaprAds");
        interstitial.loadInterstitialAd(game, "interstitial-1", "ZaprAds");
        interstitial.showInterstitialAd();
        tapAndCloseAd.run();
        interstitial.destroyInterstitialAd();
        ZaprVideoPlugin video = new ZaprVideoPlugin();
        video.setPreCachingEnabled(false);
        say("zapr video: loadVideoAd(video-1) without pre-caching, showVideoAd(), cacheVideoAd(), showVideoAd()");
        video.loadVideoAd(game, "video-1", "ZaprAds");
        video.showVideoAd();
        video.cacheVideoAd();
        video.showVideoAd();
        tapAndCloseAd.run();
        video.destroyVideoAd();
        ZaprRewardedVideoPlugin rewarded = new ZaprRewardedVideoPlugin();
        say("zapr rewarded video: loadVideoAd(no ad unit id), then a new one: loadVideoAd(rewarded-1) twice, showVideoAd()");
        rewarded.loadVideoAd(game, null, "ZaprAds");
        rewarded = new ZaprRewardedVideoPlugin();
        rewarded.loadVideoAd(game, "rewarded-1", "ZaprAds");
        rewarded.loadVideoAd(game, "rewarded-1", "ZaprAds");
        rewarded.showVideoAd();
        tapAndCloseAd.run();
        rewarded.destroyVideoAd();

        say("dorvero SDK: loads the partner AppLovinRewardedVideo with a reward of 25");
        WalletElement wallet = new WalletElement();
        RewardVideo rewardVideo = new RewardVideo(amount -> say("reward delegate: onRewardVideoCompleted(" + amount + ")"), wallet);
        AppLovinRewardedVideo partner = new AppLovinRewardedVideo();
        partner.loadAd(game, new VmaxCustomAdListener() {
            public void onAdLoaded() { say("partner listener: onAdLoaded()"); }
            public void onAdFailed(int errorCode) { say("partner listener: onAdFailed(" + errorCode + ")"); }
            public void onAdShown() { say("partner listener: onAdShown()"); }
            public void onAdClicked() { say("partner listener: onAdClicked()"); }
            public void onAdDismissed() { say("partner listener: onAdDismissed()"); }
            public void onVideoView(boolean completed, int percent, int extra) { say("partner listener: onVideoView(" + completed + ", " + percent + ")"); }
        }, java.util.Map.of("rewardVideoAd", rewardVideo, "rewardAmount", 25L), null);
        say("showAd(); the video plays to its end");
        partner.showAd();
        org.robolectric.Shadows.shadowOf(main).idleFor(java.time.Duration.ofMillis(AppLovinIncentivizedInterstitial.VIDEO_MILLIS));
        tapAndCloseAd.run();
        partner.onInvalidate();
        say("wallet credited: " + wallet.getVirtualCurrency() + "; VmaxAdView.isVideoComplete = " + VmaxAdView.isVideoComplete);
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
        greedyGameScreens(game, server);
        say("ad server received: " + server.getReceived().size() + " requests, signals: " + server.count("/signals/"));
        server.stop();
    }

    /** The ad SDK's screens: the float unit over the game, a tap on it opens its engagement window, which the player closes. */
    private void greedyGameScreens(Activity game, adserver.AdServer server) throws Exception {
        android.os.Looper main = android.os.Looper.getMainLooper();
        org.robolectric.shadows.ShadowApplication app = org.robolectric.Shadows.shadowOf(game.getApplication());
        while (app.getNextStartedActivity() != null) { }
        com.greedygame.android.agent.GreedyGameAgent.showFloat(game, "float-1");
        org.robolectric.Shadows.shadowOf(main).idleFor(java.time.Duration.ofMillis(600));
        android.view.ViewGroup content = game.findViewById(android.R.id.content);
        android.view.ViewGroup wrapper = (android.view.ViewGroup) content.getChildAt(content.getChildCount() - 1);
        android.view.View unit = ((android.view.ViewGroup) wrapper.getChildAt(0)).getChildAt(0);
        android.widget.FrameLayout.LayoutParams place = (android.widget.FrameLayout.LayoutParams) wrapper.getLayoutParams();
        say("showFloat(float-1) -> " + unit.getClass().getSimpleName() + " over the game, " + place.width + "x" + place.height
                + " px at left " + place.leftMargin + ", top " + place.topMargin);
        say("the player taps the float unit");
        unit.performClick();
        android.content.Intent started = app.getNextStartedActivity();
        com.greedygame.android.core.campaign.uii.web.GGWebActivity window = Robolectric.buildActivity(
                com.greedygame.android.core.campaign.uii.web.GGWebActivity.class, started).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) window.mContainer.getChildAt(0);
        say("engagement window " + window.getClass().getSimpleName() + " opened with the page loaded ahead: "
                + org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
        window.findViewById(com.greedygame.android.R.id.close).performClick();
        say("the player taps its close button -> finishing: " + window.isFinishing());
        com.greedygame.android.agent.GreedyGameAgent.removeFloat("float-1");
        say("removeFloat(float-1) -> still over the game: " + (wrapper.getParent() != null));
        com.greedygame.android.agent.GreedyGameAgent.showUII("unknown");
        say("showUII(unknown) -> opens " + app.getNextStartedActivity());
        for (int i = 0; i < 100 && server.count("\"status\":\"uii_close\"") == 0; i++) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(main).idle();
        }
        say("signals sent: unit_click " + server.count("\"status\":\"unit_click\"") + ", uii_open " + server.count("\"status\":\"uii_open\"")
                + ", uii_close " + server.count("\"status\":\"uii_close\""));
    }
}
