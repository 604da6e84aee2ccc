package com.app.pokktsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.app.pokktsdk.delegates.AdCampaignDelegate;
import com.app.pokktsdk.delegates.DelegateFactory;
import com.app.pokktsdk.delegates.ToastMessageDelegate;
import com.app.pokktsdk.enums.TellalinEvents;
import com.app.pokktsdk.enums.TellalinIntegrationType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.EventInfo;
import com.app.pokktsdk.model.InAppPurchaseDetail;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.NetworkTrackerInfo;
import com.app.pokktsdk.notification.NotificationScheduler;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.tasks.CheckCampaignAvailableTask;
import com.app.pokktsdk.tasks.CheckTransactionOperationTask;
import com.app.pokktsdk.tasks.RemoveExpiredOffersTask;
import com.app.pokktsdk.tasks.SendAppInstallEventTask;
import com.app.pokktsdk.tasks.SendIAPDetailsTask;
import com.app.pokktsdk.tasks.SendNetworkTrackerTask;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;

/**
 * Tellalin Manager class
 */
public class TellalinManager {

    /**
     * Ad caching entry point. Once the SDK is initialised, every outcome other than starting a
     * campaign fetch is reported through onAdCachingFailed when an ad delegate is set. Without a
     * delegate, failures are only logged.
     */
    public static void cacheAd(Context context, AdConfig adConfig) {
        Logger.i("Start caching Ad ");
        try {
            // Before init, only the init delegate is told (with false). The ad delegate gets no
            // caching callback in this case.
            if (!TellalinState.isTellalinInitialized()) {
                PokktUtils.callTellalinInitializedDelegate(context, false);
                Logger.e("Cache Ad failed: Init Failed");
            } else {
                if (adConfig == null) {
                    Logger.e("AdConfig is Null");
                    if (DelegateFactory.getAdDelegate() != null)
                        DelegateFactory.getAdDelegate().onAdCachingFailed(null, "AdConfig is null");
                } else {
                    // Internal calls get the clone, adC. Delegate callbacks get the caller's own
                    // adConfig object, so the caller can match a callback to its request.
                    AdConfig adC = adConfig.clone();
                    // Offerwall-only integrations reject every video ad call here with a failure
                    // callback. No network request is made.
                    if(TellalinState.getTellalinConfig().getIntegrationType() == TellalinIntegrationType.INTEGRATION_TYPE_OFFERWALL_ONLY)
                    {
                        if(DelegateFactory.getAdDelegate() != null)
                            DelegateFactory.getAdDelegate().onAdCachingFailed(adConfig, "Invalid Integration");
                    }
                    else {
                        PokktUtils.getAdCampaign(context, adC, true, false);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown inside the try, including one raised from a delegate callback,
            // ends up reported once more as "Caching Failed".
            Logger.printStackTrace(e);
            if (DelegateFactory.getAdDelegate() != null)
                DelegateFactory.getAdDelegate().onAdCachingFailed(adConfig, "Caching Failed");
        }
    }

    /**
     * Check Ad Availability
     *
     * @param context
     * @param adConfig Ad request details
     */
    public static void checkAdAvailability(Context context, AdConfig adConfig) {

        try {
            if (!TellalinState.isTellalinInitialized()) {
                PokktUtils.callTellalinInitializedDelegate(context, false);
                Logger.e("Check Ad Availability failed: Init Failed");
            } else {
                if (adConfig == null) {
                    Logger.e("AdConfig is Null");
                    if (DelegateFactory.getAdDelegate() != null)
                        DelegateFactory.getAdDelegate().onAdAvailabilityStatus(null, false);
                } else {
                    // The same clone rule as in cacheAd applies: adC for internal state lookups,
                    // adConfig for callbacks.
                    AdConfig adC = adConfig.clone();
                    if(TellalinState.getTellalinConfig().getIntegrationType() == TellalinIntegrationType.INTEGRATION_TYPE_OFFERWALL_ONLY)
                    {
                        if(DelegateFactory.getAdDelegate() != null)
                            DelegateFactory.getAdDelegate().onAdAvailabilityStatus(adConfig, false);
                    }
                    else {
                        // An ad that is already available is answered at once with true. No
                        // network call is made in that case.
                        if (TellalinState.isAdAvailable(adC)) {
                            Network network = TellalinState.getCurrentNetwork(adC);
                            try {
                                // The ad-available tracker is sent at most once while
                                // isAdAvailableTrackerSent stays true. The flag is set only after
                                // submit returns, so a failure before that point leaves it false
                                // and a later check tries again.
                                if (!TellalinState.isAdAvailableTrackerSent && network != null) {
                                    // Integer.parseInt throws NumberFormatException for a
                                    // non-numeric network id. That exception is caught below, and
                                    // the tracker is then skipped.
                                    NetworkTrackerInfo networkTrackerInfo = new NetworkTrackerInfo((Integer.parseInt(network.getNetworkId())), TellalinEvents.VIDEO_EVENT_AD_AVAILABLE.getValue(), 1);
                                    new SendNetworkTrackerTask(context, TellalinState.getTellalinConfig(), null).submitParallel(networkTrackerInfo);
                                    TellalinState.isAdAvailableTrackerSent = true;
                                }
                            } catch (Exception e) {
                                Logger.printStackTrace("Could not send ad available tracker", e);
                            } finally {
                                // Runs in finally, so the delegate hears true even when the
                                // tracker could not be built or sent.
                                if (DelegateFactory.getAdDelegate() != null)
                                    DelegateFactory.getAdDelegate().onAdAvailabilityStatus(adConfig, true);
                            }
                        } else {
                            // No ad is ready, so a campaign is requested instead. This branch
                            // makes no delegate call itself.
                            PokktUtils.getAdCampaign(context, adC, false, true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            if (DelegateFactory.getAdDelegate() != null)
                DelegateFactory.getAdDelegate().onAdAvailabilityStatus(adConfig, false);
        }
    }

    /**
     * Uses the tellalinConfig passed in, not the stored global config. It does not check the
     * integration type.
     */
    public static void checkCampaignAvailable(final Context context, TellalinConfig tellalinConfig) {
        Logger.e("Offerwall checkCampaignAvailable called");
        if (!TellalinState.isTellalinInitialized()) {
            PokktUtils.callTellalinInitializedDelegate(context, false);
            Logger.e("Check Campaign Available failed: Init Failed");
        } else {
            //check if campaign available for user or not
            TaskCallback callback = new TaskCallback() {
                @Override
                public void success(Context cxt, TellalinConfig config, String[] result) {
                    //call campaign check listener delegate
                    if (DelegateFactory.getOfferwallDelegate(context) != null) {
                        // Only a positive count in result[0] counts as an available campaign. A
                        // non-numeric value throws inside the callback, which has no catch.
                        int points = Integer.parseInt(result[0]);
                        DelegateFactory.getOfferwallDelegate(context).onOfferwallCampaignCheck(context, points > 0);
                    }
                    PokktUtils.sendAnalyticsEvent(context, "checkCampaignAvailable success", null);
                }

                @Override
                public void failure(Context cxt, TellalinConfig config, String[] result) {
                    // Callbacks use the outer context captured at call time, not cxt.
                    if (DelegateFactory.getOfferwallDelegate(context) != null) {
                        //on fail
                        DelegateFactory.getOfferwallDelegate(context).onOfferwallCampaignCheck(context, false);
                    }
                    PokktUtils.sendAnalyticsEvent(context, "checkCampaignAvailable failed", null);
                }
            };
            new CheckCampaignAvailableTask(context, tellalinConfig, callback).execute();
        }
    }

    /**
     * End current session
     */
    public static void endSession() {
        SessionManager.endSession();
    }

    /***
     * Export logs
     * @param activity
     */
    public static void exportLog(Activity activity) {
        Logger.exportLog(activity);
    }

    /**
     * Method that returns Ad caching time out for the given Network
     *
     * @param context   Activity context
     * @param network   Network configration
     * @return caching time out
     */
    public static long getCachingTimeOutDuration(Context context, Network network) {
        return PokktUtils.getCachingTimeOut(context, network);
    }

    /**
     * Launches the offerwall screen.
     */
    public static void getCoins(final Context context, TellalinConfig tellalinConfig) {

        // Runs before the init check and outside any try. tellalinConfig and its asset value must be
        // non-null here or this throws to the caller.
        Logger.d(tellalinConfig.getOfferWallAssetValue().equals("") ? " Get Coins Called!!" : " Get Coins with asset value Called!!");
        if (!TellalinState.isTellalinInitialized()) {
            PokktUtils.callTellalinInitializedDelegate(context, false);
            Logger.e("get Coins failed: Init Failed");
        } else {
            // These stored values are reset to "" and false by getPendingCoins.
            PokktStorage.getStore(context).setPreAssetValue(tellalinConfig.getOfferWallAssetValue());
            PokktStorage.getStore(context).setPreCloseOnSuccessFlag(tellalinConfig.isCloseOnSuccessFlag());
            try {
                Intent intent = new Intent(context, ShowOfferwallActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity, for example
                // an application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("firstTimeLaunch", true);
                intent.putExtra("tellalinConfig", tellalinConfig);
                context.startActivity(intent);
            } catch (Exception e) {
                // A failed launch is only logged. No delegate is told.
                Logger.printStackTrace(e);
            }
        }
    }

    /**
     * Method to check if any proccessed transactions not reported successfully to the client yet
     *
     * @param context       Activity context
     * @param tellalinConfig   Tellalin configuration
     */
    public static void getPendingCoins(final Context context, TellalinConfig tellalinConfig) {
        Logger.d("getting pending coins...");
        if (!TellalinState.isTellalinInitialized()) {
            PokktUtils.callTellalinInitializedDelegate(context, false);
            Logger.e("Getting Pendign Coins failed: Init Failed");
        } else {
            // Clears any asset value and close flag left by an earlier getCoins call before the
            // transaction check runs.
            PokktStorage.getStore(context).setPreAssetValue("");
            PokktStorage.getStore(context).setPreCloseOnSuccessFlag(false);
            TaskCallback callback = new TaskCallback() {
                @Override
                public void success(Context cxt, TellalinConfig config, String[] result) {
                    // result[0] must parse as an integer and is handed on as the coin count.
                    // result[1] is passed through unchanged.
                    if (DelegateFactory.getOfferwallDelegate(context) != null) {
                        // call the client listener for processed transactions
                        DelegateFactory.getOfferwallDelegate(context).earnedCoins(Integer.valueOf(result[0]), result[1]);
                    } else {
                        Logger.e("getPendingCoins: CheckTransactionOperationTaskCoinResponseListener is null");
                    }
                    PokktUtils.sendAnalyticsEvent(context, "Parsing transaction response", null);
                }

                @Override
                public void failure(Context cxt, TellalinConfig config, String[] result) {
                    //call listener request failed
                    if (DelegateFactory.getOfferwallDelegate(context) != null) {
                        // result[0] carries the failure message passed to requestFailed.
                        DelegateFactory.getOfferwallDelegate(context).requestFailed(result[0]);
                    }
                    PokktUtils.sendAnalyticsEvent(context, "getPendingCoins call failed", null);
                }
            };
            new CheckTransactionOperationTask(context, tellalinConfig, callback).execute();
        }
    }

    /**
     * displays message toast on the screen
     *
     * @param activity  Activity Context
     * @param text      String Text
     */
    public void showToast(Activity activity, String text) {
        ToastMessageDelegate.showToast(activity, text);
    }

    /**
     * Method to get the reward points for an available Rewarded Ad
     *
     * @param adConfig Requesting Ad configuration
     * @return reward points if an ad is available, 0 otherwise
     */
    public static float getRewardedAdVc(AdConfig adConfig) {
        // Returns 0 when not initialized, when adConfig is null, when no ad is available, or on
        // any exception. No delegate is notified on any of these paths.
        float vc = 0.0F;
        try {
            if (!TellalinState.isTellalinInitialized()) {
                Logger.e("Getting Rewarded Ad Vc failed: Init Failed");
            } else {
                if (adConfig == null) {
                    Logger.e("AdConfig is Null");
                } else {
                    AdConfig adC = adConfig.clone();
                    if (TellalinState.isAdAvailable(adC)) {
                        vc = TellalinState.getPoints(adC);
                    }
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace("Could not get Rewarded Ad Vc", e);
        }
        return vc;
    }

    /**
     * Method that returns the current SDK version string
     *
     * @return current sdk version string
     */
    public static String getSdkVersion() {
        return "4.1.0";
    }

    /**
     * Method to initialize Tellalin SDK
     *
     * @param context         Activity Context
     * @param mUserTellalinConfig Tellalin configuration
     */
    public static void initTellalin(Context context, TellalinConfig mUserTellalinConfig) {
        Logger.e("tellalin is initialising...");
        try {

            // A repeat call does not re-run init. It only reports the current state, which is
            // always true in this branch.
            if (TellalinState.isTellalinInitialized()) {
                Logger.e("Please call init only once!!");
                PokktUtils.callTellalinInitializedDelegate(context, TellalinState.isTellalinInitialized());
            } else {
                // If the lock is not acquired, another init is already in progress. This call then
                // logs and returns with no callback.
                if (TellalinState.acquireTellalinInitLock()) {

                    // Order matters below. The config is stored before optional params are
                    // populated and before networks are fetched. Networks are cleared before they
                    // are refetched. A session is started before its data is sent. A stored access
                    // key decides between fetching networks and registering the user.
                    PokktUtils.checkPermissions(context);
                    PokktUtils.checkResources(context);
                    //update location info
                    AndroidDeviceInfo.updateLocationInfo(context);
                    //init google play service
                    PokktUtils.initGooglePlayServices(context);
                    //setup tellalin config
                    TellalinManager.updateTellalinConfig(mUserTellalinConfig);//set tellalin config
                    //populate optional config params
                    PokktUtils.populateConfigOptionalParams(context, mUserTellalinConfig);
                    //clean existing networks
                    TellalinState.cleanNetworks();
                    //start session if not started already
                    if (!SessionManager.hasSessionStarted())
                        startSession(context);
                    //check if already registered then get networks else register user
                    if (PokktUtils.hasValue(PokktStorage.getStore(context).getAccessKey())) {
                        //get ad networks
                        PokktUtils.fetchNetworks(context, mUserTellalinConfig);
                        //send session data to server
                        SessionManager.sendSessionDataToServer(context, mUserTellalinConfig);
                    } else {
                        //register user
                        PokktUtils.registerUser(context, mUserTellalinConfig);
                    }

                    //remove expired offers
                    // Submitted in parallel. Init does not wait for expired offers to be removed.
                    new RemoveExpiredOffersTask(context, mUserTellalinConfig, null).submitParallel();
                    //record last seen timestamp
                    PokktStorage.getStore(context).setLastSeen(System.currentTimeMillis());
                    //clean tellalin notification folder
                    PokktUtils.cleanNotificationFolder(context, mUserTellalinConfig);
                    //schedule notification pull
                    // The notification pull is scheduled on every successful init call.
                    new NotificationScheduler(context).scheduleNotificationPull();
                    //fetch google ad setting
                    PokktUtils.fetchGoogleAdSetting(context);
                }else{
                    Logger.e("Tellalin initializing !");
                }
            }
        } catch (Exception e) {
            // Any exception in the steps above reports init as failed through
            // sendTellalinInitializedCallback.
            Logger.printStackTrace("Failed To Initialize Tellalin ! ", e);
            PokktUtils.sendTellalinInitializedCallback(context, false);
        }
    }

    /**
     * Notify tellalin server that your app is installed on user's device
     *
     * @param context Activity Context
     */
    public static void notifyAppInstall(Context context) {
        if (!TellalinState.isTellalinInitialized()) {
            PokktUtils.callTellalinInitializedDelegate(context, false);
            Logger.e("Sending App Info failed: Init Failed");
        } else {
            try {
                //send app installed success
                EventInfo eventInfo = new EventInfo();
                eventInfo.setEventType(TellalinEvents.APP_INSTALLED_SUCCESS);
                // Uses the stored global config, not one passed in by the caller.
                new SendAppInstallEventTask(context, TellalinState.getTellalinConfig(), null).submitParallel(eventInfo);
            } catch (Exception e) {
                Logger.printStackTrace("Notify App Install failed", e);
            }
        }
    }

    /**
     * Sets Ad Campaign status callback, a single delegate instance should be set for
     * all Ad requests, it'll be responsible for sending status updates for all
     * requested Ad(s)
     *
     * @param delegate Ad Campaign status update delegate
     */
    public static void setAdDelegate(AdCampaignDelegate delegate) {
        DelegateFactory.setAdCampaignDelegate(delegate);
    }

    /**
     * Method to enable/disable Tellalin logs for debugging
     *
     * @param context     Activity Context
     * @param shouldPrint true/false
     */
    public static void setDebug(Context context, boolean shouldPrint) {
        Logger.setShouldLog(context, shouldPrint);
    }

    /**
     * Method to show an ad campaign
     *
     * @param context  Activity Context
     * @param adConfig Ad request details
     */
    public static void showAd(Context context, AdConfig adConfig) {
        Logger.i("Show Ad");
        try {
            if (!TellalinState.isTellalinInitialized()) {
                PokktUtils.callTellalinInitializedDelegate(context, false);
                Logger.e("Show Ad failed: Init Failed");
            } else {
                if (adConfig == null) {
                    Logger.e("AdConfig is Null");
                    if (DelegateFactory.getAdDelegate() != null)
                        DelegateFactory.getAdDelegate().onAdClosed(null, false);
                } else {
                    AdConfig adC = adConfig.clone();
                    if(TellalinState.getTellalinConfig().getIntegrationType() == TellalinIntegrationType.INTEGRATION_TYPE_OFFERWALL_ONLY)
                    {
                        if(DelegateFactory.getAdDelegate() != null)
                            DelegateFactory.getAdDelegate().onAdClosed(adConfig, false);
                    }
                    else {
                        PokktUtils.showAdCampaign(context, adC);
                    }
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            if (DelegateFactory.getAdDelegate() != null)
                DelegateFactory.getAdDelegate().onAdClosed(adConfig, false);
        }
    }

    /**
     * Start a new session
     *
     * @param context Activity context
     */
    public static void startSession(Context context) {
        SessionManager.startSession(context);
    }

    /**
     * Notify tellalin server of an In App Purchase
     *
     * @param context               Activity Context
     * @param inAppPurchaseDetail   In app Purchase details
     */
    public static void trackIAP(Context context, InAppPurchaseDetail inAppPurchaseDetail) {
        if (!TellalinState.isTellalinInitialized()) {
            PokktUtils.callTellalinInitializedDelegate(context, false);
            Logger.e("Tracking In App Purchase failed: Init Failed");
        } else {
            try {
                // A null purchase is logged at debug level only. Nothing is saved or sent.
                if (inAppPurchaseDetail != null) {
                    //save iap details to storage
                    SessionManager.saveIAPDetails(context, TellalinState.getTellalinConfig(), inAppPurchaseDetail.getPrice());
                    //send iap details to server
                    new SendIAPDetailsTask(context, TellalinState.getTellalinConfig(), null).submitParallel(inAppPurchaseDetail);
                } else {
                    Logger.d("InAppPurchaseDetails not provided !");
                }
            } catch (Exception e) {
                Logger.printStackTrace("Track IAP Failed", e);
            }
        }
    }

    /**
     * Method to update TellalinConfig
     *
     * @param mUserTellalinConfig Tellalin configuration
     */
    public static void updateTellalinConfig(TellalinConfig mUserTellalinConfig) {
        // Replaces the global config that later calls read through TellalinState.getTellalinConfig().
        TellalinState.setTellalinConfig(mUserTellalinConfig);
    }
}
