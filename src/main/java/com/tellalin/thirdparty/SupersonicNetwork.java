/*
 * Adapts the Supersonic mediation SDK to the AdNetwork interface, covering rewarded video and
 * interstitial ads. initNetwork must run first with an Activity context: it reads the app key and
 * an optional reward amount from the network's custom data, registers for activity lifecycle
 * events and starts both SDK ad types. fetchAd and showAd check SDK availability and claim a
 * per-type screen slot. The two listeners report SDK events back through
 * TellalinCustomNetworkAdDelegate using the config stored at fetch or show time, and they release
 * the slot when the ad closes or fails. The lifecycle callbacks forward pause and resume to the
 * SDK.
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
import com.app.pokktsdk.delegates.TellalinCustomNetworkAdDelegate;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.util.Logger;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

/**
 * Each ad type has one slot, keyed by screen name, so only one screen at a time can cache or show
 * a rewarded ad, and likewise an interstitial.
 */
public class SupersonicNetwork implements AdNetwork, Application.ActivityLifecycleCallbacks {

    /**
     * Required key in the network's custom data; initNetwork throws when it is missing.
     */
    private static final String APP_KEY = "appKey";

    private static final String TAG = "TELLALIN_SUPERSONIC";
    private Supersonic supersonic;
    /**
     * Set in initNetwork and compared in onActivityPaused; while it is null, no activity matches.
     */
    private String activityClassName = null;
    private Context context = null;
    private String appKey = "";
    private String userId = "";
    /**
     * Rewarded config most recently passed to fetchAd or showAd; every rewarded listener callback
     * reports against it, so a later call replaces the config that events are tied to.
     */
    private AdConfig adConfig;
    private AdConfig adConfigInterstitial;
    /**
     * Checked and set under the class lock, and only after the SDK init calls succeed, so an init
     * that throws can be retried.
     */
    private boolean isInitialized = false;
    /**
     * Empty means the rewarded slot is free. A successful fetchAd claims it, and it is cleared on
     * close, on show failure or when showAd finds no ad. Screen names match without regard to
     * case, so "Home" matches "home".
     */
    private String currentScreen = "";
    private String currentInterstitialScreen = "";
    /**
     * Kept as the raw string from custom data and parsed only in fetchAd; it stays "0" when the
     * key is absent.
     */
    private String rewardAmount = "0";
    private Network network;

