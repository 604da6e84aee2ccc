/*
 * Drives the game's native plugins end to end inside Robolectric from one test method, calling
 * each entry point the way the engine's scripts would and printing every call and result through
 * say. play builds the launcher activity once and hands it to each section in a fixed order.
 * Sections that make HTTP requests start a local server (PushServer, AdServer, TellalinServer),
 * point the SDK at it through a preference, a system property or config JSON, and stop it at the
 * end. SDK answers arrive on other threads and post callbacks to the main looper, so sections
 * alternate short sleeps with idling that looper for a bounded number of rounds. tellalin leaves
 * its server in the tellalinServer field and its SDK initialized for tellalinAds, which must
 * therefore run after it.
 */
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

    /**
     * Every section reports through this; the "[Game] " prefix lets the example's own lines be
     * told apart from anything else printed to standard output.
     */
    static void say(String line) {
        System.out.println("[Game] " + line);
    }

    /**
     * The only test method, so all sections share one Robolectric environment and run in the
     * listed order; an exception in any section ends the run and the sections after it never
     * execute.
     */
    @Test
    public void play() throws Exception {
        // setup() takes the activity through create, start and resume, so the engine's own startup
        // code has run before any plugin is called.
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Prints true only if UnityPlayer.currentActivity holds this exact instance, which the
        // plugins below are handed explicitly anyway.
        say("launcher started: " + (UnityPlayer.currentActivity == game));
        sqlite(game);
        // The permission screen builds its own activity, so it takes no argument.
        permissionScreen();
        obbDownload(game);
        pushOpened(game);
        ads(game);
        purchases(game);
        greedyGame(game);
        greedyGameMediation(game);
        greedyGameCrashAndBroadcasts(game);
        tellalin(game);
        tellalinAds(game);
        tellalinNetworks(game);
    }

    private void sqlite(Activity game) {
        // Opens or creates the database file "game.db" in the game's context; each run of the
        // Robolectric environment starts from a fresh application directory.
        DatabaseHelper db = new DatabaseHelper(game, "game.db");
        say("execSQLStatement(CREATE TABLE) -> " + db.execSQLStatement("CREATE TABLE scores (name TEXT, score INTEGER)", true));
        say("execSQLStatement(INSERT) -> " + db.execSQLStatement("INSERT INTO scores VALUES ('ann', 120), ('bob', 95)", true));
        // With the two rows inserted above and DESC ordering, ann (120) sorts before bob (95), so
        // the row printed is the one for ann.
        say("getRow(SELECT) -> " + db.getRow("SELECT * FROM scores ORDER BY score DESC"));
        // The table nowhere is never created, so this line prints what execSQLStatement returns
        // for a statement that fails.
        say("execSQLStatement(bad SQL) -> " + db.execSQLStatement("INSERT INTO nowhere VALUES (1)", true));
    }

    private void obbDownload(Activity game) {
        say("OBBHelper.isOBBDownloadRequired -> " + com.veldatro.plugins.obbdownloader.OBBHelper.isOBBDownloadRequired(game));
        // With false passed, a consent dialog appears first; the next line takes it as the most
        // recently shown dialog.
        com.veldatro.plugins.obbdownloader.OBBHelper.startOBBDownload(game, false);
        android.app.Dialog consent = ShadowDialog.getLatestDialog();
        say("startOBBDownload(false) -> consent dialog shown: " + consent.isShowing() + "; the player taps Start");
        // The Start tap makes the plugin start the download activity, which Robolectric records
        // instead of launching.
        consent.findViewById(com.veldatro.plugins.util.R.id.startButton).performClick();
        // Pops the recorded intent from the game activity's shadow; the download screen is then
        // built from it so it receives the same extras the plugin put there.
        android.content.Intent started = org.robolectric.Shadows.shadowOf(game).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(com.veldatro.plugins.obbdownloader.OBBDownloaderActivity.class, started).setup().get();
        // Reads the texts of the status line and both buttons to show the initial state of the
        // download screen.
        say("download screen: " + ((android.widget.TextView) screen.findViewById(com.veldatro.plugins.util.R.id.statusText)).getText()
                + " [" + ((Button) screen.findViewById(com.veldatro.plugins.util.R.id.retryButton)).getText() + "] ["
                + ((Button) screen.findViewById(com.veldatro.plugins.util.R.id.exitButton)).getText() + "]");
    }

    private void pushOpened(Activity game) {
        try {
            // The plugin's push URL fixes where acknowledgements go; the server is opened on that
            // URL's port so those requests reach it.
            String url = com.veldatro.plugins.pushnotification.RGPushNotification.getPushNotificationURL(game);
            pushserver.PushServer server = new pushserver.PushServer(android.net.Uri.parse(url).getPort());
            String message = "{\"pnid\":5}";
            // Simulates the player opening a notification whose payload carries pnid 5 under the
            // "message" extra.
            com.veldatro.plugins.pushnotification.NotificationOpenedManager.onOpen(game, new android.content.Intent().putExtra("message", message));
            // The opened activity is read from the application's shadow rather than the
            // activity's, since onOpen receives only a context.
            say("NotificationOpenedManager.onOpen(" + message + ") -> opened " + org.robolectric.Shadows.shadowOf(game.getApplication()).getNextStartedActivity());
            // Up to 60 rounds of 50 ms (about 3 s), ending early once any acknowledgement arrives;
            // idling lets main-thread callbacks that send it run.
            for (int i = 0; i < 60 && server.acknowledgements.isEmpty(); i++) {
                Thread.sleep(50);
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            say("push server at " + url + " got acknowledgements " + server.acknowledgements);
            server.stop();
        } catch (Exception e) {
            // Wraps the checked exceptions from the server and the sleeps so play fails with the
            // original cause.
            throw new RuntimeException(e);
        }
    }

    private void purchases(Activity game) {
        say("querySkuDetails(coins_100, remove_ads, vip_monthly, vip_yearly, unknown_pack)");
        // The JSON maps each product id to its type, inapp or subs; unknown_pack is included so
        // the reply shows how an id the store does not know is reported.
        IAPManagerForUnity.querySkuDetails(game,
                "{\"coins_100\":\"inapp\",\"remove_ads\":\"inapp\",\"vip_monthly\":\"subs\",\"vip_yearly\":\"subs\",\"unknown_pack\":\"inapp\"}");
        say("purchaseItem(coins_100)");
        IAPManagerForUnity.purchaseItem(game, "coins_100", "inapp");
        say("purchaseItem(unknown_pack)");
        // Attempts a purchase of the id the store does not know, for comparison with the coins_100
        // purchase just before.
        IAPManagerForUnity.purchaseItem(game, "unknown_pack", "inapp");
        say("upgradeOrDowngradeSubscription(vip_yearly from vip_monthly, IMMEDIATE_WITH_TIME_PRORATION)");
        // Arguments are the new subscription, the current one and the proration mode name, in that
        // order.
        IAPManagerForUnity.upgradeOrDowngradeSubscription(game, "vip_yearly", "vip_monthly", "IMMEDIATE_WITH_TIME_PRORATION");
        say("consumeProduct(coins_100, a token the store never gave)");
        // Consumes with a token the store never issued, to show the plugin's failure path for
        // consumption.
        IAPManagerForUnity.consumeProduct(game, "coins_100", "token-unknown");
        say("restoreAlreadyPurchasedItems()");
        IAPManagerForUnity.restoreAlreadyPurchasedItems(game);
        // Only these last two calls return a value to print; the earlier ones report through the
        // plugin's own callbacks.
        say("isItemAlreadyPurchased(remove_ads) -> " + IAPManagerForUnity.isItemAlreadyPurchased(game, "remove_ads", "inapp"));
        say("getAlreadyPurchasedItems(subs) -> " + IAPManagerForUnity.getAlreadyPurchasedItems(game, "subs"));
    }

    private void permissionScreen() {
        Activity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        say("TestActivity started; tapping its button");
        // The activity's only content is a button placed as the first child of the content view,
        // so it is found by position rather than id.
        Button button = (Button) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        button.performClick();
        // Activity.requestPermissions goes through startActivityForResult with the names in the
        // REQUEST_PERMISSIONS_NAMES extra, so the request shows up in the shadow's
        // started-for-result queue.
        android.content.Intent request = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Assumes at least one permission was requested; an empty array would throw here.
        say("permission requested: " + asked[0] + "; the player refuses it");
        android.content.Intent answer = new android.content.Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { -1 });
        // receiveResult reuses the recorded request code, so the framework routes the answer to
        // the activity's permission-result callback, as a real refusal would.
        org.robolectric.Shadows.shadowOf(screen).receiveResult(request, Activity.RESULT_OK, answer);
        // The refusal makes the screen show an AlertDialog; its title, message and both button
        // labels are printed.
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        say("dialog shown: " + org.robolectric.Shadows.shadowOf(shown).getTitle() + " / " + org.robolectric.Shadows.shadowOf(shown).getMessage()
                + " [" + shown.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] [" + shown.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
    }

    private void ads(Activity game) {
        android.os.Looper main = android.os.Looper.getMainLooper();
        // Acts on whatever dialog was shown last, so it must run right after a show call that
        // opened an ad dialog; the final idle delivers the click and dismiss callbacks.
        Runnable tapAndCloseAd = () -> {
            android.app.Dialog ad = ShadowDialog.getLatestDialog();
            say("the player taps the ad, then closes it");
            ((android.view.ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
            ad.dismiss();
            org.robolectric.Shadows.shadowOf(main).idle();
        };
        ZaprInterstitialPlugin interstitial = new ZaprInterstitialPlugin();
        say("zapr interstitial: loadInterstitialAd(no ad unit id) twice");
        // An empty ad unit id, loaded twice on one instance, shows how a missing id is reported
        // and whether a repeat is treated differently.
        interstitial.loadInterstitialAd(game, "", "ZaprAds");
        interstitial.loadInterstitialAd(game, "", "ZaprAds");
        // A fresh instance, so no state from the failed loads carries over to the real unit.
        interstitial = new ZaprInterstitialPlugin();
        // The colour is set before loading so the ad dialog is created with it; the string is
        // passed as given.
        interstitial.setBackgroundColor("#DD203040");
        say("zapr interstitial: loadInterstitialAd(interstitial-1) twice, showInterstitialAd()");
        interstitial.loadInterstitialAd(game, "interstitial-1", "ZaprAds");
        // A second load of the same unit on the same instance, before showing, to print how a
        // repeated load is reported.
        interstitial.loadInterstitialAd(game, "interstitial-1", "ZaprAds");
        interstitial.showInterstitialAd();
        tapAndCloseAd.run();
        interstitial.destroyInterstitialAd();
        ZaprVideoPlugin video = new ZaprVideoPlugin();
        // With pre-caching off, the first showVideoAd comes before anything is cached; only the
        // show after cacheVideoAd is expected to open the dialog that tapAndCloseAd then handles.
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
        // A null ad unit id on the first instance; a new instance then loads the real unit so the
        // failure does not affect it.
        rewarded.loadVideoAd(game, null, "ZaprAds");
        rewarded = new ZaprRewardedVideoPlugin();
        rewarded.loadVideoAd(game, "rewarded-1", "ZaprAds");
        rewarded.loadVideoAd(game, "rewarded-1", "ZaprAds");
        rewarded.showVideoAd();
        tapAndCloseAd.run();
        rewarded.destroyVideoAd();

        say("dorvero SDK: loads the partner AppLovinRewardedVideo with a reward of 25");
        WalletElement wallet = new WalletElement();
        // The lambda is the reward delegate and receives the credited amount; the same
        // WalletElement is read at the end to see what was credited.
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
        // Delivers the load callbacks before showAd, so showing follows a completed load.
        org.robolectric.Shadows.shadowOf(main).idle();
        say("showAd(); the video plays to its end");
        partner.showAd();
        // Advances the main looper's clock by exactly one video's length, so scheduled playback
        // reaches its end and the completion and reward callbacks fire.
        org.robolectric.Shadows.shadowOf(main).idleFor(java.time.Duration.ofMillis(AppLovinIncentivizedInterstitial.VIDEO_MILLIS));
        tapAndCloseAd.run();
        // Releases the partner after the ad is closed; the wallet and the static completion flag
        // are read only afterwards.
        partner.onInvalidate();
        say("wallet credited: " + wallet.getVirtualCurrency() + "; VmaxAdView.isVideoComplete = " + VmaxAdView.isVideoComplete);
    }

    /** The in-game ad SDK against the ad server stand-in: init, the listener's calls, a unit's cached file, a refresh. */
    private void greedyGame(Activity game) throws Exception {
        adserver.AdServer server = new adserver.AdServer();
        // The api_path preference is written before init so the SDK takes the local server as its
        // API base.
        new com.greedygame.android.commons.SharedPrefHelper(game, "GreedyGamePrefsFile").add("api_path", server.getApiBase());
        // Records callback names in arrival order; the wait loop below tests this list.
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
        // Up to 300 rounds of 20 ms (about 6 s), ending on available or unavailable; an onError
        // alone does not end it, so such a run waits the full time.
        for (int i = 0; i < 300 && !calls.contains("available") && !calls.contains("unavailable"); i++) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        say("isCampaignAvailable() -> " + com.greedygame.android.agent.GreedyGameAgent.isCampaignAvailable());
        say("getSDKVersion() -> " + com.greedygame.android.agent.GreedyGameAgent.getSDKVersion());
        // The local file the SDK cached for the unit; the copy below throws if no file exists at
        // that path, so an unavailable campaign ends play here.
        String path = com.greedygame.android.agent.GreedyGameAgent.getPath("native-1");
        say("getPath(native-1) -> " + path);
        java.nio.file.Path copy = java.nio.file.Paths.get("target", "greedygame-native-1.png").toAbsolutePath();
        java.nio.file.Files.copy(java.nio.file.Paths.get(path), copy, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        say("the cached file (" + new java.io.File(path).length() + " bytes) is copied to " + copy + " to look at");
        // Quoted so an empty result for an unknown unit is visible in the output.
        say("getPath(unknown) -> \"" + com.greedygame.android.agent.GreedyGameAgent.getPath("unknown") + "\"");
        // Called right after init; the count of "/init?" requests 300 ms later shows whether the
        // refresh sent another init.
        com.greedygame.android.agent.GreedyGameAgent.startEventRefresh();
        Thread.sleep(300);
        say("startEventRefresh() right away: init requests the server got -> " + server.count("/init?"));
        // The screens run against the same server so their signals are counted in the totals
        // printed next.
        greedyGameScreens(game, server);
        say("ad server received: " + server.getReceived().size() + " requests, signals: " + server.count("/signals/"));
        // The listener is removed before the server stops.
        com.greedygame.android.agent.GreedyGameAgent.removeCampaignStateListener(listener);
        server.stop();
    }

    /** A campaign of each mediation partner, on an SDK set up with the three SDK partners enabled, to the partner's screen. */
    private void greedyGameMediation(Activity game) throws Exception {
        adserver.AdServer server = new adserver.AdServer();
        // Points the partner ad service at the local server so the partners' ad requests are
        // answered locally.
        adserver.PartnerAdService.setUrl(server.getPartnerUrl());
        new com.greedygame.android.commons.SharedPrefHelper(game, "GreedyGamePrefsFile").add("api_path", server.getApiBase());
        android.content.pm.PackageInfo playServices = new android.content.pm.PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Registers a package named com.google.android.gms with the shadow package manager for the
        // loop below; it is removed at the end so later sections do not see it.
        org.robolectric.Shadows.shadowOf(game.getPackageManager()).installPackage(playServices);
        final java.util.List<String> calls = new java.util.ArrayList<>();
        com.greedygame.android.core.campaign.CampaignStateListener listener = new com.greedygame.android.core.campaign.CampaignStateListener() {
            public void onFound() { say("ad listener: onFound"); }
            public void onAvailable(String campaignId) { say("ad listener: onAvailable(" + campaignId + ")"); calls.add("available"); }
            public void onUnavailable() { say("ad listener: onUnavailable"); calls.add("unavailable"); }
            public void onError(String error) { say("ad listener: onError(" + error + ")"); calls.add("error"); }
        };
        // Each row is partner name, integration kind and the ad the partner service returns;
        // "none" makes the service return no ad, which is why fan appears a second time.
        for (String[] partner : new String[][]{{"gg", "s2s", "s2s-1"}, {"admob", "sdk", "admob-install"}, {"fan", "sdk", "fan-1"}, {"mopub", "sdk", "mopub-1"}, {"fan", "sdk", "none"}}) {
            server.setPartner(partner[0], partner[1], partner[2]);
            // Filling is turned off only for the "none" row.
            server.setPartnerFilling(!partner[2].equals("none"));
            com.greedygame.android.agent.AdOptions options = new com.greedygame.android.agent.AdOptions(java.util.Arrays.asList("native-1"), "unity", "2019.4");
            // The chained assignment turns on all three SDK partners.
            options.isAdmobEnabled = options.isFacebookEnabled = options.isMopubEnabled = true;
            // A new SDK instance per row, so each campaign is fetched by a fresh init rather than
            // one left from the previous row.
            com.greedygame.android.agent.GreedyGameImpl sdk = new com.greedygame.android.agent.GreedyGameImpl(game, options);
            calls.clear();
            // The listener is set before init so no early callback is lost; calls was cleared just
            // before.
            sdk.setCampaignStateListener(listener);
            say("init(native-1) with AdMob, Facebook and MoPub enabled; the campaign names partner " + partner[0] + ":" + partner[1]
                    + (partner[2].equals("none") ? ", whose ad service has no ad" : ""));
            sdk.init();
            // Unlike greedyGame, any callback, onError included, ends the wait; onFound is not
            // recorded, so it does not.
            for (int i = 0; i < 300 && calls.isEmpty(); i++) {
                Thread.sleep(20);
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            String path = sdk.getPath("native-1");
            say("getPath(native-1) -> \"" + path + "\"" + (calls.contains("available") ? " (the unit drawn from the campaign's template with the ad)" : ""));
            // The screen and tracker steps only make sense with a campaign available, so other
            // rows stop after printing the path.
            if (!calls.contains("available")) continue;
            sdk.showUII("native-1");
            android.content.Intent started = org.robolectric.Shadows.shadowOf(game.getApplication()).getNextStartedActivity();
            // The partner's activity class is taken from the started intent's component, so
            // whichever screen the partner uses is built; asSubclass throws if that class is not
            // an Activity.
            Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            java.util.List<String> texts = new java.util.ArrayList<>();
            // Walks the view tree breadth-first from the content view, collecting the text of
            // every TextView; buttons extend TextView, so their labels are included.
            java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>(java.util.Collections.singleton(screen.findViewById(android.R.id.content)));
            while (!views.isEmpty()) {
                android.view.View view = views.poll();
                if (view instanceof android.widget.TextView) texts.add(((android.widget.TextView) view).getText().toString());
                for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) views.add(((android.view.ViewGroup) view).getChildAt(i));
            }
            say("showUII(native-1) -> " + screen.getClass().getSimpleName() + " shows " + texts);
            // Gives the tracker requests fired on showing 300 ms to reach the server, then runs
            // any main-thread callbacks.
            Thread.sleep(300);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            // Keeps this partner's tracker requests and prints only the part after the line's last
            // slash; a line "GET /tracker/fan/x" yields "x".
            say("partner trackers fired: " + server.getReceived().stream().filter(line -> line.startsWith("GET /tracker/" + partner[0] + "/"))
                    .map(line -> line.substring(line.lastIndexOf('/') + 1)).collect(java.util.stream.Collectors.toList()));
        }
        server.stop();
        org.robolectric.Shadows.shadowOf(game.getPackageManager()).removePackage(playServices.packageName);
    }

    /** The Tellalin SDK through its command bridge, against a local stand-in of the Tellalin server. */
    private void tellalin(Activity game) {
        try {
            // The server is started on the next line, and its start() result becomes serverUrl in
            // the config, so the SDK talks only to it.
            com.tellalin.server.TellalinServer server = new com.tellalin.server.TellalinServer("app-7", "key-7", "shop");
            String config = "{\"appId\":\"app-7\",\"securityKey\":\"key-7\",\"thirdPartyUserId\":\"player-1\",\"serverUrl\":\"" + server.start() + "\"}";
            String levelEnd = "{\"screenName\":\"level_end\",\"isRewarded\":true}", shop = "{\"screenName\":\"shop\",\"isRewarded\":true}";
            // Debug mode is set before initTellalin so initialization is logged too.
            tellalinCall(game, "setDebug", "true");
            tellalinCall(game, "initTellalin", config);
            tellalinCall(game, "cacheAd", levelEnd);
            tellalinCall(game, "checkAdAvailability", levelEnd);
            // An AdConfig matching levelEnd, so the adapter can report the rewarded amount for the
            // ad just cached.
            com.app.pokktsdk.AdConfig ready = new com.app.pokktsdk.AdConfig();
            ready.setScreenName("level_end");
            ready.setRewarded(true);
            say("TellalinManagerAdapter.getRewardedAdVc(level_end) -> " + com.tellalin.plugin.common.TellalinManagerAdapter.getRewardedAdVc(ready));
            tellalinCall(game, "showAd", levelEnd);
            // A screen that is not configured, to show how a failed cache is reported.
            tellalinCall(game, "cacheAd", "{\"screenName\":\"nowhere\",\"isRewarded\":true}");
            tellalinCall(game, "cacheAd", shop);
            tellalinCall(game, "showAd", shop);
            // showAd(shop) starts InterstitialActivity from the game activity; it is built from
            // that recorded intent so it gets the campaign extras.
            Activity interstitial = Robolectric.buildActivity(com.app.pokktsdk.InterstitialActivity.class,
                    org.robolectric.Shadows.shadowOf(game).getNextStartedActivity()).setup().get();
            say("InterstitialActivity shows the campaign's HTML; the player taps its claim button");
            // The content's first child is the WebView; the object the activity registered with it
            // under the name "Android" is the bridge the page's script calls.
            Object page = org.robolectric.Shadows.shadowOf((android.webkit.WebView) ((android.view.ViewGroup) interstitial.findViewById(android.R.id.content)).getChildAt(0)).getJavascriptInterface("Android");
            // Calls the bridge's gratifyInterstitial method directly, as the page's claim button
            // would; setAccessible allows the call even if the bridge class is not public.
            java.lang.reflect.Method claim = page.getClass().getDeclaredMethod("gratifyInterstitial");
            claim.setAccessible(true);
            claim.invoke(page);
            tellalinWait();
            tellalinCall(game, "checkOfferWallCampaign", config);
            tellalinCall(game, "getCoins", config);
            // getCoins starts the offer wall from the game activity; it is built from that
            // recorded intent.
            Activity offerwall = Robolectric.buildActivity(com.app.pokktsdk.ShowOfferwallActivity.class,
                    org.robolectric.Shadows.shadowOf(game).getNextStartedActivity()).setup().get();
            String offer = org.robolectric.Shadows.shadowOf((android.webkit.WebView) ((android.view.ViewGroup) offerwall.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
            say("offerwall opened at " + offer + "; the player completes its first offer and goes back");
            // Rewrites the offer wall URL into the server's completion endpoint for offer 0, so
            // ".../offerwall?x=1" becomes ".../offerwall/complete?x=1&offer=0"; opening it records
            // the completion as if the page had done it.
            new java.net.URL(offer.replace("offerwall?", "offerwall/complete?") + "&offer=0").openStream().close();
            // Leaving the offer wall lets the SDK finish its session before pending coins are
            // queried.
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
            // The server is not stopped here: tellalinAds keeps using it and stops it.
            tellalinServer = server;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The Tellalin mediation through each network in turn: the server lists it alone; the game caches and shows an ad. */
    private void tellalinNetworks(Activity game) throws Exception {
        com.tellalin.server.TellalinServer server = new com.tellalin.server.TellalinServer("app-7", "key-7");
        String config = "{\"appId\":\"app-7\",\"securityKey\":\"key-7\",\"thirdPartyUserId\":\"player-1\",\"serverUrl\":\"" + server.start() + "\"}";
        String rewarded = "{\"screenName\":\"level_end\",\"isRewarded\":true}", interstitial = "{\"screenName\":\"level_start\",\"isRewarded\":false}";
        // A screen mapping fragment spliced into the network configs that need a per-screen
        // network id; its values are passed as given.
        String screens = "\"screens_mapping_data\":{\"level_end\":{\"network_screen\":\"rewardedVideoZone\"},\"level_start\":{\"network_screen\":\"1431974\",\"non_incent\":1}}";
        // Each row is the network's class simple name, the ad config to cache and show, and the
        // network's own JSON config.
        String[][] networks = {
            { "AdColonyNetwork", rewarded, "{\"appId\":\"app-ac\",\"clientOptions\":\"version:1.0\",\"allZoneIds\":\"rewardedVideoZone\"," + screens + "}" },
            { "AdMobNetwork", interstitial, "{\"TestDeviceId\":\"test-device\"}" },
            { "AppLovinNetwork", rewarded, "{\"amount\":\"5\"}" },
            { "ChartboostNetwork", rewarded, "{\"appId\":\"cb-app\",\"appSignature\":\"cb-signature\",\"vc\":\"4\"}" },
            { "FacebookNetwork", interstitial, "{}" },
            { "FyberNetwork", rewarded, "{\"appKey\":\"fy-app\",\"security_token\":\"fy-token\",\"amount\":\"3\"}" },
            { "InMobiNetwork", interstitial, "{\"AccountId\":\"inmobi-account\"," + screens + "}" },
            { "MoPubNetwork", rewarded, "{}" },
            { "SupersonicNetwork", rewarded, "{\"appKey\":\"ss-app\",\"rewardAmount\":\"6\"}" },
            { "TapJoyNetwork", rewarded, "{\"sdkKey\":\"tj-key\",\"rewardAmount\":\"7\"}" },
            { "Unity3DAdNetwork", rewarded, "{\"gameId\":\"1003\",\"rewardAmount\":\"5\"," + screens + "}" } };
        com.app.pokktsdk.util.PokktStorage.getStore(game).setAccessKey("");
        for (String[] network : networks) {
            // The server lists only this network, with its class in com.tellalin.thirdparty, so
            // the mediation can only pick it.
            server.setNetworks(com.tellalin.server.TellalinServer.network(network[0], "com.tellalin.thirdparty." + network[0], new org.json.JSONObject(network[2])));
            // Resetting the flag makes the next initTellalin run a full initialization, fetching
            // the network list just set.
            com.app.pokktsdk.TellalinState.setTellalinInitialized(false);
            say("a new session; the Tellalin server lists " + network[0] + " with " + network[2]);
            tellalinCall(game, "initTellalin", config);
            tellalinCall(game, "cacheAd", network[1]);
            tellalinCall(game, "showAd", network[1]);
            // The AppLovin ad plays in a dialog: advancing the clock by one video length ends
            // playback, and dismissing the latest dialog closes it.
            if (network[0].equals("AppLovinNetwork")) {
                say("the video plays to its end; the player closes it");
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(AppLovinIncentivizedInterstitial.VIDEO_MILLIS));
                ShadowDialog.getLatestDialog().dismiss();
            } else if (network[0].equals("FyberNetwork")) {
                // FyberActivity is built from the intent showAd recorded, and it in turn starts
                // the ad activity for a result.
                Activity screen = Robolectric.buildActivity(com.tellalin.thirdparty.FyberActivity.class, org.robolectric.Shadows.shadowOf(game).getNextStartedActivity()).setup().get();
                org.robolectric.shadows.ShadowActivity.IntentForResult played = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivityForResult();
                // The ad activity is built from the recorded request, then given time for its own
                // work before its result is read.
                Activity ad = Robolectric.buildActivity(com.fyber.ads.AdActivity.class, played.intent).setup().get();
                tellalinWait();
                say("FyberActivity gets Fyber's result: " + org.robolectric.Shadows.shadowOf(ad).getResultIntent().getStringExtra("ENGAGEMENT_STATUS"));
                // Feeds the ad activity's result code and intent back to FyberActivity under the
                // original request, completing the round trip the platform would make.
                org.robolectric.Shadows.shadowOf(screen).receiveResult(played.intent, org.robolectric.Shadows.shadowOf(ad).getResultCode(), org.robolectric.Shadows.shadowOf(ad).getResultIntent());
            }
            // Runs before the next network's session, so this network's callbacks and requests
            // finish first.
            tellalinWait();
        }
        server.stop();
    }

    /** The Tellalin server of tellalin(), still serving: the TellalinAds bridge plays against it too. */
    private com.tellalin.server.TellalinServer tellalinServer;

    /**
     * The TellalinAds bridge as Unity calls it, over the same SDK: started by the command bridge above, so
     * setTellalinConfig only updates its config (a game that starts here names the server in the preference
     * TellalinAds.SERVER_URL_PREFERENCE).
     */
    private void tellalinAds(Activity game) {
        tellalinAdsCall("Debugging_shouldDebug", "true");
        tellalinAdsCall("setThirdPartyUserId", "player-1");
        tellalinAdsCall("setUserDetails", "{\"name\":\"ann\",\"age\":\"30\",\"mobileNo\":\"5550100\"}");
        tellalinAdsCall("setDataAccessConsent", "{\"GDPRApplicable\":true,\"GDPRConsentAvailable\":true}");
        tellalinAdsCall("setCallbackExtraParams", "{\"level\":\"3\"}");
        tellalinAdsCall("setAdPlayerViewConfig", "{\"backButtonDisabled\":false,\"isAudioEnabled\":true}");
        tellalinAdsCall("setTellalinConfig", "{\"appId\":\"app-7\",\"securityKey\":\"key-7\"}");
        // A value that is not JSON, to show how the bridge reports a malformed setUserDetails.
        tellalinAdsCall("setUserDetails", "not json");
        say("getSDKVersionOnNative() -> " + com.tellalin.plugin.TellalinNativeExtension.getSDKVersionOnNative());
        // Checked before and after cacheAd so the printed pair shows the cache state change.
        say("isAdCachedOnNative(level_end) -> " + com.tellalin.plugin.TellalinNativeExtension.isAdCachedOnNative("level_end"));
        tellalinAdsCall("cacheAd", "level_end");
        say("isAdCachedOnNative(level_end) -> " + com.tellalin.plugin.TellalinNativeExtension.isAdCachedOnNative("level_end"));
        tellalinAdsCall("showAd", "level_end");
        // A screen the server does not serve, for the failed-cache path.
        tellalinAdsCall("cacheAd", "nowhere");
        tellalinAdsCall("Banner_loadBanner", "{\"screenId\":\"shop\",\"bannerPosition\":\"8\"}");
        android.view.ViewGroup content = (android.view.ViewGroup) game.findViewById(android.R.id.content);
        // The banner is taken as the last child of the game's content view, where it was added
        // after the existing children.
        android.view.View banner = content.getChildAt(content.getChildCount() - 1);
        say("the banner shows at the bottom centre; the player taps it twice");
        banner.performClick();
        // Two taps, to show how a repeated click on the same banner is tracked.
        banner.performClick();
        tellalinWait();
        // Loads the banner with explicit width, height and position in place of a named position.
        tellalinAdsCall("Banner_loadBannerWithRect", "{\"screenId\":\"shop\",\"width\":\"600\",\"height\":\"200\",\"x\":\"10\",\"y\":\"20\"}");
        tellalinAdsCall("Banner_destroyBanner", "");
        tellalinAdsCall("InGameAd_fetchAssets", "shop");
        // An unknown screen, for the failed asset fetch.
        tellalinAdsCall("InGameAd_fetchAssets", "nowhere");
        tellalinAdsCall("InGameAd_updateIGAData", "{\"seen\":\"billboard\"}");
        tellalinAdsCall("InGameAd_trackFUClick", "{\"clickType\":1,\"assetType\":\"billboard\"}");
        say("setCustomIGAServiceProvider(the game's own provider)");
        // The game's own provider answers fetchAssets at once with fixed JSON and ignores updates
        // and clicks, so the next fetch shows its answer instead of the server's.
        com.tellalin.plugin.TellalinNativeExtension.setCustomIGAServiceProvider(new com.tellalin.igaservice.IGAServiceProvider() {
            @Override
            public void fetchAssets(String screenName, com.tellalin.TellalinAds.InGameAd.IGADelegate delegate) {
                delegate.igaAssetsReady(screenName, "{\"assets\":[{\"assetType\":\"poster\",\"source\":\"the game's own\"}]}");
            }

            @Override
            public void updateIGAData(String data) {
            }

            @Override
            public void trackFUClick(int clickType, String assetType) {
            }
        });
        tellalinAdsCall("InGameAd_fetchAssets", "shop");
        // Set back to null before the debugging calls that follow.
        com.tellalin.plugin.TellalinNativeExtension.setCustomIGAServiceProvider(null);
        tellalinAdsCall("Debugging_showLog", "hello from the game");
        tellalinAdsCall("Debugging_showToast", "hello player");
        tellalinAdsCall("Debugging_exportLog", "");
        tellalinAdsCall("Debugging_exportLogToCloud", "");
        // Assumes the server received at least one request and that the last is at least 60
        // characters long; otherwise get or substring throws.
        say("the Tellalin server received: " + tellalinServer.received.size() + " requests, the last: "
                + tellalinServer.received.get(tellalinServer.received.size() - 1).substring(0, 60) + "...");
        // Stops the server started in tellalin, ending its use across both sections.
        tellalinServer.stop();
    }

    /**
     * Unlike tellalinCall, no activity is passed: notifyNative takes only the operation name and
     * its value.
     */
    private void tellalinAdsCall(String operation, String value) {
        say("TellalinNativeExtension.notifyNative(" + operation + ", " + value + ")");
        com.tellalin.plugin.TellalinNativeExtension.notifyNative(operation, value);
        tellalinWait();
    }

    /**
     * Each command is logged, sent with the game activity as context, then given time for its
     * requests and callbacks to finish before the next.
     */
    private void tellalinCall(Activity game, String command, String param) {
        say("TellalinManagerAdapter.process(" + command + ", " + param + ")");
        com.tellalin.plugin.common.TellalinManagerAdapter.process(command, param, game);
        tellalinWait();
    }

    /** Lets the SDK's server requests answer and their callbacks run on the main thread. */
    static void tellalinWait() {
        // A fixed 40 rounds of idle then 20 ms (at least about 0.8 s), with no condition checked;
        // an interrupt ends the wait early.
        for (int i = 0; i < 40; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void greedyGameCrashAndBroadcasts(Activity game) throws Exception {
        adserver.AdServer adServer = new adserver.AdServer();
        Runnable idle = () -> org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // Set before the crash call so the reporter sends the report to the local server's crash
        // endpoint.
        System.setProperty("greedygame.crash_url", adServer.url("/v1.6/signals/sdk/crash"));
        new com.greedygame.android.core.reporting.crash.GGCrashReporter(game).crash(new IllegalStateException("level 3 failed to load"), false, "ExampleGame", null);
        // The reporter hands the report to a service; the started intent is popped from the
        // application's shadow.
        android.content.Intent service = org.robolectric.Shadows.shadowOf(game.getApplication()).getNextStartedService();
        say("GGCrashReporter.crash -> started " + service.getComponent().getShortClassName());
        // Runs the service's intent handling synchronously on this thread with the popped intent,
        // since Robolectric does not start services by itself.
        Robolectric.buildIntentService(com.greedygame.android.core.reporting.crash.CrashReporterService.class, service).create().handleIntent();
        // Waits for the first request to arrive, with idle passed so the main looper keeps running
        // meanwhile.
        adServer.await(1, idle);
        // This server is new, so its first received request is the crash report.
        adserver.AdServer.Received crash = adServer.received.get(0);
        StringBuilder headers = new StringBuilder();
        // The header values sent with the crash report, each by name, to show what identifies the
        // game and session.
        for (String name : new String[] {"ai5", "session_id", "sdkv", "sdkn", "game_id", "advid"}) {
            headers.append(' ').append(name).append('=').append(crash.headers.getFirst(name));
        }
        say("ad server received: " + crash.method + " " + crash.path + ", headers:" + headers + ", body keys: "
                + new org.json.JSONObject(crash.body).names());

        // Builds command broadcasts for the SDK's receiver: the cmd extra names the command, and
        // "to" is this app's package, which the answer is addressed back to.
        java.util.function.Function<String, android.content.Intent> command = cmd -> new android.content.Intent("com.greedygame.broadcast")
                .putExtra("cmd", cmd).putExtra("from", "com.example.debugtool").putExtra("to", game.getPackageName());
        // Order matters: set_api_base points the SDK at the local /v1.5 base, and get_api_base
        // then reads that value back.
        for (android.content.Intent broadcast : new android.content.Intent[] {
                command.apply("set_api_base").putExtra("value", adServer.url("/v1.5")), command.apply("get_api_base"),
                command.apply("set_debug").putExtra("value", "on"), command.apply("app_status"), command.apply("log") }) {
            game.sendBroadcast(broadcast);
            // Runs the receiver; its answer is then taken as the latest broadcast the
            // application's shadow recorded.
            idle.run();
            java.util.List<android.content.Intent> sent = org.robolectric.Shadows.shadowOf(game.getApplication()).getBroadcastIntents();
            android.content.Intent ack = sent.get(sent.size() - 1);
            StringBuilder extras = new StringBuilder();
            // The keys are sorted so the printed extras come out in a stable order.
            for (String key : new java.util.TreeSet<>(ack.getExtras().keySet())) {
                extras.append(' ').append(key).append('=').append(ack.getExtras().get(key));
            }
            say("broadcast cmd=" + broadcast.getStringExtra("cmd") + " -> answer to " + ack.getPackage() + ":" + extras);
        }

        // The referrer value arrives URL-encoded; the request body is decoded with UTF-8 before
        // printing.
        game.sendBroadcast(new android.content.Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dstore%26utm_medium%3Dbanner"));
        adServer.await(2, idle);
        say("INSTALL_REFERRER -> ad server received: " + adServer.received.get(1).method + " " + adServer.received.get(1).path + " "
                + java.net.URLDecoder.decode(adServer.received.get(1).body, "UTF-8"));

        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) game.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Kept so the online state can be restored after the offline test.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline to the connectivity broadcast that
        // follows.
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        game.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        idle.run();
        // A referrer sent while offline; the await result printed next shows whether it reached
        // the server then.
        game.sendBroadcast(new android.content.Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Doffline"));
        say("offline: CONNECTIVITY_CHANGE stops the queue; a referrer sent now reaches the ad server: " + adServer.await(3, idle));
        // Restores the saved network and broadcasts the change so the SDK sees the device online
        // again.
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(online);
        game.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        say("online again: CONNECTIVITY_CHANGE starts the queue; it reaches the ad server: " + adServer.await(3, idle));
        adServer.stop();
    }

    /** The ad SDK's screens: the float unit over the game, a tap on it opens its engagement window, which the player closes. */
    private void greedyGameScreens(Activity game, adserver.AdServer server) throws Exception {
        android.os.Looper main = android.os.Looper.getMainLooper();
        org.robolectric.shadows.ShadowApplication app = org.robolectric.Shadows.shadowOf(game.getApplication());
        // Drains the started-activity queue so the tap below is the only entry left to read.
        while (app.getNextStartedActivity() != null) { }
        com.greedygame.android.agent.GreedyGameAgent.showFloat(game, "float-1");
        // Advances the clock 600 ms so the float unit is added to the game's content view.
        org.robolectric.Shadows.shadowOf(main).idleFor(java.time.Duration.ofMillis(600));
        android.view.ViewGroup content = game.findViewById(android.R.id.content);
        // The float is added last, inside a wrapper whose first child holds the unit view as its
        // own first child.
        android.view.ViewGroup wrapper = (android.view.ViewGroup) content.getChildAt(content.getChildCount() - 1);
        android.view.View unit = ((android.view.ViewGroup) wrapper.getChildAt(0)).getChildAt(0);
        // The wrapper's FrameLayout params give the float's size and its place as margins from the
        // left and top.
        android.widget.FrameLayout.LayoutParams place = (android.widget.FrameLayout.LayoutParams) wrapper.getLayoutParams();
        say("showFloat(float-1) -> " + unit.getClass().getSimpleName() + " over the game, " + place.width + "x" + place.height
                + " px at left " + place.leftMargin + ", top " + place.topMargin);
        say("the player taps the float unit");
        // The tap starts the SDK's web activity, recorded rather than launched, and built next
        // from that intent.
        unit.performClick();
        android.content.Intent started = app.getNextStartedActivity();
        com.greedygame.android.core.campaign.uii.web.GGWebActivity window = Robolectric.buildActivity(
                com.greedygame.android.core.campaign.uii.web.GGWebActivity.class, started).setup().get();
        // mContainer holds the WebView as its first child; the last URL it loaded shows the page
        // was loaded before the window opened.
        android.webkit.WebView page = (android.webkit.WebView) window.mContainer.getChildAt(0);
        say("engagement window " + window.getClass().getSimpleName() + " opened with the page loaded ahead: "
                + org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
        window.findViewById(com.greedygame.android.R.id.close).performClick();
        say("the player taps its close button -> finishing: " + window.isFinishing());
        com.greedygame.android.agent.GreedyGameAgent.removeFloat("float-1");
        // After removeFloat the wrapper has no parent, so this prints false once removal has
        // happened.
        say("removeFloat(float-1) -> still over the game: " + (wrapper.getParent() != null));
        com.greedygame.android.agent.GreedyGameAgent.showUII("unknown");
        // An unknown unit; the printed value is null if nothing was started.
        say("showUII(unknown) -> opens " + app.getNextStartedActivity());
        // Up to 100 rounds of 20 ms until the server has a uii_close signal, sent after the close
        // tap, before the signals are counted.
        for (int i = 0; i < 100 && server.count("\"status\":\"uii_close\"") == 0; i++) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(main).idle();
        }
        say("signals sent: unit_click " + server.count("\"status\":\"unit_click\"") + ", uii_open " + server.count("\"status\":\"uii_open\"")
                + ", uii_close " + server.count("\"status\":\"uii_close\""));
    }
}
