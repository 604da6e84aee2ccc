/*
 * Adapts Facebook Audience Network interstitials to the Tellalin custom-network interface.
 * initNetwork must run first, because it stores the context, the network and the test device ids
 * that every later call reads. fetchAd builds an InterstitialAd per placement and hands it to a
 * FacebookAdListener, which puts the loaded ad into adMap and races the load against a timeout
 * timer. checkAdAvailable and showAd then look the ad up in adMap by the same placement id.
 * Rewarded requests are always answered as unavailable or failed.
 */
package com.tellalin.thirdparty;

import android.content.Context;
import android.util.Log;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.delegates.TellalinCustomNetworkAdDelegate;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.util.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Class for interactions between Facebook Audience Network and Tellalin SDK
 *
 */
public class FacebookNetwork implements AdNetwork {


    private static final String TAG = FacebookNetwork.class.getName();
    private static final String TEST_DEVICE_ID = "TestDeviceId";
    private Context context = null;
    private Network network;
    private boolean isInitialized = false;
    private String testDeviceId = "";

    /**
     * Loaded interstitials keyed by placement id; filled by FacebookAdListener.onAdLoaded and
     * cleared on dismissal or on a failed show, so one placement holds at most one ad.
     */
    private Map<String, InterstitialAd> adMap = new HashMap<>();

    public FacebookNetwork() {
        super();
    }

    /**
     * Reads the placement id from the JSON in the "screens_mapping_data" custom field, for example
     * {"main":{"network_screen":"p1"}} with screen "main" gives "p1". If the screen is absent,
     * optString returns "", new JSONObject("") throws, and the result falls back to the screen
     * name itself. Needs network to be set, so it only works after initNetwork.
     */
    private String getPlacementId(AdConfig adConfig) {

        String placementId = "";
        if (network.getCustomData().containsKey("screens_mapping_data")) {
            try {
                final JSONObject mappingJson = new JSONObject(network.getCustomData().get("screens_mapping_data"));
                final String screenMapping = mappingJson.optString(adConfig.getScreenName());
                final JSONObject screenJson = new JSONObject(screenMapping);
                placementId = screenJson.optString("network_screen");
            } catch (Exception e) {
                Log.e(TAG, "Invalid Mapping Json", e);
            }
        }

        if (placementId == null || placementId.length() == 0) {

            placementId = adConfig.getScreenName();
        }

        return placementId;
    }

