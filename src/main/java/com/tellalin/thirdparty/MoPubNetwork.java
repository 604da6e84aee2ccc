/*
 * Connects the MoPub SDK to Tellalin's custom network callbacks, and reports every outcome through
 * static TellalinCustomNetworkAdDelegate methods. initNetwork must succeed first: it stores the
 * Activity context and the network whose custom data maps screens to MoPub ad units, and it
 * registers lifecycle callbacks that forward the launcher activity's events to MoPub. fetchAd,
 * checkAdAvailable and showAd each resolve an ad unit id from the screen name, then branch on
 * whether the config is rewarded. Rewarded loads are guarded by a timeout Timer, and the flags
 * isTimedOut and isAdAvailableSinceLastCall let the timer and the MoPub load callbacks send one
 * result to Tellalin between them.
 */
package com.tellalin.thirdparty;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.delegates.TellalinCustomNetworkAdDelegate;
import com.app.pokktsdk.model.Network;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Adapts MoPub to Tellalin's custom network interface. Rewarded ads go through MoPub's static
 * rewarded API. Interstitials are kept per ad unit in adMap. Rewarded callbacks report against the
 * single adConfig field, which is the config last passed to fetchAd or showAd for a rewarded ad.
 */
public class MoPubNetwork implements AdNetwork, Application.ActivityLifecycleCallbacks, MoPubRewardedVideoListener {
    private static final String TAG = "TELLALIN_MOPUB";
    private static final String REWARDED_AD_UNIT_ID = "rewardedAdUnitId";
    /**
     * Keyed by the id getAdUnitId resolves; an entry is added only by onInterstitialLoaded, so a
     * key here means a load finished for that unit.
     */
    private Map<String,MoPubInterstitial> adMap;
    /**
     * Class name of the activity given to the first successful init; lifecycle callbacks forward
     * to MoPub only for activities of this class, and while it is null none match.
     */
    private String activityClassName = null;
    private Context context = null;
    private boolean isInitialized = false;
    /**
     * Replaced on every initNetwork call and read by getAdUnitId, so initNetwork must run before
     * any fetch, check or show.
     */
    private Network network;
    private AdConfig adConfig;
    private Timer timer;
    /**
     * Written by the timer task on the Timer's thread and read by the MoPub load callbacks; it
     * stays true until the next startTimer.
     */
    private boolean isTimedOut = false;
    /**
     * True only when a rewarded load succeeded after its timeout had already reported failure; the
     * next rewarded fetchAd then reports success without loading again.
     */
    private boolean isAdAvailableSinceLastCall = false;

    /**
     * Inner class for MoPubInterstitial Listener
     */
    class MoPubInterstitialListener implements MoPubInterstitial.InterstitialAdListener {

        /**
         * Each interstitial reports against the config of the fetch that created it, unlike
         * rewarded callbacks, which share the adConfig field.
         */
        private AdConfig config;

