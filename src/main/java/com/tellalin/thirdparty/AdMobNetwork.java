/*
 * Adapts Google Mobile Ads interstitials to the host SDK's AdNetwork interface and reports every
 * outcome through the static methods of TellalinCustomNetworkAdDelegate. initNetwork must run
 * first: it stores the context, the network record and its optional test device list, and it
 * throws if the ad classes or the network's custom data are missing. fetchAd builds an
 * InterstitialAd for the unit chosen by getAdUnitId, loads it and starts a timeout. Each fetch
 * gets its own listener, which puts the loaded ad into adMap under its unit ID. checkAdAvailable
 * and showAd read that map, and a close or a failed show removes the entry. Rewarded requests are
 * always refused.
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AdMobNetwork implements AdNetwork {

    private static final String TAG = AdMobNetwork.class.getName();

    /**
     * Key in the network's custom data whose value is a comma-separated list of test device IDs.
     */
    private static final String TEST_DEVICE_ID = "TestDeviceId";
    private Context context = null;
    /**
     * Read and set only inside initNetwork, under a lock on the class object.
     */
    private boolean isInitialized = false;
    private Network network;
    /**
     * Loaded interstitials keyed by ad unit ID. Only onAdLoaded adds entries; a later load for the
     * same unit replaces the earlier one.
     */
    private Map<String, InterstitialAd> adMap = new HashMap<>();
    /**
     * Becomes null when the custom data has no TEST_DEVICE_ID key, and fetchAd checks for that
     * case.
     */
    private String testDeviceId = "";

    /**
     * getAdUnitId and initNetwork read the custom data map without null checks, so both it and the
     * network must be present.
     */
    private boolean extrasAreValid(Network network) {
        if (network != null && network.getCustomData() != null) {
            return true;
        }
        return false;
    }

    /**
     * With showFail set, the failure is reported as an unrewarded close, as if a display had
     * ended. Otherwise it is reported as a caching failure.
     */
    private void requestFailed(String errMsg, AdConfig adConfig, boolean showFail) {
        if (showFail) {
            TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
        } else {
            TellalinCustomNetworkAdDelegate
                    .onAdCachingFailed(context, errMsg, network, adConfig, false, false);
        }
    }

    private boolean sdkEnabled() {
        boolean sdkFound;
        try {
            // Probing the classes by name means a missing ads library returns false instead of
            // failing later. Catching Throwable also covers linkage errors as well as
            // ClassNotFoundException.
            Class.forName("com.google.android.gms.ads.AdRequest");
            Class.forName("com.google.android.gms.ads.AdListener");
            Class.forName("com.google.android.gms.ads.InterstitialAd");

            sdkFound = true;
        } catch (Throwable throwable) {
            Log.e(TAG, "AdMob SDK not found");
            sdkFound = false;
        }

        return sdkFound;
    }

    @Override
    public void checkAdAvailable(AdConfig adConfig) {
        if (!adConfig.isRewarded()) {
            try {
                InterstitialAd interstitialAd = adMap.get(getAdUnitId(adConfig));
                // The ad counts as ready only if onAdLoaded stored it and the SDK still reports it
                // as loaded.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    Log.d(TAG, "AdMob ad is available and ready !!");
                    TellalinCustomNetworkAdDelegate
                            .onAdAvailabilityStatus(context, network, adConfig, true);
                    return;
                }
            } catch (Throwable e) {
                Log.e(TAG, "Failed to find availability", e);
            }
            // Reached when there is no loaded ad or the lookup threw.
            TellalinCustomNetworkAdDelegate
                    .onAdAvailabilityStatus(context, network, adConfig, false);
        } else {
            TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, false);
        }
    }

    @Override
    public void fetchAd(Network network, AdConfig adConfig) throws Exception {
        Log.i(TAG, "AdMob cache Ad called !!");
        if (adConfig.isRewarded()) {
            TellalinCustomNetworkAdDelegate
                    .onAdCachingFailed(context, "Invalid Request !", network, adConfig, true,
                            false);
        } else {
            // A new listener per fetch keeps each request's config, unit ID, ad and timer
            // separate.
            AdMobAdListener adMobAdListener = new AdMobAdListener(adConfig);
            try {
                String adUnitID = getAdUnitId(adConfig);
                InterstitialAd interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(adUnitID);
                adMobAdListener.setAdUnitID(adUnitID);
                adMobAdListener.setInterstitialAd(interstitialAd);
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                if (testDeviceId != null && testDeviceId.length() > 0) {
                    // For example, "abc,def" registers the test devices "abc" and "def". Spaces
                    // next to the commas stay part of each ID.
                    List<String> testDeviceIdList = Arrays.asList(testDeviceId.split(","));
                    for (String testDeviceIdItem : testDeviceIdList) {
                        Logger.i("Test Device Id for AdMob: " + testDeviceIdItem);
                        adRequestBuilder.addTestDevice(testDeviceIdItem);
                    }
                    interstitialAd.loadAd(adRequestBuilder
                            .build());
                } else {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }

                interstitialAd.setAdListener(adMobAdListener);
                // Until this point the listener's isTimedOut stays true, so load callbacks that
                // arrive before the timer starts report nothing.
                adMobAdListener.startTimer();
            } catch (Throwable t) {
                Log.e(TAG, t.getMessage(), t);
                // The timer may not have started yet. stopTimer handles a null timer.
                adMobAdListener.stopTimer();
                TellalinCustomNetworkAdDelegate
                        .onAdCachingFailed(context, "Ad Caching Failed", network, adConfig, true,
                                false);
            }
        }
    }

    /**
     * The custom data entry "screens_mapping_data" is a JSON object keyed by screen name. Each
     * value is itself a JSON string whose "network_screen" field is the unit ID. For example,
     * screen "home" with {"home":"{\"network_screen\":\"unitA\"}"} gives "unitA". If the screen is
     * missing, the inner JSONObject("") throws and is caught. A missing key, bad JSON or an empty
     * value all fall back to the screen name. The method needs initNetwork to have set network.
     */
    String getAdUnitId(AdConfig adConfig) {
        String adUnitID = "";
        if (network.getCustomData().containsKey("screens_mapping_data")) {
            try {
                JSONObject json =
                        new JSONObject(network.getCustomData().get("screens_mapping_data"));
                String networkDataString = json.optString(adConfig.getScreenName());
                adUnitID = (new JSONObject(networkDataString))
                        .optString("network_screen");
            } catch (Exception e) {
                Log.e(TAG, "Invalid Mapping Json", e);
            }
        }
        if (adUnitID == null || adUnitID.length() == 0) {
            adUnitID = adConfig.getScreenName();
        }
        return adUnitID;
    }

    @Override
    public void initNetwork(Context context, TellalinConfig tellalinConfig, Network network)
            throws Exception {
        Log.i(TAG, "AdMob init network called!!");
        // The class-wide lock serializes initialization across instances. The flag makes repeated
        // calls on the same instance do nothing.
        synchronized (AdMobNetwork.class) {
            if (this.isInitialized) {
                Log.i(TAG, "AdMob init network already initialized!!");
                return;
            }
            // The context is stored before validation, so it stays set even when one of the
            // exceptions below is thrown.
            this.context = context;
            if (!sdkEnabled()) {
                throw new Exception("AdMob Init Configurations Error!");
            }
            if (!extrasAreValid(network)) {
                throw new Exception("AdMob Init Configurations Error or SDK Error!");
            }
            this.network = network;
            this.testDeviceId = network.getCustomData().get(TEST_DEVICE_ID);
            Log.i(TAG, "AdMob init network initialized !!");
            this.isInitialized = true;
        }
    }

    @Override
    public void showAd(Network network, AdConfig adConfig, boolean failAsClose) {
        if (adConfig.isRewarded()) {
            requestFailed("Invalid Request !", adConfig, failAsClose);
        } else {
            Log.i(TAG, "AdMob show Interstitial called!!");
            String adUnitID = "";
            try {
                adUnitID = getAdUnitId(adConfig);
                InterstitialAd interstitialAd = adMap.get(adUnitID);
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Log.i(TAG, "No Ad is currently available!!");
                    // Removes an entry that is stored but no longer loaded, so the next lookup
                    // starts clean.
                    adMap.remove(adUnitID);
                    requestFailed("Ad Not Available !", adConfig, failAsClose);
                }
            } catch (Throwable e) {
                // adUnitID is still "" if getAdUnitId itself threw.
                adMap.remove(adUnitID);
                requestFailed("Ad Not Available !", adConfig, failAsClose);
            }
        }
    }

    private class AdMobAdListener extends AdListener {

        /**
         * Starts true so nothing is reported before startTimer. It becomes true again when the
         * timeout fires, which silences load results that arrive after the timeout failure.
         */
        private boolean isTimedOut = true;
        private final AdConfig adConfig;
        private String adUnitID = "";
        private InterstitialAd interstitialAd = null;
        private Timer timer;

        public AdMobAdListener(AdConfig adConfig) {
            this.adConfig = adConfig;
        }

        /**
         * Also accepts a timer that was never created.
         */
        private void stopTimer() {
            if (timer != null) {
                timer.cancel();
            }
        }

        @Override
        public void onAdClosed() {
            Log.i(TAG, "AdMob onAdClosed !!");
            // The unit shows as unavailable until another fetch loads a new ad.
            adMap.remove(adUnitID);
            TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // A failure is reported only while this request's timeout is still pending.
            if (!isTimedOut) {
                stopTimer();
                TellalinCustomNetworkAdDelegate
                        .onAdCachingFailed(context, "Ad Load Failed ! " + errorCode, network,
                                adConfig, true, false);
            }
        }

        @Override
        public void onAdLeftApplication() {

        }

        @Override
        public void onAdLoaded() {
            Log.i(TAG, "AdMob onAdLoadSucceeded !!");
            // The ad is stored even after a timeout, so checkAdAvailable and showAd can still use
            // a late-loaded ad although caching was reported as failed.
            adMap.put(adUnitID, interstitialAd);
            if (!isTimedOut) {
                stopTimer();
                TellalinCustomNetworkAdDelegate
                        .onAdCachingCompleted(context, network, 0.0f, "0", adConfig);
            }
        }

        @Override
        public void onAdOpened() {
            Log.i(TAG, "AdMob onAdOpened !");
            TellalinCustomNetworkAdDelegate.onAdDisplayed(context, network, adConfig);
        }

        public void setAdUnitID(String adUnitID) {
            this.adUnitID = adUnitID;
        }

        public void setInterstitialAd(InterstitialAd interstitialAd) {
            this.interstitialAd = interstitialAd;
        }

        /**
         * The duration comes from TellalinManager for this network. Timer(true) runs on a daemon
         * thread, so the timeout task and its failure callback run off the caller's thread.
         */
        public void startTimer() {
            this.isTimedOut = false;
            long timeOutDuration = TellalinManager.getCachingTimeOutDuration(context, network);
            timer = new Timer(true);
            TimerTask timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    // The flag is set before reporting so that later load callbacks stay silent.
                    isTimedOut = true;
                    stopTimer();
                    Log.e(TAG, "Time Out In Fetching Ad");
                    TellalinCustomNetworkAdDelegate
                            .onAdCachingFailed(context, "Time Out In Fetching Ad", network,
                                    adConfig, true, false);
                }
            };
            timer.schedule(timeoutTask, timeOutDuration);
        }
    }
}
