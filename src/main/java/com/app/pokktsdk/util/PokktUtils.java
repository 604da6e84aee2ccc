/*
 * Static helpers for the SDK's init, registration and ad flow. Registration and the network list
 * are fetched through ServerTask requests on the serial queue, and init ends through
 * sendTellalinInitializedCallback. Networks from the server are registered in TellalinState, with
 * an adapter instance or null for the SDK's own campaigns. getAdCampaign takes a per-config cache
 * lock, then asks the first network through getAdFromNetwork. Results reach
 * TellalinCustomNetworkAdDelegate. showAdCampaign takes the play lock and shows through the
 * adapter or InterstitialActivity.
 */
package com.app.pokktsdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.InterstitialActivity;
import com.app.pokktsdk.ShowOfferwallActivity;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.delegates.DelegateFactory;
import com.app.pokktsdk.delegates.TellalinCustomNetworkAdDelegate;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.Store;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.tasks.ServerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's work behind TellalinManager: init steps, registration and the server's networks, the
 * mediation (networks tried in the server's caching order, the SDK's own campaigns for networks that
 * name no adapter) and showing the ad that is ready.
 */
public class PokktUtils {

    /**
     * The fallback is 30 seconds, in milliseconds, used when a network gives no positive timeout
     * of its own.
     */
    private static final long DEFAULT_CACHING_TIME_OUT = 30000L;
    /**
     * This is set only by initGooglePlayServices. Until that has run, fetchGoogleAdSetting does
     * nothing.
     */
    private static boolean googlePlayServicesFound;

    public static boolean hasValue(String value) {
        // Whitespace-only text counts as empty. For example, "  " gives false.
        return value != null && value.trim().length() > 0;
    }

    public static void callTellalinInitializedDelegate(Context context, boolean isInitialized) {
        // When no delegate is registered, the outcome is recorded but nobody is told.
        if (DelegateFactory.getAdDelegate() != null)
            DelegateFactory.getAdDelegate().onTellalinInitialised(isInitialized);
    }

    /** Ends an init with its outcome and tells the delegate. */
    public static void sendTellalinInitializedCallback(Context context, boolean isInitialized) {
        // The state is set before the delegate runs, so a delegate that queries it sees the new
        // outcome.
        TellalinState.setTellalinInitialized(isInitialized);
        callTellalinInitializedDelegate(context, isInitialized);
    }

    /** The manifest must ask for the permissions the SDK's requests need. */
    public static void checkPermissions(Context context) throws Exception {
        // requestedPermissions is null when the manifest asks for none. The check below treats
        // that as every permission missing.
        String[] asked = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        for (String permission : new String[] { Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE }) {
            // The first missing permission throws, with INTERNET checked before
            // ACCESS_NETWORK_STATE.
            if (asked == null || !Arrays.asList(asked).contains(permission))
                throw new PokktException("Permission missing in the manifest: " + permission);
        }
    }

