/*
 * Connects the Chartboost SDK to the AdNetwork interface and reports each ad event through the
 * static methods of TellalinCustomNetworkAdDelegate. initNetwork must run first: it reads the app
 * id, signature and optional reward value from the network's custom data, starts the SDK on an
 * Activity and registers for lifecycle events, which are forwarded to the SDK only for activities
 * of the same class. fetchAd stores the AdConfig under its screen name (used as the Chartboost
 * location), asks the SDK to cache it and starts a timeout timer. The delegate callbacks look the
 * config up by location and report caching success or failure only while that timer is still
 * pending. showAd records the config and shows the ad, and the display and close callbacks set the
 * static play flag that handleChartBoostBack reads.
 */
package com.tellalin.thirdparty;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.delegates.TellalinCustomNetworkAdDelegate;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.util.Logger;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Custom Network for handling Chartboost SDK
 */
public class ChartboostNetwork implements AdNetwork, Application.ActivityLifecycleCallbacks {

    /**
     * Custom-data keys: appId and appSignature must both be present (see extrasAreValid), while vc
     * is optional and is parsed as the float reward value.
     */
    public static final String APP_ID_KEY = "appId";
    public static final String APP_SIGNATURE = "appSignature";
    public static final String VC_KEY = "vc";
    private static final String TAG = "TELLALIN_CHARTBOOST";
    /**
     * Static so the static handleChartBoostBack can read it; it is true from a display callback
     * until the matching close callback, for either ad type.
     */
    private static boolean isChartboostPlayed = false;
    private Network network;
    /**
     * Class name of the activity passed to initNetwork; every lifecycle callback acts only for
     * activities whose class name equals this.
     */
    private String activityClassName = null;
    /**
     * Always an Activity once set, because initNetwork rejects other contexts and chartboostInit
     * casts it; onActivityCreated replaces it with each new instance of the same class.
     */
    private Context context = null;
    private String appId = "";
    private String appSignature = "";
    /**
     * Read and set only while holding the lock on the class object in initNetwork.
     */
    private boolean isInitialized = false;
    /**
     * A config has an entry here only while its fetch is pending. Once the timer fires or a
     * callback stops it, the entry is gone, so any later load callback for that config reports
     * nothing.
     */
    private Map<AdConfig, Timer> timerMap = new HashMap<>();
    /**
     * Keyed by screen name; a second fetch or show for the same screen name replaces the earlier
     * config.
     */
    private Map<String, AdConfig> rewardedAdConfigMap = new HashMap<>();
    private Map<String, AdConfig> nonRewardedAdConfigMap = new HashMap<>();
    /**
     * Stays 0 when vc is missing or cannot be parsed; it is passed as the reward amount when a
     * rewarded ad finishes caching, while interstitials always report 0.
     */
    private float rewardValue = 0;