    /**
     * Routes a failure either to onAdClosed, when the caller is showing an ad and wants failure
     * reported as a close, or else to onAdCachingFailed.
     */
    private void requestFailed(String errorMessage, AdConfig adConfig, boolean isFromShowAd) {

        if (isFromShowAd) {
            TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
        } else {
            TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, errorMessage, network, adConfig, false, false);
        }
    }

    /**
     * Probes for three Facebook SDK classes by reflection. Catching Throwable also covers linkage
     * errors, so a missing SDK yields false instead of crashing.
     */
    private boolean sdkEnabled() {
        boolean sdkEnabled = false;

        try {
            Class.forName("com.facebook.ads.Ad");
            Class.forName("com.facebook.ads.AdError");
            Class.forName("com.facebook.ads.AdSettings");
            sdkEnabled = true;
        } catch (Throwable e) {
            Log.e(TAG, "Facebook SDK not found");
        }

        return sdkEnabled;
    }

    @Override
    public void checkAdAvailable(AdConfig adConfig) {
        Log.i(TAG, "Facebook Check Ad Available called !");

        if (adConfig.isRewarded()) {
            TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, false);
        } else {
            try {
                // Any exception here falls through to the false report below, so exactly one
                // availability status is sent per call.
                final InterstitialAd interstitialAd = adMap.get(getPlacementId(adConfig));

                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
                    return;
                }
            } catch (Throwable e) {
                Log.e(TAG, "failed to check ad availability");
            }
            TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, false);
        }
    }

    @Override
    public void fetchAd(Network network, AdConfig adConfig) throws Exception {
        Log.i(TAG, "Facebook cache Ad called!!");

        if (adConfig.isRewarded()) {
            // The fetch path handles only interstitials, so rewarded requests are rejected at
            // once.
            TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Invalid Request !", network, adConfig, true, false);
        } else {
            final String placementId = getPlacementId(adConfig);
            // The listener is created before the try so the catch block can cancel its timer even
            // if the ad constructor throws.
            FacebookAdListener adListener = new FacebookAdListener(adConfig);

            try {

                final InterstitialAd interstitialAd = new InterstitialAd(context, placementId);
                interstitialAd.setAdListener(adListener);

                // Both values must be set before loadAd, because onAdLoaded stores interstitialAd
                // under placementId.
                adListener.setPlacementId(placementId);
                adListener.setInterstitialAd(interstitialAd);

                // The custom value is a comma-separated list; "a,b" registers two test devices
                // with AdSettings.
                if (testDeviceId != null && testDeviceId.length() > 0) {
                    List<String> testList = Arrays.asList(testDeviceId.split(","));

                    for (String s : testList) {
                        Logger.i("Test Device Id for Facebook Ad: " + s);
                    }

                    AdSettings.addTestDevices(testList);
                }

                interstitialAd.loadAd();
                // Arms the timeout; until this runs isTimedOut is true, so load and error
                // callbacks add to adMap but report nothing to Tellalin.
                adListener.startTimer();

            } catch (Throwable e) {
                Log.e(TAG, e.getMessage(), e);
                adListener.stopTimer();
                TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Cache Ad Failed", network, adConfig, true, false);
            }
        }
    }

    @Override
    public void initNetwork(Context context, TellalinConfig tellalinConfig, Network network) throws Exception {
        Log.i(TAG, "Facebook init network called!!");

        // The lock is the class object, and the check-and-set of isInitialized happens inside it;
        // later calls are only logged.
        synchronized (FacebookNetwork.class) {

            if (isInitialized) {
                Log.i(TAG, "Facebook init network already initialized!!");
            } else {
                this.context = context;

                // Init fails with an exception both when the SDK classes are missing and when the
                // network or its custom data is null.
                if (!sdkEnabled()) {
                    throw new Exception("Facebook Init Configurations Error!");
                } else if (network != null && network.getCustomData() != null) {
                    this.network = network;
                    testDeviceId = network.getCustomData().get(TEST_DEVICE_ID);

                    Log.i(TAG, "Facebook init network initialized !!");
                    isInitialized = true;
                } else {
                    throw new Exception("Facebook Init Configurations Error!");
                }
            }
        }
    }

    @Override
    public void showAd(Network network, AdConfig adConfig, boolean failAsClose) {
        Log.i(TAG, "Facebook play interstitial called!!");

        if (adConfig.isRewarded()) {

            requestFailed("Show Ad failed", adConfig, failAsClose);

        } else {

            final String placementId = getPlacementId(adConfig);

            try {
                final InterstitialAd interstitialAd = adMap.get(placementId);

                // A stale or unloaded entry is removed so the next checkAdAvailable reports false.
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                    Log.i(TAG, "No interstitial is currently available!!");
                    adMap.remove(placementId);
                    requestFailed("Show Ad failed", adConfig, failAsClose);
                } else {
                    interstitialAd.show();
                }
            } catch (Throwable e) {
                adMap.remove(placementId);
                requestFailed("Show Ad failed", adConfig, failAsClose);
            }
        }
    }

    /**
     * Tracks one load request: it reports either success, error or timeout to Tellalin, guarded by
     * isTimedOut, then forwards display and dismissal events for the shown ad.
     */
    private class FacebookAdListener implements InterstitialAdListener {

        private String placementId = "";
        private Timer timer;
        private boolean isTimedOut = true;
        private final AdConfig adConfig;
        private InterstitialAd interstitialAd = null;

        public FacebookAdListener(AdConfig adConfig) {
            super();
            this.adConfig = adConfig;
        }

        private void stopTimer() {
            if (timer != null) {
                timer.cancel();
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {

            Log.i(TAG, "Facebook onAdLoadSucceeded !!");
            // The ad is stored even after a timeout, so a late load can still be shown later.
            adMap.put(placementId, interstitialAd);

            if (!isTimedOut) {
                stopTimer();
                TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, 0, "0", adConfig);
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {

            if (!isTimedOut) {
                stopTimer();
                TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, adError.getErrorMessage(), network, adConfig, true, false);
            }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            Log.i(TAG, "Facebook onAdDismissed !!");
            TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
            // The key is recomputed from adConfig, which gives the same id fetchAd used as long as
            // the mapping data is unchanged.
            adMap.remove(getPlacementId(adConfig));
        }

        @Override
        public void onAdClicked(Ad ad) {
            // clicks are not reported
        }

        /**
         * Timer(true) uses a daemon thread, so the timeout callback arrives on that thread rather
         * than on the thread that called fetchAd. After timeOutDuration milliseconds it marks the
         * request timed out and reports a caching failure.
         */
        public void startTimer() {
            isTimedOut = false;
            long timeOutDuration = TellalinManager.getCachingTimeOutDuration(context, network);
            timer = new Timer(true);

            TimerTask timerTaskObj = new TimerTask() {
                public void run() {
                    isTimedOut = true;
                    stopTimer();
                    Log.e(TAG, "Time Out In Fetching Ad");
                    TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Time Out In Fetching Ad", network, adConfig, true, false);
                }
            };

            timer.schedule(timerTaskObj, timeOutDuration);
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            Log.i(TAG, "Facebook onInterstitialDisplayed !");
            TellalinCustomNetworkAdDelegate.onAdDisplayed(context, network, adConfig);
        }

        public void setInterstitialAd(InterstitialAd interstitialAd) {
            this.interstitialAd = interstitialAd;
        }

        public void setPlacementId(String placementId) {
            this.placementId = placementId;
        }
    }

}