    /** The manifest must declare the SDK's screens. */
    public static void checkResources(Context context) throws Exception {
        for (Class<?> screen : new Class<?>[] { InterstitialActivity.class, ShowOfferwallActivity.class }) {
            try {
                // Only the NameNotFoundException for an undeclared activity is turned into the
                // SDK's exception.
                context.getPackageManager().getActivityInfo(new ComponentName(context, screen), 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new PokktException("Activity missing in the manifest: " + screen.getName());
            }
        }
    }

    public static void initGooglePlayServices(Context context) {
        try {
            // The class is looked up by name, so the SDK runs without Play services on the
            // classpath. Throwable also catches linkage errors.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            googlePlayServicesFound = true;
        } catch (Throwable e) {
            Logger.d("Google Play services not found; no advertising id is sent");
        }
    }

    /** Stores the advertising id and its limit-tracking setting, where Google Play services are there. */
    public static void fetchGoogleAdSetting(final Context context) {
        if (!googlePlayServicesFound) return;
        // getAdvertisingIdInfo blocks and may not be called on the main thread, hence the separate
        // thread. The store is written whenever it finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                            .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                    PokktStorage.getStore(context).setAdId((String) info.getClass().getMethod("getId").invoke(info));
                    PokktStorage.getStore(context).setLimitedTracking((Boolean) info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info));
                } catch (Throwable e) {
                    Logger.printStackTrace("Could not fetch the Google ad setting", e);
                }
            }
        }).start();
    }

    /** Keeps the config's ids and user details for the SDK's requests. */
    public static void populateConfigOptionalParams(Context context, TellalinConfig tellalinConfig) {
        Store store = PokktStorage.getStore(context);
        store.setApplicationId(tellalinConfig.getApplicationId());
        store.setSecurityKey(tellalinConfig.getSecurityKey());
        // The third-party id is stored only when given, so an empty config keeps a stored one. The
        // other fields are overwritten even with null.
        if (hasValue(tellalinConfig.getThirdPartyUserId()))
            store.setThirdPartyUserId(tellalinConfig.getThirdPartyUserId());
        store.setMobileNumber(tellalinConfig.getMobileNo());
        store.setEmailAddress(tellalinConfig.getEmailAddress());
        store.setMaturityRating(tellalinConfig.getMaturityRating());
    }

    public static void cleanNotificationFolder(Context context, TellalinConfig tellalinConfig) {
        // listFiles gives null when the folder does not exist, which is skipped.
        File[] files = new File(context.getFilesDir(), "tellalin_notifications").listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }
    }

    public static void sendAnalyticsEvent(Context context, String event, Map<String, String> data) {
        // Events are only logged here; nothing is sent to a server.
        Logger.d("Analytics: " + event + (data == null ? "" : " " + data));
    }

    public static long getCachingTimeOut(Context context, Network network) {
        // The network gives seconds. For example, 45 becomes 45000 ms. A null network, 0 or a
        // negative value gives 30000.
        return network != null && network.getCachingTimeOut() > 0 ? network.getCachingTimeOut() * 1000L : DEFAULT_CACHING_TIME_OUT;
    }

    /** Registers the user with the server, keeps the access key, then goes on as for a known user. */
    public static void registerUser(final Context context, final TellalinConfig tellalinConfig) {
        new ServerTask<Void>(context, tellalinConfig, new TaskCallback() {
            @Override
            public void success(Context cxt, TellalinConfig config, String[] result) {
                // The access key is stored before fetchNetworks is queued, so that request's post
                // carries it.
                PokktStorage.getStore(context).setAccessKey(result[0]);
                fetchNetworks(context, config);
                SessionManager.sendSessionDataToServer(context, config);
            }

            @Override
            public void failure(Context cxt, TellalinConfig config, String[] result) {
                Logger.e("Registration failed: " + result[0]);
                // A failed registration ends init as failed, and the networks are never fetched.
                sendTellalinInitializedCallback(context, false);
            }
        }) {
            @Override
            protected String[] doInBackground(Void[] params) throws Exception {
                JSONObject user = new JSONObject().put("securityKey", tellalinConfig.getSecurityKey())
                        .put("thirdPartyUserId", tellalinConfig.getThirdPartyUserId()).put("name", tellalinConfig.getName())
                        .put("age", tellalinConfig.getAge()).put("sex", tellalinConfig.getSex())
                        .put("location", tellalinConfig.getLocation()).put("connection", AndroidDeviceInfo.getNetworkClass(context))
                        .put("latitude", AndroidDeviceInfo.latitude).put("longitude", AndroidDeviceInfo.longitude);
                // getString throws when the answer has no accessKey, which sends the task to
                // failure instead of success.
                return new String[] { post("register", user).getString("accessKey") };
            }
        }.execute();
    }

    /**
     * Takes the server's networks in caching order and makes the adapter each names by class (a network
     * that names none is served by the SDK's own campaigns); init ends with the outcome.
     */
    public static void fetchNetworks(final Context context, TellalinConfig tellalinConfig) {
        new ServerTask<Void>(context, tellalinConfig, new TaskCallback() {
            @Override
            public void success(Context cxt, TellalinConfig config, String[] result) {
                try {
                    // The list travels as JSON text, because task results are String[].
                    JSONArray list = new JSONArray(result[0]);
                    // Networks are added in the server's order. An entry that is not an object
                    // throws, which stops the loop and ends init as failed, though earlier entries
                    // were already added.
                    for (int i = 0; i < list.length(); i++) addNetwork(list.getJSONObject(i));
                    sendTellalinInitializedCallback(context, true);
                } catch (Exception e) {
                    Logger.printStackTrace("Invalid network list", e);
                    sendTellalinInitializedCallback(context, false);
                }
            }

            @Override
            public void failure(Context cxt, TellalinConfig config, String[] result) {
                Logger.e("Fetching networks failed: " + result[0]);
                sendTellalinInitializedCallback(context, false);
            }
        }) {
            @Override
            protected String[] doInBackground(Void[] params) throws Exception {
                // The body is empty apart from the common fields that post adds.
                return new String[] { post("networks", new JSONObject()).getJSONArray("networks").toString() };
            }
        }.execute();
    }

    private static void addNetwork(JSONObject json) {
        // Missing fields become "", except jsonData, which becomes "{}" so that it always parses
        // as an object.
        Network network = new Network(json.optString("name"), json.optString("className"), json.optString("integrationType"),
                json.optString("networkId"), json.optString("jsonData", "{}"));
        // A missing flag counts as 1 for both incent and non-incent.
        network.setIsIncent(json.optInt("isIncent", 1));
        network.setIsNonIncent(json.optInt("isNonIncent", 1));
        // A missing timeout is 0, which getCachingTimeOut replaces with the default.
        network.setCachingTimeOut(json.optLong("cachingTimeOut"));
        AdNetwork adapter = null;
        if (hasValue(network.getClassName())) {
            try {
                // The adapter needs a public no-argument constructor. If the class cannot be made,
                // the network is left out entirely instead of falling back to own campaigns.
                adapter = (AdNetwork) Class.forName(network.getClassName()).newInstance();
            } catch (Throwable e) {
                Logger.printStackTrace("Network " + network.getName() + " left out: no adapter " + network.getClassName(), e);
                return;
            }
        }
        // A null adapter marks the network for own campaigns, as getAdFromNetwork checks.
        TellalinState.addNetwork(network, adapter);
    }

    /**
     * Starts a pass over the networks for adConfig, unless one is under way. An ad already cached is
     * answered at once.
     */
    public static void getAdCampaign(Context context, AdConfig adConfig, boolean openAd, boolean sendAvailability) {
        // The lock is per adConfig, so a second request for the same screen during caching returns
        // with no answer.
        if (!TellalinState.acquireCacheTaskLock(adConfig)) {
            Logger.d("Caching already under way for " + adConfig.getScreenName());
            return;
        }
        if (TellalinState.isAdAvailable(adConfig)) {
            // A cached ad is reported with "0" as its caching time.
            TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, TellalinState.getCurrentNetwork(adConfig), TellalinState.getPoints(adConfig), "0", adConfig);
            return;
        }
        Iterator<Network> networks = TellalinState.getNetworkCachingIterator(true, adConfig);
        // Only the first network from the iterator is asked here.
        if (networks.hasNext())
            getAdFromNetwork(context, networks.next(), adConfig, openAd, sendAvailability);
        else
            TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "No network serves this ad", null, adConfig, openAd, sendAvailability);
    }

    /** Asks one network for an ad (or, with sendAvailability, whether it has one). */
    public static void getAdFromNetwork(Context context, Network network, AdConfig adConfig, boolean openAd, boolean sendAvailability) {
        // Adapters are looked up by network name. Null means the network was registered without
        // one.
        AdNetwork adapter = TellalinState.getNetworkFromMap(network.getName());
        try {
            if (adapter == null) {
                fetchOwnCampaign(context, network, adConfig, openAd, sendAvailability);
                return;
            }
            // The adapter is initialised before every request, not only once.
            adapter.initNetwork(context, TellalinState.getTellalinConfig(), network);
            if (sendAvailability)
                adapter.checkAdAvailable(adConfig);
            else
                adapter.fetchAd(network, adConfig);
        } catch (Exception e) {
            Logger.printStackTrace(network.getName() + " failed", e);
            TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, String.valueOf(e.getMessage()), network, adConfig, openAd, sendAvailability);
        }
    }

    /** The SDK's own campaign for the screen, from the server: an HTML interstitial. */
    private static void fetchOwnCampaign(final Context context, final Network network, final AdConfig adConfig, final boolean openAd, final boolean sendAvailability) {
        // The start time gives the whole seconds reported. For example, 2500 ms becomes "2"
        // through integer division.
        final long start = System.currentTimeMillis();
        new ServerTask<Void>(context, TellalinState.getTellalinConfig(), new TaskCallback() {
            @Override
            public void success(Context cxt, TellalinConfig config, String[] result) {
                try {
                    JSONObject json = new JSONObject(result[0]);
                    AdCampaign campaign = new AdCampaign();
                    campaign.setCampaignId(json.optString("campaignId"));
                    campaign.setOfferId(json.optString("offerId"));
                    // The creative is required, so a missing one throws and is reported as
                    // "Invalid campaign". The other fields fall back to "", 0 or "0".
                    campaign.setInterstitialCreative(json.getString("interstitialCreative"));
                    campaign.setVc(json.optString("vc", "0"));
                    campaign.setBackButtonDisableFlag(json.optInt("backButtonDisableFlag"));
                    campaign.setNetwork(network);
                    // The campaign is stored before the delegate is told, so a show triggered from
                    // the delegate finds it.
                    TellalinState.setAdCampaign(adConfig, campaign);
                    if (sendAvailability)
                        TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
                    else
                        TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, campaign.getVc(), "" + (System.currentTimeMillis() - start) / 1000, adConfig);
                } catch (Exception e) {
                    // This calls failure directly, on the main thread, with a fixed message in
                    // place of the parse error.
                    failure(cxt, config, new String[] { "Invalid campaign" });
                }
            }

            @Override
            public void failure(Context cxt, TellalinConfig config, String[] result) {
                TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, result[0], network, adConfig, openAd, sendAvailability);
            }
        }) {
            @Override
            protected String[] doInBackground(Void[] params) throws Exception {
                JSONObject request = new JSONObject().put("screenName", adConfig.getScreenName()).put("isRewarded", adConfig.isRewarded());
                return new String[] { post("campaign", request).toString() };
            }
        }.execute();
    }

    /**
     * Shows the ready ad: its network's, or the SDK's own interstitial. One ad shows at a time; with none
     * ready the ad is closed at once.
     */
    public static void showAdCampaign(Context context, AdConfig adConfig) {
        // Only one ad may show at a time. A second call while the lock is held only logs.
        if (!TellalinState.acquireTellalinPlayLock()) {
            Logger.e("An ad is already showing");
            return;
        }
        Network network = TellalinState.getCurrentNetwork(adConfig);
        // When nothing is ready, the ad is closed at once with false, and nothing is shown.
        if (!TellalinState.isAdAvailable(adConfig) || network == null) {
            Logger.e("No ad is ready for " + adConfig.getScreenName());
            TellalinCustomNetworkAdDelegate.onAdClosed(context, false, null, adConfig);
            return;
        }
        AdNetwork adapter = TellalinState.getNetworkFromMap(network.getName());
        if (adapter != null) {
            // The adapter shows its own ad, and InterstitialActivity is not used.
            adapter.showAd(network, adConfig, true);
            return;
        }
        Intent intent = new Intent(context, InterstitialActivity.class);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The campaign and the config go to the screen as extras under the keys adCampaign and
        // adConfig.
        intent.putExtra("adCampaign", TellalinState.getAdCampaign(adConfig));
        intent.putExtra("adConfig", adConfig);
        context.startActivity(intent);
    }
}
