/*
 * Connects the AppLovin ad SDK to Tellalin's custom-network delegate. The host calls initNetwork
 * once with an Activity, then fetchAd to cache an ad, checkAdAvailable to ask about it and showAd
 * to display it, and every outcome goes back through static TellalinCustomNetworkAdDelegate
 * callbacks. Rewarded ads use a preloaded incentivized interstitial whose load, display, playback
 * and reward events arrive on this same object through the AppLovin listener interfaces, while
 * non-rewarded ads only check for and show AppLovin's interstitial dialog. A timer bounds each
 * rewarded preload, and the two screen-name fields act as per-slot locks that are cleared to "" on
 * close, failure or timeout.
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
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapter between AppLovin and Tellalin. It holds one rewarded slot and one non-rewarded slot. Each
 * slot is bound to a single screen name (compared ignoring case) and is free again once that name
 * is reset to "".
 */
public class AppLovinNetwork implements AdNetwork, AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener, AppLovinAdDisplayListener, AppLovinAdLoadListener, AppLovinAdClickListener,Application.ActivityLifecycleCallbacks {
    private static final String TAG = AppLovinNetwork.class.getName();
    /**
     * Holds the same Activity as launcherActivity after initialization, and both are replaced
     * together when that activity is recreated.
     */
    private Context context = null;
    private Activity launcherActivity = null;
    private boolean isInitialized = false;
    /**
     * Reward amount sent with rewarded caching and gratification reports; it starts from the
     * "amount" custom data and is overwritten by any verified reward that carries its own amount.
     */
    private float amount = 0.0f;
    private Network network = null;
    /**
     * Set by the timer task and reset by startTimer; while it is true, load callbacks do not
     * report a result, because the timeout has already reported a failure.
     */
    private boolean isTimedOut = false;
    private Timer timer;
    /**
     * Set when a rewarded ad loads after its timeout, so the next rewarded fetchAd reports
     * completion at once instead of preloading again.
     */
    private boolean isAdAvailableSinceLastCall = false;
    /**
     * An empty string means the rewarded slot is free; any other value is the screen that holds
     * it.
     */
    private String currentRewardedAdScreen = "";
    private String currentNonRewardedAdScreen = "";

    /**
     * Every rewarded callback reports with this config, and both fetchAd and showAd overwrite it,
     * so events always carry the latest caller's config.
     */
    private AdConfig rewardedAdConfig;
    private AdConfig nonRewardedAdConfig;

    /**
     * Created lazily on the first rewarded fetch and set back to null after a failed load, so the
     * next fetch starts with a new instance.
     */
    private AppLovinIncentivizedInterstitial incentivizedInterstitial;
    /**
     * Exists only while a non-rewarded ad is on screen, from showAd until its hide callback.
     */
    private AppLovinInterstitialAdDialog adDialog;


    /**
     * Locks on the class, so initializations across instances run one at a time. Initialization
     * succeeds only with an Activity context, the AppLovin classes present, and a non-null network
     * with custom data. Any other case throws and leaves isInitialized false, so a later call can
     * try again. A second call after success only logs.
     */
    @Override
    public void initNetwork(Context context, TellalinConfig tellalinConfig, Network network) throws Exception {
        Log.i(TAG, "AppLovin init network called!!");
        synchronized (AppLovinNetwork.class) {
            if (isInitialized) {
                Log.i(TAG, "AppLovin init network already initialized!!");
            } else if (!(context instanceof Activity)) {
                throw new Exception("AppLovin Init Configurations Error!. AppLovin Needs Activity context");
            }else if (!sdkEnabled()) {
                throw new Exception("AppLovin Init Error!");
            } else {
                this.context = context;
                this.network = network;

                this.launcherActivity = (Activity) context;
                // Unregistering first means a retry after an earlier failed attempt, which may
                // already have registered, does not add this object a second time.
                launcherActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
                launcherActivity.getApplication().registerActivityLifecycleCallbacks(this);

                if (network != null && network.getCustomData() != null) {
                    if (network.getCustomData().containsKey("amount")) {
                        try {
                            // For example, "2.5" gives 2.5f, while "abc" is only logged and amount
                            // stays at its previous value, 0.0 on a first run, without stopping
                            // initialization.
                            amount = Float.parseFloat(network.getCustomData().get("amount"));
                        } catch (Exception e) {
                            Log.e(TAG, "Could not parse amount", e);
                        }
                    }

                    try {
                        AppLovinSdk.initializeSdk(context);
                        Log.i(TAG, "AppLovin init network initialized !!");
                    } catch (Throwable e) {
                        throw new Exception("AppLovin SDK Init Error!");
                    }
                } else {
                    throw new Exception("AppLovin Init Configurations Error!");
                }
                // Reached only after every check and the SDK initialization have passed.
                isInitialized = true;
            }
        }
    }