    /**
     * With closeAd true the message is dropped and a close is reported. Otherwise a caching
     * failure is reported with both flags false, unlike fetchAd's failures, which pass true as the
     * first flag.
     */
    private void requestFailed(String message, AdConfig adConfig, boolean closeAd) {
        if (closeAd) {
            TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
        } else {
            TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, message, network, adConfig, false, false);
        }
    }

    /**
     * Detects the SDK on the classpath by loading three of its classes by name; catching Throwable
     * also covers linkage errors, not only ClassNotFoundException.
     */
    private boolean sdkEnabled() {
        try
        {
            Class.forName("com.supersonic.mediationsdk.sdk.Supersonic");
            Class.forName("com.supersonic.mediationsdk.model.Placement");
            Class.forName("com.supersonic.mediationsdk.logger.SupersonicError");
            return true;
        }
        catch (Throwable e)
        {
            Log.e(TAG, "Supersonic SDK not found");
            return false;
        }
    }

    @Override
    public void checkAdAvailable(AdConfig adConfig) {
        // Reports true only when the slot is free or held by the same screen and the SDK has an
        // ad; every other path, including an exception such as supersonic still being null before
        // init, falls through to the single false report at the end.
        try {
            if (adConfig.isRewarded()) {
                if (currentScreen.length() == 0) {
                    if (supersonic.isRewardedVideoAvailable()) {
                        TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
                        return;
                    }
                } else if (currentScreen.equalsIgnoreCase(adConfig.getScreenName())) {
                    if (supersonic.isRewardedVideoAvailable()) {
                        TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
                        return;
                    }
                }
            } else {
                if (currentInterstitialScreen.length() == 0) {
                    if (supersonic.isInterstitialAdAvailable()) {
                        TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
                        return;
                    }
                } else if (currentInterstitialScreen.equalsIgnoreCase(adConfig.getScreenName())) {
                    if (supersonic.isInterstitialAdAvailable()) {
                        TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
                        return;
                    }
                }
            }

        } catch (Throwable e) {
            Log.e(TAG, "Failed to find availability", e);
        }
        TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, false);
    }

    @Override
    public synchronized void fetchAd(Network network, AdConfig adConfig)
            throws Exception {
        Log.i(TAG, "Cache Ad Called");
        try {
            if (adConfig.isRewarded()) {
                // Caching is allowed when the slot is free or already held by this screen; a
                // different screen is refused while the slot is taken.
                if (currentScreen.length() == 0 || currentScreen.equalsIgnoreCase(adConfig.getScreenName())) {
                    if (supersonic.isRewardedVideoAvailable()) {
                        // Stored before reporting so that the listener callbacks fired during a
                        // later show refer to this config.
                        this.adConfig = adConfig;
                        currentScreen = adConfig.getScreenName();
                        // The configured amount is passed as the cached reward, for example "5"
                        // gives 5.0, while an unparsable value such as "abc" logs and leaves 0.
                        float amount = 0;
                        try {
                            amount = Float.parseFloat(rewardAmount);
                        } catch (Exception e) {
                            Log.e(TAG, "Amount could not be parsed");
                        }
                        TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context,
                                network, amount, "0", adConfig);
                    } else {
                        TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed !",
                                network, adConfig, true, false);
                    }
                } else {
                    TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed !",
                            network, adConfig, true, false);
                }
            } else {
                // Same slot rule for interstitials, using their own screen field and config, so
                // the two ad types never block each other.
                if (currentInterstitialScreen.length() == 0 || currentInterstitialScreen.equalsIgnoreCase(adConfig.getScreenName())) {
                    if (supersonic.isInterstitialAdAvailable()) {
                        this.adConfigInterstitial = adConfig;
                        currentInterstitialScreen = adConfig.getScreenName();
                        TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context,
                                network, 0, "0", adConfig);
                    } else {
                        TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed !",
                                network, adConfig, true, false);
                    }
                } else {
                    TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed !",
                            network, adConfig, true, false);
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, e.getLocalizedMessage());
            TellalinCustomNetworkAdDelegate.onAdCachingFailed(context,
                    "Ad Caching Failed", network, adConfig, true, false);
        }
    }

    @Override
    public synchronized void showAd(Network network, AdConfig adConfig, boolean failAsClose) {
        Log.i(TAG, "Play Ad Called");
        // showAd does not claim the slot; it records the config for the listener callbacks and,
        // when no ad is ready, frees the slot so another screen can fetch.
        if (adConfig.isRewarded()) {
            if (currentScreen.length() == 0 || currentScreen.equalsIgnoreCase(adConfig.getScreenName())) {
                this.adConfig = adConfig;
                try {
                    if (supersonic.isRewardedVideoAvailable()) {
                        supersonic.showRewardedVideo();
                    } else {
                        Log.i(TAG, "Rewarded Ad is currently not available!!");
                        currentScreen = "";
                        requestFailed("Ad Not Available !", adConfig, failAsClose);
                    }
                } catch (Throwable e) {
                    currentScreen = "";
                    requestFailed("Ad Not Available !", adConfig, failAsClose);
                }
            } else {
                // Another screen owns the slot, so the request fails and the slot is left
                // untouched.
                requestFailed("Ad Not Available !", adConfig, failAsClose);
            }
        } else {
            if (currentInterstitialScreen.length() == 0 || currentInterstitialScreen.equalsIgnoreCase(adConfig.getScreenName())) {
                this.adConfigInterstitial = adConfig;
                try {
                    if (supersonic.isInterstitialAdAvailable()) {
                        supersonic.showInterstitial();
                    } else {
                        Log.i(TAG, " Ad is currently not available!!");
                        currentInterstitialScreen = "";
                        requestFailed("Ad Not Available !", adConfig, failAsClose);
                    }
                } catch (Throwable e) {
                    currentInterstitialScreen = "";
                    requestFailed("Ad Not Available !", adConfig, failAsClose);
                }
            } else {
                requestFailed("Ad Not Available !", adConfig, failAsClose);
            }
        }

    }

    @Override
    public void initNetwork(Context context, TellalinConfig tellalinConfig, Network network)
            throws Exception {
        // Assigned before the already-initialized check, so a repeat call still replaces the
        // network that later callbacks report with.
        this.network = network;
        // Locking on the class object serializes init across all instances, although the
        // initialized flag belongs to each instance.
        synchronized (SupersonicNetwork.class) {
            if (isInitialized) {
                Log.d(TAG, "SupersonicNetwork init network already initialized!!");
                return;
            }
            // An Activity is required because both SDK init calls and the lifecycle registration
            // take one.
            if (!(context instanceof Activity)) {
                throw new Exception("Supersonic Init Configurations Error!. Supersonic Needs Activity context");
            } else {
                this.context = context;
            }

            if (!sdkEnabled()) {
                throw new Exception("Supersonic Init Configurations Error!");
            }

            activityClassName = ((Activity) context).getClass().getName();
            ((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(this);
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);

            if (network == null || network.getCustomData() == null || !network.getCustomData().containsKey(APP_KEY)) {
                throw new Exception("SupersonicNetwork Init Configurations Error!");
            }

            appKey = network.getCustomData().get(APP_KEY);

            // Only stored here; any bad value shows up later as a parse failure in fetchAd.
            if (network.getCustomData().containsKey("rewardAmount")) {
                try {
                    rewardAmount = network.getCustomData().get("rewardAmount");
                } catch (Exception e) {
                    Log.e(TAG, "Could not parse amount", e);
                }
            }

            userId = tellalinConfig.getThirdPartyUserId();

            // Any SDK failure becomes a generic Exception, leaving isInitialized false.
            try {
                supersonic = SupersonicFactory.getInstance();
                supersonic.setRewardedVideoListener(rewardedVideoListener);
                supersonic.initRewardedVideo((Activity) context, appKey, userId);

                supersonic.initInterstitial((Activity) context, appKey, userId);
                supersonic.setInterstitialListener(interstitialListener);

            } catch (Throwable e) {
                throw new Exception("SupersonicNetwork SDK Init Error!");
            }
            isInitialized = true;
        }
    }

    /**
     * Created as a field initializer, so it exists before initNetwork hands it to the SDK.
     */
    RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onVideoStart() {
            Log.d(TAG, "onVideoStart");
        }

        @Override
        public void onVideoEnd() {
            Log.d(TAG, "onVideoEnd");
        }

        @Override
        public void onRewardedVideoInitSuccess() {
            Log.d(TAG, "onRewardedVideoInitSuccess");
        }

        @Override
        public void onRewardedVideoInitFail(SupersonicError error) {
            Log.d(TAG, "onRewardedVideoInitFail : " + error.toString());

            int errCode = error.getErrorCode();
            error.getErrorMessage();

            if (errCode == 510) {
                Logger.d("Supersonic Error code : " + errCode);
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            Log.d(TAG, "onRewardedVideoAdOpened");
            // The SDK's open event is what the delegate sees as the ad being displayed.
            TellalinCustomNetworkAdDelegate.onAdDisplayed(context, network, adConfig);
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            String rewardName = placement.getRewardName();
            // This local shadows the field, so the gratified amount comes from the SDK placement,
            // not the configured string.
            int rewardAmount = placement.getRewardAmount();

            Log.d(TAG, "onRewardedVideoAdRewarded: rewardName=" + rewardName + ", rewardAmount=" + rewardAmount);
            TellalinCustomNetworkAdDelegate.onRewardedAdGratified(context, rewardAmount, network, adConfig);
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Log.d(TAG, "onRewardedVideoAdClosed");
            TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
            // Cleared after the close is reported, freeing the slot for the next fetch by any
            // screen.
            currentScreen = "";
        }

        @Override
        public void onRewardedVideoShowFail(SupersonicError error) {
            Log.e(TAG, error.getErrorMessage());
            // A show failure is reported as a close, which ends the show, and the slot is released
            // so another screen can cache.
            TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
            currentScreen = "";
        }

        @Override
        public void onVideoAvailabilityChanged(boolean b) {

        }
    };

    /**
     * Mirrors the rewarded listener for interstitials, reporting against adConfigInterstitial and
     * clearing currentInterstitialScreen.
     */
    InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialAdClicked() {
            Log.d(TAG, "onInterstitialAdClicked");
        }

        @Override
        public void onInterstitialAdClosed() {
            Log.d(TAG, "onInterstitialAdClosed");
            TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfigInterstitial);
            currentInterstitialScreen = "";
        }

        @Override
        public void onInterstitialInitSuccess() {
        }

        @Override
        public void onInterstitialInitFail(SupersonicError supersonicError) {
            Log.d(TAG, "onInterstitialInitFail");
        }

        @Override
        public void onInterstitialAvailability(boolean b) {
            Log.d(TAG, "onInterstitialAvailability " + b);
        }

        @Override
        public void onInterstitialShowSuccess() {
            Log.d(TAG, "onInterstitialShowSuccess");
            // A successful interstitial show is reported as the ad being displayed.
            TellalinCustomNetworkAdDelegate.onAdDisplayed(context, network, adConfigInterstitial);
        }

        @Override
        public void onInterstitialShowFail(SupersonicError supersonicError) {
            Log.d(TAG, "onInterstitialShowFail");
            // A show failure is reported as a close, as for rewarded ads, and the interstitial
            // slot is released.
            TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfigInterstitial);
            currentInterstitialScreen = "";
        }
    };

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            // Only the activity class used at init is forwarded, so other activities in the app do
            // not pause the SDK; before init, supersonic is null and the resulting exception is
            // caught and logged.
            if (activity.getClass().getName().equals(activityClassName)) {
                Log.d(TAG, "Paused Supersonic");
                supersonic.onPause(activity);
            }
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            // Matching is against the stored context's class, and the SDK is resumed with the
            // Activity passed in, the live one after a recreation.
            if (activity.getClass().getName().equals(context.getClass().getName())) {
                Log.d(TAG, "Resumed Supersonic");
                supersonic.onResume(activity);
            }
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

}