    /**
     * Delegate that handles callbacks from Chartboost
     */
    private ChartboostDelegate delegate = new ChartboostDelegate() {

        // If the location was never recorded, adConfig is null and HashMap.get(null) finds no
        // timer, so only the log line runs; the map entry is removed only when a failure is
        // actually reported.
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            Logger.i("didFailToLoadInterstitial: Location- " + location);

            AdConfig adConfig = nonRewardedAdConfigMap.get(location);
            if (timerMap.get(adConfig) != null) {
                TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, error.name(), network, adConfig, true, false);
                stopTimer(adConfig);
                nonRewardedAdConfigMap.remove(location);
            }
        }

        public void didCacheInterstitial(String location) {
            Logger.i("didCacheInterstitial: Location- " + location);

            // The config stays mapped after a successful cache so the display and close callbacks
            // can still find it when the ad is shown.
            AdConfig adConfig = nonRewardedAdConfigMap.get(location);

            if (timerMap.get(adConfig) != null) {
                TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, 0, "0", adConfig);
                stopTimer(adConfig);
            }
        }

        // Closing ends the play: the flag is cleared so back presses no longer go to the SDK, and
        // the mapping is dropped until showAd adds it again.
        public void didCloseInterstitial(String location) {
            Logger.i("didCloseInterstitial: Location- " + location);

            TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, nonRewardedAdConfigMap.get(location));
            isChartboostPlayed = false;
            nonRewardedAdConfigMap.remove(location);
        }

        // Only logged; the close callback does the reporting.
        public void didDismissInterstitial(String location) {
            Logger.i("didDismissInterstitial: Location- " + location);
        }

        public void didDisplayInterstitial(String location) {
            Logger.i("didDisplayInterstitial: Location- " + location);
            TellalinCustomNetworkAdDelegate.onAdDisplayed(context, network, nonRewardedAdConfigMap.get(location));
            // While this is true, handleChartBoostBack passes back presses to the SDK.
            isChartboostPlayed = true;
        }


        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            Logger.i(String.format("Chartboost: DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s",
                    location != null ? location : "null", error.name()));

            // Each of the three lookups returns the same config for this location.
            if (timerMap.get(rewardedAdConfigMap.get(location)) != null) {
                TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, error.name(), network, rewardedAdConfigMap.get(location), true, false);
                stopTimer(rewardedAdConfigMap.get(location));
            }
            // Unlike the interstitial failure path, the mapping is removed whether or not a
            // failure was reported.
            rewardedAdConfigMap.remove(location);
        }

        public void didCacheRewardedVideo(String location) {
            Logger.i(String.format("Chartboost: DID CACHE REWARDED VIDEO: '%s'", location != null ? location : "null"));

            AdConfig adConfig = rewardedAdConfigMap.get(location);

            if (timerMap.get(adConfig) != null) {
                // Reports rewardValue, for example 10.0 when vc was "10", as the reward for this
                // cached video.
                TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, rewardValue, "0", adConfig);
                stopTimer(adConfig);
            }
        }

        public void didDisplayRewardedVideo(String location) {
            Logger.i(String.format("Chartboost: DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));

            TellalinCustomNetworkAdDelegate.onAdDisplayed(context, network, rewardedAdConfigMap.get(location));
            isChartboostPlayed = true;
        }

        public void didCloseRewardedVideo(String location) {
            Logger.i(String.format("Chartboost: DID CLOSE REWARDED VIDEO '%s'", location != null ? location : "null"));

            TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, rewardedAdConfigMap.get(location));
            isChartboostPlayed = false;
            rewardedAdConfigMap.remove(location);
        }

        // Completion is reported before gratification, and the gratified amount is the reward
        // Chartboost passes in, not rewardValue.
        public void didCompleteRewardedVideo(String location, int reward) {
            Logger.i(String.format("Chartboost: DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", location != null ? location : "null", reward));

            TellalinCustomNetworkAdDelegate.onRewardedAdCompleted(context, network, rewardedAdConfigMap.get(location));
            TellalinCustomNetworkAdDelegate.onRewardedAdGratified(context, reward, network, rewardedAdConfigMap.get(location));
        }

        public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
            Log.i(TAG, String.format("Chartboost: DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", location != null ? location : "null", error.name()));

            // Reported through requestFailed with play set to true, so the failure arrives as a
            // close rather than a caching failure; stopTimer does nothing when no timer is
            // pending.
            requestFailed(error.name(), rewardedAdConfigMap.get(location), true);
            stopTimer(rewardedAdConfigMap.get(location));
            rewardedAdConfigMap.remove(location);
        }
    };

    /**
     * Initialise the Chartboost SDK and attach it to the current activity
     */
    private void chartboostInit() {
        // Lifecycle callbacks registered in initNetwork only see later events, so the create and
        // start hooks are called here for the current activity; auto-caching is turned off so ads
        // are cached only when fetchAd asks, which keeps one timer per request meaningful.
        Chartboost.startWithAppId((Activity) context, appId, appSignature);
        Chartboost.setDelegate(delegate);
        Chartboost.setAutoCacheAds(false);
        Chartboost.onCreate((Activity) context);
        Chartboost.onStart((Activity) context);
    }

    /**
     * Checks if init extras passed by adapter are valid
     * @return boolean
     */
    private boolean extrasAreValid(Network network) {

        // Checks only that the keys exist; a key mapped to null still passes.
        return network != null && network.getCustomData() != null
                && network.getCustomData().containsKey(APP_ID_KEY)
                && network.getCustomData().containsKey(APP_SIGNATURE);
    }

    /**
     * Returns boolean indicating if the ChartBoost ad has been consumed by backPress
     * @return boolean
     */
    public static boolean handleChartBoostBack() {

        Logger.i("Chartboost: Handle back press");

        // The && short-circuits, so Chartboost.onBackPressed is consulted only while an ad is
        // shown; the result is true only if the SDK handled the press.
        return isChartboostPlayed && Chartboost.onBackPressed();
    }

    /**
     * Fires a callback that request has failed
     */
    private void requestFailed(String errorMessage, AdConfig adConfig, boolean play) {
        // play true means the failure happened during a show and is reported as a close; otherwise
        // it is reported as a caching failure with errorMessage.
        if (play) {
            TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
        }
        else {
            TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, errorMessage, network, adConfig, true, false);
        }
    }

    /**
     * Checks whether the sdk is available to be used
     * @return boolean
     */
    private boolean sdkEnabled() {

        // Probes three SDK classes by name; catching Throwable turns a missing class
        // (ClassNotFoundException or a linkage error) into false.
        try {
            Class.forName("com.chartboost.sdk.Chartboost");
            Class.forName("com.chartboost.sdk.ChartboostDelegate");
            Class.forName("com.chartboost.sdk.Libraries.CBLogging");

            return true;
        } catch (Throwable e) {
            Log.e(TAG, "Chartboost SDK not found");
            return false;
        }
    }

    /**
     * Start the Caching timeout timer
     */
    private void startTimer(final AdConfig adConfig) {
        // A timer an earlier fetch of this config left pending is cancelled first.
        stopTimer(adConfig);
        // The duration is in milliseconds and comes from the manager for this network. The Timer
        // uses a daemon thread, so it does not keep the process alive. For example, with 30000 and
        // no cache callback within 30 s, the task removes the entry and reports "Time Out In
        // Fetching "; a cache callback after that finds no timer and reports nothing.
        long duration = TellalinManager.getCachingTimeOutDuration(context, network);
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, not the main thread.
                Log.e(TAG, "Time Out In Fetching ");
                stopTimer(adConfig);
                TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Time Out In Fetching ", network, adConfig, true, false);
            }
        }, duration);

        // This entry is what the delegate callbacks check to tell whether the fetch is still
        // pending.
        timerMap.put(adConfig, timer);
    }

    /**
     * Stop the Caching timeout timer
     */
    private void stopTimer(AdConfig adConfig) {
        // A null or unknown config has no timer, so the call does nothing.
        Timer timer = timerMap.get(adConfig);
        if (timer != null) {

            // Cancelling stops the pending timeout task; removing the entry marks the request as
            // no longer pending.
            timer.cancel();
            timerMap.remove(adConfig);
        }
    }

    @Override
    public void checkAdAvailable(AdConfig adConfig) {
        try {
            if (adConfig.isRewarded()) {
                if (Chartboost.hasRewardedVideo(adConfig.getScreenName())) {
                    TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
                    return;
                }
            } else {
                if (Chartboost.hasInterstitial(adConfig.getScreenName())) {
                    TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
                    return;
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "Failed to find availability", e);
        }

        TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, false);
    }

    @Override
    public void fetchAd(Network network, final AdConfig adConfig) {
        try {
            if (adConfig.isRewarded()) {
                if (Chartboost.hasRewardedVideo(adConfig.getScreenName())) {
                    TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, rewardValue, "0", adConfig);
                } else {
                    rewardedAdConfigMap.put(adConfig.getScreenName(), adConfig);
                    Chartboost.cacheRewardedVideo(adConfig.getScreenName());
                    startTimer(adConfig);
                }
            } else {
                if (Chartboost.hasInterstitial(adConfig.getScreenName())) {
                    TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, 0, "0", adConfig);
                } else {
                    nonRewardedAdConfigMap.put(adConfig.getScreenName(), adConfig);
                    Chartboost.cacheInterstitial(adConfig.getScreenName());
                    startTimer(adConfig);
                }
            }
        } catch (Throwable e) {
            // Undoes the map entry and any timer before reporting a caching failure, so a late SDK
            // callback for this screen name reports nothing.
            Log.e(TAG, "Fetch Ad Failed", e);

            if (adConfig.isRewarded())
                rewardedAdConfigMap.remove(adConfig.getScreenName());
            else
                nonRewardedAdConfigMap.remove(adConfig.getScreenName());
            stopTimer(adConfig);
            TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Caching Failed ", network, adConfig, true, false);
        }
    }

    @Override
    public void initNetwork(Context context, final TellalinConfig tellalinConfig, Network network) throws Exception {
        this.network = network;
        synchronized (ChartboostNetwork.class) {
            if (isInitialized) {
                Logger.d("ChartBoostNetwork init network already initialized!!");
            } else {
                // Order matters: the context and lifecycle registration are set before the extras
                // are checked, so a failed extras check still leaves callbacks registered for this
                // activity class.
                if (!(context instanceof Activity))
                    throw new Exception("Chartboost Init Configurations Error!. Chartboost Needs Activity context");

                if (!sdkEnabled())
                    throw new Exception("Chartboost Init Configurations Error!");

                this.context = context;
                // Unregistering before registering keeps a repeated init from adding this object
                // to the Application's callback list twice, which would forward every lifecycle
                // event twice.
                activityClassName = ((Activity) context).getClass().getName();
                ((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(this);
                ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);

                if (!extrasAreValid(network))
                    throw new Exception("ChartBoostNetwork Init Configurations Error!");

                appId = network.getCustomData().get(APP_ID_KEY);
                appSignature = network.getCustomData().get(APP_SIGNATURE);

                // For example, vc = "10" gives 10.0f; an unparsable value is logged and
                // rewardValue keeps its earlier value, 0 at first.
                if (network.getCustomData().containsKey(VC_KEY))
                    try {
                        rewardValue = Float.parseFloat(network.getCustomData().get(VC_KEY));
                    } catch (Exception e) {
                        Log.e(TAG, "Parsing Failed", e);
                    }

                try {
                    // Any SDK error is logged and rethrown as a plain Exception, leaving
                    // isInitialized false.
                    chartboostInit();
                } catch (Throwable e) {
                    Log.e(TAG, "SDK Failed", e);
                    throw new Exception("ChartBoostNetwork Init Configurations Error!");
                }
                isInitialized = true;
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.i("Chartboost: Created activity " + activity + " with launcher " + activityClassName);

        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Logger.d("Chartboost: Created ChartBoost");
                this.context = activity;
                activityClassName = this.context.getClass().getName();
                chartboostInit();
            }
        } catch (Throwable throwable) {
            Log.e(TAG, throwable.getMessage(), throwable);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.i("Chartboost: Started activity " + activity + " with launcher " + activityClassName);

        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Logger.d("Chartboost: Started ChartBoost");

                Chartboost.onStart(activity);
            }
        } catch (Throwable throwable) {
            Log.e(TAG, throwable.getMessage(), throwable);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.i("Chartboost: Resumed activity " + activity + " with launcher " + activityClassName);
        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Logger.d("Chartboost: Resumed ChartBoost");

                Chartboost.onResume(activity);
            }
        } catch (Throwable throwable) {
            Log.e(TAG, throwable.getMessage(), throwable);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.i("Chartboost: Paused activity " + activity + " with launcher " + activityClassName);
        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Logger.d("Chartboost: Paused ChartBoost");
                Chartboost.onPause(activity);
            }
        } catch (Throwable throwable) {
            Log.e(TAG, throwable.getMessage(), throwable);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.i("Chartboost: Stopped activity " + activity + " with launcher " + activityClassName);
        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Logger.d("Chartboost: Stopped ChartBoost");
                Chartboost.onStop(activity);
            }
        } catch (Throwable throwable) {
            Log.e(TAG, throwable.getMessage(), throwable);
        }
    }

    /**
     * Nothing is saved; pending fetches are kept in memory only.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.i("Chartboost: Destroyed activity " + activity + " with launcher " + activityClassName);
        try {
            if (activity.getClass().getName().equals(activityClassName)) {

                Logger.d("Chartboost: Destroyed ChartBoost");
                Chartboost.onDestroy(activity);

                if(!rewardedAdConfigMap.isEmpty()){
                    for (String screenLocation: rewardedAdConfigMap.keySet()){
                        TellalinCustomNetworkAdDelegate.clearChartboostCacheAds(rewardedAdConfigMap.get(screenLocation));
                    }
                }

                if(!nonRewardedAdConfigMap.isEmpty()){
                    for (String screenLocation: nonRewardedAdConfigMap.keySet()){
                        TellalinCustomNetworkAdDelegate.clearChartboostCacheAds(nonRewardedAdConfigMap.get(screenLocation));
                    }
                }

                nonRewardedAdConfigMap.clear();
                rewardedAdConfigMap.clear();
                timerMap.clear();
            }
        } catch (Throwable throwable) {
            Log.e(TAG, throwable.getMessage(), throwable);
        }
    }

    @Override
    public void showAd(Network network, AdConfig adConfig, boolean failAsClose) {
        Logger.i("Chartboost: Play Video Called ");

        try {
            if (adConfig.isRewarded()) {
                if (Chartboost.hasRewardedVideo(adConfig.getScreenName())) {
                    rewardedAdConfigMap.put(adConfig.getScreenName(), adConfig);
                    Chartboost.showRewardedVideo(adConfig.getScreenName());
                } else {
                    Log.i(TAG, "No rewarded ad is currently available!!");
                    // failAsClose selects whether the failure is reported as a close or as a
                    // caching failure.
                    requestFailed("Ad Not Available !", adConfig, failAsClose);
                }
            } else {
                if (Chartboost.hasInterstitial(adConfig.getScreenName())) {
                    nonRewardedAdConfigMap.put(adConfig.getScreenName(), adConfig);
                    // Interstitials follow the same path, with failAsClose again choosing how a
                    // missing ad is reported.
                    Chartboost.showInterstitial(adConfig.getScreenName());
                } else {
                    Log.i(TAG, "No interstitial is currently available!!");
                    requestFailed("Ad Not Available !", adConfig, failAsClose);
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "Play Ad Failed", e);
            // Any exception from the SDK is reported the same way as a missing ad.
            requestFailed("Ad Not Available !", adConfig, failAsClose);
        }
    }
}