    /**
     * Probes three AppLovin classes by name. Catching Throwable turns a missing class or a linkage
     * error into false instead of a crash.
     */
    private boolean sdkEnabled() {
        try {
            Class.forName("com.applovin.sdk.AppLovinSdk");
            Class.forName("com.applovin.adview.AppLovinIncentivizedInterstitial");
            Class.forName("com.applovin.sdk.AppLovinAd");
            return true;
        } catch (Throwable t) {
            Log.e(TAG, "AppLovin SDK not found");
        }
        return false;
    }

    /**
     * Runs under the instance lock, like showAd. If the slot is held by a different screen, the
     * request fails with the caller's config and no state changes. For example, with the rewarded
     * slot held by "Home", a fetch for "home" goes ahead because case is ignored, while a fetch
     * for "Shop" fails.
     */
    @Override
    public synchronized void fetchAd(Network network, AdConfig config) throws Exception {
        Log.i(TAG, "Cache Ad called!!");

        if(config.isRewarded()){
            if(currentRewardedAdScreen.length() != 0 && !currentRewardedAdScreen.equalsIgnoreCase(config.getScreenName())){
                TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Cache Ad Failed !", network, config, true, false);
            }else {
                rewardedAdConfig = config;
                currentRewardedAdScreen = config.getScreenName();

                // Reports an ad that arrived after an earlier timeout and clears the flag, so it
                // is used only once.
                if (isAdAvailableSinceLastCall) {
                    isAdAvailableSinceLastCall = false;
                    Log.i(TAG, "Video is cached since last call !!");
                    TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, amount, "0", rewardedAdConfig);
                } else {
                    try {
                        if (incentivizedInterstitial == null) {
                            Log.i(TAG, "Creating incentivized interstitial !!");
                            incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(context);
                        }
                        // The outcome arrives later in adReceived or failedToReceiveAd on this
                        // object, and startTimer then bounds how long that may take.
                        incentivizedInterstitial.preload(this);
                        startTimer();
                    } catch (Throwable e) {
                        // Cancels any timer still pending so that it cannot report a second
                        // failure for this fetch.
                        if (timer != null)
                            timer.cancel();
                        isAdAvailableSinceLastCall = false;
                        Log.e(TAG, e.getMessage(), e);
                        currentRewardedAdScreen = "";
                        TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed", network, rewardedAdConfig, true, false);
                    }
                }
            }
        }else {
            if(currentNonRewardedAdScreen.length() != 0 && !currentNonRewardedAdScreen.equalsIgnoreCase(config.getScreenName())){
                TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed !", network, config, true, false);
            }else {
                // Non-rewarded ads are never preloaded here; the fetch only asks AppLovin whether
                // one is ready, and binds the screen only when it is, so a failure leaves the slot
                // free.
                nonRewardedAdConfig = config;

                if(AppLovinInterstitialAd.isAdReadyToDisplay(launcherActivity)){
                    currentNonRewardedAdScreen = config.getScreenName();
                    TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, 0.0f, "0", nonRewardedAdConfig);
                }else {
                    TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed", network, nonRewardedAdConfig, true, false);
                }
            }
        }
    }

    /**
     * Arms a one-shot timeout whose length Tellalin supplies for this network. If it fires first,
     * it reports a caching failure with the current rewarded config and frees the rewarded slot.
     */
    private void startTimer() {
        // Reset for every preload so a timeout from an earlier fetch does not suppress this
        // fetch's result. A timer an earlier fetch left pending is cancelled first, so it cannot
        // report a false timeout.
        isTimedOut = false;
        if (timer != null)
            timer.cancel();
        long timeOutDuration = TellalinManager.getCachingTimeOutDuration(context, network);
        // Passing true makes the timer thread a daemon, so a pending timeout does not keep the
        // process alive.
        timer = new Timer(true);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                isAdAvailableSinceLastCall = false;
                isTimedOut = true;
                Log.e(TAG, "Time Out In Fetching Video");
                currentRewardedAdScreen = "";
                TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Time Out In Fetching Video", network, rewardedAdConfig, true, false);
            }
        };
        // Fires once after timeOutDuration milliseconds unless adReceived or failedToReceiveAd
        // cancels it first.
        timer.schedule(timerTask, timeOutDuration);
    }


    /**
     * If the load finishes before the timeout, it reports completion and stops the timer. If it
     * finishes after, it reports nothing, because a failure was already sent, and sets the flag so
     * the next fetchAd can report the ad at once.
     */
    @Override
    public void adReceived(AppLovinAd ad) {
        Log.i(TAG, "AppLovin adReceived !!");

        if (!isTimedOut) {
            isAdAvailableSinceLastCall = false;
            TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, amount, "0", rewardedAdConfig);
            if (timer != null)
                timer.cancel();
        } else {
            isAdAvailableSinceLastCall = true;
        }
    }

    /**
     * Maps the error code to a readable cause; an unknown code keeps "Unspecified Error !". For
     * example, 204 becomes "No Campaigns from Applovin.". After a timeout, no second failure is
     * reported, but the instance and slot are still reset.
     */
    @Override
    public void failedToReceiveAd(int errorCode) {
        Log.i(TAG, "AppLovin failedToReceiveAd !" + errorCode);
        String errorCauseString = "Unspecified Error !";
        // AppLovin error codes
        switch (errorCode) {
            case 204:
                errorCauseString = "No Campaigns from Applovin.";
                break;
            case -600:
                errorCauseString = "User exited out of the video.";
                break;
            case -400:
                errorCauseString = "Unknown server-side error.";
                break;
            case -500:
                errorCauseString = "Reward validation requested timed out.";
                break;
            case -202:
            case -201:
            case -200:
                errorCauseString = "Attempt to cache a resource to the filesystem failed.";
                break;
            case -102:
                errorCauseString = "Network conditions prevented the SDK from receiving an ad.";
                break;
            case -300:
                errorCauseString = "Requested for a rewarded video before one was available.";
                break;
            case -6:
                errorCauseString = "Failure to render an ad on screen.";
                break;
        }

        Log.i(TAG, "Could not show ad from AppLovin for reason: " + errorCauseString);
        if (!isTimedOut) {
            isAdAvailableSinceLastCall = false;
            TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, errorCauseString, network, rewardedAdConfig, true, false);
            if (timer != null)
                timer.cancel();
        }
        // Dropping the instance makes the next fetchAd create a new one.
        incentivizedInterstitial = null;
        currentRewardedAdScreen = "";
    }

    /**
     * Sends exactly one availability callback per call. A rewarded ad counts only when the slot is
     * bound to this exact screen and the interstitial is ready, so an empty slot does not match. A
     * non-rewarded ad counts when the slot is free or matches and AppLovin has one ready, and in
     * that case the slot is bound as a side effect. Any exception is logged and reported as
     * unavailable.
     */
    @Override
    public void checkAdAvailable(AdConfig adConfig) {
        boolean isAdAvailable = false;
        try {
            if (adConfig.isRewarded()) {
                if (currentRewardedAdScreen.equalsIgnoreCase(adConfig.getScreenName()) && incentivizedInterstitial != null && incentivizedInterstitial.isAdReadyToDisplay()) {
                    isAdAvailable = true;
                }
            } else {
                if ((currentNonRewardedAdScreen.length() == 0 || currentNonRewardedAdScreen.equalsIgnoreCase(adConfig.getScreenName())) && AppLovinInterstitialAd.isAdReadyToDisplay(launcherActivity)) {
                    currentNonRewardedAdScreen = adConfig.getScreenName();
                    isAdAvailable = true;
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "Failed to find availability", e);
        }

        if (isAdAvailable) {
            TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
        } else {
            TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, false);
        }
    }

    /**
     * isAftercaching decides how a failure is reported: requestFailed reports it as a close when
     * it is true and as a caching failure when it is false.
     */
    @Override
    public synchronized void showAd(Network network, AdConfig config, boolean isAftercaching) {
        Log.i(TAG, "AppLovin play Ad called!!");
        if(config.isRewarded()){
            if(currentRewardedAdScreen.length() != 0 && !currentRewardedAdScreen.equalsIgnoreCase(config.getScreenName())){
                Log.i(TAG, "Wrong Info Passed After caching !");
                requestFailed("Ad Not Available !", config, isAftercaching);
            }else {
                rewardedAdConfig = config;
                boolean isAdAvailable = false;
                try {
                    if (incentivizedInterstitial != null && incentivizedInterstitial.isAdReadyToDisplay()) {
                        isAdAvailable = true;
                    }
                    if (isAdAvailable) {
                        // Passes this object as each of the four listeners, so the reward,
                        // playback, display and click events come back to the methods below.
                        incentivizedInterstitial.show(launcherActivity, this, this, this, this);
                    } else {
                        Log.i(TAG, "No rewarded ad is currently available!!");
                        requestFailed("Ad Not Available !", rewardedAdConfig, isAftercaching);
                    }
                } catch (Throwable e) {
                    requestFailed("Ad Not Available !", rewardedAdConfig, isAftercaching);
                }

            }
        }else {
            if(currentNonRewardedAdScreen.length() != 0 && !currentNonRewardedAdScreen.equalsIgnoreCase(config.getScreenName())){
                requestFailed("Ad Not Available !", config, isAftercaching);
            }else {
                nonRewardedAdConfig = config;
                try {
                    boolean isAdAvailable = false;
                    if(AppLovinInterstitialAd.isAdReadyToDisplay(launcherActivity)){
                        isAdAvailable = true;
                    }
                    if (isAdAvailable) {
                        // A new dialog is built for each show, and its own display listener
                        // reports the display and the close with nonRewardedAdConfig instead of
                        // using this object's rewarded handlers.
                        adDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), launcherActivity);
                        adDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                            @Override
                            public void adDisplayed(AppLovinAd appLovinAd) {
                                Log.i(TAG, "AppLovin interstitial Displayed !!");
                                TellalinCustomNetworkAdDelegate.onAdDisplayed(context, network, nonRewardedAdConfig);
                            }
                            @Override
                            public void adHidden(AppLovinAd appLovinAd) {
                                Log.i(TAG, "AppLovin interstitial Closed !!");
                                TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, nonRewardedAdConfig);
                                // Frees the non-rewarded slot once the ad closes, then dismisses
                                // the dialog and drops it.
                                currentNonRewardedAdScreen = "";
                                adDialog.dismiss();
                                adDialog = null;
                            }
                        });
                        adDialog.show();
                    } else {
                        requestFailed("Ad Not Available !", config, isAftercaching);
                    }
                } catch (Throwable e) {
                    requestFailed("Ad Not Available !", config, isAftercaching);
                }
            }
        }
    }

    /**
     * Frees the slot for the config's kind, rewarded or not, and then reports either a close or a
     * caching failure. The flags passed to the caching failure here differ from the ones fetchAd
     * and the timeout pass.
     */
    private void requestFailed(String error, AdConfig config, boolean isAftercaching){
        if(config.isRewarded()){
            currentRewardedAdScreen = "";
        }else {
            currentNonRewardedAdScreen = "";
        }
        if (isAftercaching) {
            TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, config);
        } else {
            TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, error, network, config, false,false);
        }
    }

    /**
     * Only logs; a rewarded display is reported from videoPlaybackBegan instead.
     */
    @Override
    public void adDisplayed(AppLovinAd ad) {
        Log.i(TAG, "AppLovin adDisplayed !!");
    }

    /**
     * Reports the rewarded ad as closed and frees the rewarded slot. Non-rewarded closes never
     * reach this method, because their dialog has its own listener.
     */
    @Override
    public void adHidden(AppLovinAd ad) {
        Log.i(TAG, "AppLovin adHidden !!");
        TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, rewardedAdConfig);
        currentRewardedAdScreen = "";
    }

    @Override
    public void adClicked(AppLovinAd ad) {
        Log.i(TAG, "AppLovin adClicked!");
    }

    /**
     * A reward map with an "amount" entry updates the stored amount, so "10" becomes 10.0f, and
     * that value is also used in later caching reports. A value that is missing, cannot be parsed
     * or is not a String leaves the previous amount in place. The gratification is reported in
     * every case.
     */
    @Override
    public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
        Log.i(TAG, "AppLovin userRewardVerified !!");
        try {
            if (map.containsKey("amount")) {
                amount = Float.parseFloat((String) map.get("amount"));
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse amount");
        }
        TellalinCustomNetworkAdDelegate.onRewardedAdGratified(context, amount, network, rewardedAdConfig);
    }

    /**
     * These reward outcomes are only logged and send no delegate callback.
     */
    @Override
    public void userOverQuota(AppLovinAd appLovinAd, Map map) {
        Log.i(TAG, "AppLovin userOverQuota!!");
    }

    @Override
    public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
        Log.i(TAG, "userRewardRejected!!");
    }

    @Override
    public void validationRequestFailed(AppLovinAd appLovinAd, int responseCode) {
        Log.i(TAG, "validationRequestFailed!!");
    }

    /**
     * A declined view is reported the same way as a hidden ad: a close, and the rewarded slot is
     * freed.
     */
    @Override
    public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
        Log.i(TAG, "userDeclinedToViewAd!!");
        TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, rewardedAdConfig);
        currentRewardedAdScreen = "";
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd) {
        Log.i(TAG, "AppLovin videoPlaybackBegan !");
        TellalinCustomNetworkAdDelegate.onAdDisplayed(context, network, rewardedAdConfig);
    }

    /**
     * fullyWatched alone decides between a completed report and a skipped report; percentViewed is
     * only logged.
     */
    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
        Log.i(TAG, "AppLovin videoPlaybackEnded!! PercentageViewed :" + percentViewed + " fullywatched: " + fullyWatched);
        if (!fullyWatched) {
            TellalinCustomNetworkAdDelegate.onRewardedAdSkipped(context, network, rewardedAdConfig);
        } else {
            TellalinCustomNetworkAdDelegate.onRewardedAdCompleted(context, network, rewardedAdConfig);
        }
    }

    /**
     * When an activity of the same class as the launcher is created again, it replaces both
     * references, so later shows and availability checks use the new Activity. Any exception while
     * comparing is logged and ignored.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "activity create callback for activity " +  activity + " and launcher was " + launcherActivity );
        try {
            if( activity.getClass().getName().equals( launcherActivity.getClass().getName() )) {
                Log.d(TAG, "Created AppLovin");
                launcherActivity = activity;
                context =  activity;
            }
        } catch (Exception e) {
            Log.e(TAG, "Create failed");
        }
    }

    /**
     * The remaining lifecycle callbacks do nothing.
     */
    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

}