        public MoPubInterstitialListener(AdConfig config){
            this.config = config;
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {

        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            // The entry is dropped after dismissal, so the next fetchAd for this unit loads a new
            // interstitial instead of reporting the shown one as cached.
            TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, config);
            adMap.remove(getAdUnitId(config));
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            // No entry is stored on failure, so the next fetchAd for this unit starts a new load.
            TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, errorCode.name(), network, config, true, false);
        }

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            // Stored before the completion callback, so a checkAdAvailable made from that callback
            // already finds it ready.
            adMap.put(getAdUnitId(config), interstitial);
            TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, 0, "0", config);
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            TellalinCustomNetworkAdDelegate.onAdDisplayed(context, network, config);
        }

    }

    public MoPubNetwork() {
        super();
        adMap = new HashMap<String,MoPubInterstitial>();
    }

    /**
     * Checked during init so that getAdUnitId can later read the custom data without a null check.
     */
    private boolean extrasAreValid(Network network) {
        return network != null && network.getCustomData() != null;
    }

    /**
     * Example: custom data "screens_mapping_data" = {"home":"{\"network_screen\":\"u1\"}"} and
     * screen "home" give "u1". An unknown screen makes optString return "", new JSONObject("")
     * throws, the error is logged, and the id falls back to the screen name.
     */
    private String getAdUnitId(AdConfig adConfig) {
        String adUnitId = "";
        if (network.getCustomData().containsKey("screens_mapping_data")) {
            try {
                JSONObject screensMapping = new JSONObject(network.getCustomData().get("screens_mapping_data"));
                String mappingData = screensMapping.optString(adConfig.getScreenName());
                JSONObject mappingObj = new JSONObject(mappingData);
                adUnitId = mappingObj.optString("network_screen");
            }catch (Exception e){
                Log.e(TAG, "Invalid Mapping Json", e);
            }
        }
        // Covers a mapping object without "network_screen" (optString returns "") as well as a
        // missing or unparsable mapping.
        if (adUnitId == null || adUnitId.length() == 0) {
            adUnitId = adConfig.getScreenName();
        }

        return adUnitId;
    }

    /**
     * With failAsClose, Tellalin is told the ad closed rather than that caching failed.
     */
    private void requestFailed(String message, AdConfig adConfig, boolean failAsClose) {
        if (failAsClose) {
            TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
        } else {
            TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, message, network, adConfig, false, false);
        }
    }

    /**
     * Class.forName throws ClassNotFoundException or a linkage Error when a class is absent;
     * catching Throwable covers both, and one missing class is enough to return false.
     */
    private boolean sdkEnabled() {
        boolean response = false;
        try {
            Class.forName("com.mopub.common.MoPub");
            Class.forName("com.mopub.common.MoPubReward");
            Class.forName("com.mopub.mobileads.MoPubErrorCode");
            response = true;
        } catch (Throwable ignored) {
            Log.e(TAG, "MoPub SDK not found");
        }
        return response;
    }

    @Override
    public void checkAdAvailable(AdConfig adConfig) {
        // Exactly one availability callback per call: true on an early return, otherwise false at
        // the end, including when a lookup throws.
        String mopubUnitId = getAdUnitId(adConfig);

        if (adConfig.isRewarded()) {
            try {
                if (MoPub.hasRewardedVideo(mopubUnitId)) {
                    TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
                    return;
                }
            } catch (Throwable e) {
                Log.e(TAG, "Failed to find availability", e);
            }
        }else{
            if(adMap.containsKey(mopubUnitId)) {
                try {
                    MoPubInterstitial interstitial = adMap.get(mopubUnitId);
                    // An entry that is not ready is reported as unavailable but left in adMap;
                    // showAd is what removes it.
                    if (interstitial.isReady()) {
                        TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
                        return;
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "Failed to find availability", e);
                }
            }
        }

        TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, false);
    }

    @Override
    public void fetchAd(Network network, AdConfig adConfig) throws Exception {
        // Resolved from the network field set by initNetwork; the network parameter only goes to
        // the delegate callbacks below.
        String mopubUnitId = getAdUnitId(adConfig);

        if (adConfig.isRewarded()) {
            // Stored before loading so the rewarded callbacks and the timeout report against this
            // fetch.
            this.adConfig = adConfig;
            // Consumes the success that arrived after the last timeout; clearing the flag first
            // means it is reported once.
            if (isAdAvailableSinceLastCall) {
                isAdAvailableSinceLastCall = false;
                TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, 0, "0", adConfig);
            } else {
                try {
                    MoPub.loadRewardedVideo(mopubUnitId);
                    // Started after loadRewardedVideo returns; if that call throws, no new timer
                    // exists, and the catch cancels any earlier one.
                    startTimer();
                } catch (Throwable throwable) {
                    isAdAvailableSinceLastCall = false;
                    Log.e(TAG, throwable.getMessage(), throwable);
                    if (timer != null)
                        timer.cancel();

                    TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, throwable.getMessage(), network, adConfig, true, false);
                }
            }
        }else{
            // A stored interstitial is reported as cached without checking isReady; showAd handles
            // one that is not ready.
            if(adMap.containsKey(mopubUnitId)){
                TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, 0, "0", adConfig);
            }else{
                try {
                    // The cast needs the Activity context that initNetwork stored.
                    MoPubInterstitial interstitial = new MoPubInterstitial((Activity)context, mopubUnitId);
                    interstitial.setInterstitialAdListener(new MoPubInterstitialListener(adConfig));
                    interstitial.load();
                }catch(Throwable throwable){
                    Log.e(TAG, throwable.getMessage(), throwable);
                    TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, throwable.getMessage(), network, adConfig, true, false);
                }
            }
        }
    }

    @Override
    public void initNetwork(Context context, TellalinConfig config, Network network) throws Exception {
        // This runs on every call, even when already initialized. Later calls replace network but
        // keep the context (onActivityCreated moves it to a recreated launcher activity).
        this.network = network;
        // Locks on the class object, so init calls from all instances run one at a time.
        synchronized (MoPubNetwork.class) {
            if (isInitialized) {
                Log.d(TAG, "MoPub Network init network already initialized!!");
            } else {
                if (!(context instanceof Activity)) {
                    throw new Exception("MoPub Init Configurations Error!. MoPub Needs Activity context");
                }
                // Stored before the SDK and extras checks, so it stays set even when init then
                // throws.
                this.context = context;

                if (!sdkEnabled()) {
                    throw new Exception("MoPub Init Configurations Error!");
                }

                try {
                    // Unregistering first keeps a single registration when an earlier attempt
                    // registered and then threw at the extras check, leaving isInitialized false.
                    activityClassName = ((Activity) context).getClass().getName();
                    ((Activity) this.context).getApplication().unregisterActivityLifecycleCallbacks(this);
                    ((Activity) this.context).getApplication().registerActivityLifecycleCallbacks(this);

                    if (!extrasAreValid(network)) {
                        throw new Exception("MoPub Network Init Configurations Error!");
                    }

                    MoPub.initializeRewardedVideo(((Activity)context));
                    MoPub.onCreate((Activity) context);
                    MoPub.setRewardedVideoListener(this);

                    // Set last, so any throw above leaves it false and the next initNetwork call
                    // retries the whole setup.
                    isInitialized = true;
                } catch (Throwable t) {
                    // Every failure in this block, including the extras check, surfaces as this
                    // one message, and the cause is not attached.
                    throw new Exception("MoPub Init Configurations Error or SDK Error!");
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try {
            // A recreated launcher activity becomes the context, and MoPub is created for it.
            if (activity.getClass().getName().equals(activityClassName)) {
                Log.d(TAG, "Created MoPub");
                context = activity;
                MoPub.onCreate(activity);
            }
        }catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The context is not changed here; it only moves when onActivityCreated sees a new
        // instance of the same class.
        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Log.d(TAG, "Destroyed MoPub");
                MoPub.onDestroy(activity);
            }
        }catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Each forwarding callback catches Throwable and prints it, so a MoPub error never
        // propagates into the app's lifecycle dispatch.
        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Log.d(TAG, "Paused MoPub");
                MoPub.onPause(activity);
            }
        }catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Log.d(TAG, "Resumed MoPub");
                MoPub.onResume(activity);
            }
        }catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Log.d(TAG, "Started MoPub");
                MoPub.onStart(activity);
            }
        }catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Log.d(TAG, "Stopped MoPub");
                MoPub.onStop(activity);
            }
        }catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // ****** Rewarded Video Ads Events - START
    @Override
    public void onRewardedVideoClosed(@NonNull String s) {
        // The ad unit string is ignored; the close is reported against the shared adConfig.
        Log.d(TAG, "onRewardedVideoClosed");
        TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
    }

    @Override
    public void onRewardedVideoCompleted(@NonNull Set<String> set, @NonNull MoPubReward moPubReward) {
        Log.d(TAG, "onRewardedVideoCompleted. Rewarded amount: " + moPubReward.getAmount());
        // Completion goes out before gratification, and gratification carries MoPub's reward
        // amount.
        TellalinCustomNetworkAdDelegate.onRewardedAdCompleted(context, network, adConfig);
        TellalinCustomNetworkAdDelegate.onRewardedAdGratified(context, moPubReward.getAmount(), network, adConfig);
    }

    @Override
    public void onRewardedVideoLoadFailure(@NonNull String s, @NonNull MoPubErrorCode moPubErrorCode) {
        Log.d(TAG, "onRewardedVideoLoadFailure: " + moPubErrorCode.name());
        // When the timer has already fired, the failure was reported by it. Only the flag is
        // cleared here, so Tellalin gets one failure callback per load.
        if (!isTimedOut) {
            isAdAvailableSinceLastCall = false;
            TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed", network, adConfig, true, false);

            // Cancelling keeps the pending timeout from reporting a second failure for this load.
            if (timer != null)
                timer.cancel();
        } else {
            isAdAvailableSinceLastCall = false;
        }
    }

    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String s) {
        Log.d(TAG, "onRewardedVideoLoadSuccess");
        // After a timeout the failure has already gone to Tellalin. So the success is not reported
        // now but remembered for the next fetchAd.
        if (!isTimedOut) {
            isAdAvailableSinceLastCall = false;
            TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, 0, "0", adConfig);

            // Without cancelling, the timer would later report a caching failure for a load that
            // already succeeded.
            if (timer != null)
                timer.cancel();
        } else {
            isAdAvailableSinceLastCall = true;
        }
    }

    @Override
    public void onRewardedVideoPlaybackError(@NonNull String s, @NonNull MoPubErrorCode moPubErrorCode) {
        // Only logged; Tellalin gets no callback for a playback error.
        Log.d(TAG, "onRewardedVideoPlaybackError");
    }

    @Override
    public void onRewardedVideoStarted(@NonNull String s) {
        Log.d(TAG, "onRewardedVideoStarted");
        // Display is reported from here, not from showAd, so it fires only once MoPub actually
        // starts the video.
        TellalinCustomNetworkAdDelegate.onAdDisplayed(context, network, adConfig);
    }

    /**
     * Arms the rewarded caching timeout and resets isTimedOut for this load. The Timer is a
     * daemon, so it does not keep the process alive. Each call cancels the earlier Timer, which
     * an earlier load may still have pending, and creates a new one.
     */
    private void startTimer() {
        isTimedOut = false;
        if (timer != null)
            timer.cancel();

        // Timer.schedule takes milliseconds, so this duration is used as a count of milliseconds.
        long delay = TellalinManager.getCachingTimeOutDuration(context, network);
        timer = new Timer(true);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                isAdAvailableSinceLastCall = false;
                // Sequence: fetch at t0, timeout fires and reports failure with isTimedOut true; a
                // later MoPub success sets isAdAvailableSinceLastCall, and the next fetchAd
                // reports completion immediately.
                isTimedOut = true;
                Log.e(TAG, "Time Out In Fetching Video");
                TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed", network, adConfig, true, false);
            }
        };
        timer.schedule(timerTask, delay);
    }


    // ****** Rewarded Video Ads Events - END

    @Override
    public void showAd(Network network, AdConfig adConfig, boolean failAsClose) {
        // The network parameter is not read; unit lookup and requestFailed both use the field set
        // by initNetwork.
        String mopubUnitId = getAdUnitId(adConfig);

        if (adConfig.isRewarded()) {
            // Stored so the started, completed and closed callbacks of this show report against
            // this config.
            this.adConfig = adConfig;

            try {
                // Show is attempted only when MoPub reports a loaded video for the unit; otherwise
                // the failure goes out right away as caching failed or as closed.
                if (MoPub.hasRewardedVideo(mopubUnitId)) {
                    MoPub.showRewardedVideo(mopubUnitId);
                } else {
                    Log.i(TAG, "No Ad is currently available!!");
                    requestFailed("Ad Not Available !", adConfig, failAsClose);
                }
            } catch (Throwable e) {
                Log.i(TAG, "No Ad is currently available!!");
                requestFailed("Ad Not Available !", adConfig, failAsClose);
            }
        }else{
            if(adMap.containsKey(mopubUnitId)){
                MoPubInterstitial interstitial = adMap.get(mopubUnitId);
                try{
                    if(interstitial.isReady()){
                        interstitial.show();
                    }else{
                        Log.i(TAG, "No Interstitial is currently available!!");
                        // A stale entry is dropped so the next fetchAd loads a fresh interstitial
                        // instead of reporting this one as cached.
                        adMap.remove(mopubUnitId);
                        requestFailed("Ad Not Available !", adConfig, failAsClose);
                    }
                }catch (Throwable e){
                    // Same removal when show or isReady throws, so the unit does not stay stuck on
                    // a broken interstitial.
                    adMap.remove(mopubUnitId);
                    requestFailed("Ad Not Available !", adConfig, failAsClose);
                }
            }else{
                // No entry means no interstitial finished loading for this unit, either because
                // none was fetched or because its load failed.
                requestFailed("Ad Not Available !", adConfig, failAsClose);
            }
        }
    }

}
