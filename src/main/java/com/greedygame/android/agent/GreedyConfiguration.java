/*
 * Builds, in one constructor, the SDK's collaborating managers and holds them so that other
 * components get their dependencies from one object. The constructor wires them in a fixed order.
 * The network client, shared preferences and signal manager come first, then the SDK helper built
 * from them. Next come the lifecycle helper, debug window, beacon manager and campaign manager;
 * the templates manager is then built from the campaign manager and handed back to it, which
 * closes a two-way link. Tracker, UII, float-unit and refresh managers are built last, on top of
 * the campaign manager. The application context and the optional crash reporter sit in static
 * fields, so every instance shares them and they can be read without one.
 */
package com.greedygame.android.agent;

import android.app.Activity;
import android.content.Context;

import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.LifecycleHelper;
import com.greedygame.android.core.campaign.RefreshManager;
import com.greedygame.android.core.campaign.TrackerManager;
import com.greedygame.android.core.campaign.beacons.BeaconManager;
import com.greedygame.android.core.campaign.uii.UiiManager;
import com.greedygame.android.core.campaign.units.floatunit.FloatUnitManager;
import com.greedygame.android.core.debugwindow.DebugWindow;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.core.reporting.crash.GGCrashReporter;
import com.greedygame.android.core.reporting.signals.ISignalManager;
import com.greedygame.android.core.reporting.signals.SignalsManager;

/**
 * <p>
 *   The responsibility of the class is providing just in time dependencies
 *   Any component in GreedyGame Sdk can get its dependencies to function from here.
 *   Caching and initialisation of classes is done here wherever possible.
 * </p>
 */
public class GreedyConfiguration {

    private static final String TAG = "GreConf";
    /**
     * Name of the shared preferences file given to SharedPrefHelper; changing it points the SDK at
     * a different store.
     */
    private static final String PREFS_NAME = "GreedyGamePrefsFile";

    private final AdOptions mAdOptions;


    private final SDKHelper mSDKHelper;
    private final SharedPrefHelper mSharedPrefHelper;
    private final BeaconManager mBeaconManager;
    private final VolleyMan mVolleyMan;
    private final TrackerManager mTrackerManager;
    private final LifecycleHelper mLifecycleHelper;
    private final UiiManager mUiiManager;
    private final FloatUnitManager mFloatUnitManager;
    private final DebugWindow mDebugWindow;
    private final ISignalManager mSignalManager;

     // Cyclic Dependency
    private final CampaignManager mCampaignManager;
    private final TemplatesManager mTemplatesManager;
    private final RefreshManager mRefreshManager;


    /**
     * Static, so each new configuration overwrites it; it holds the application context rather
     * than the activity.
     */
    private static Context mContext;

    /**
     * Stays null unless a configuration was built with crash reporting enabled, so callers of
     * getCrashReporter must handle null.
     */
    private static GGCrashReporter mGGCrashReporter;

    public static Context getContext() {
        return mContext;
    }

    GreedyConfiguration(Activity activity, AdOptions adOptions){
        // Set first because every manager built below receives this context.
        mContext = activity.getApplicationContext();
        mAdOptions = adOptions;
        mVolleyMan = VolleyMan.getInstance();
        mVolleyMan.init(mContext);

        mSharedPrefHelper = new SharedPrefHelper(mContext, PREFS_NAME);

        mSignalManager = SignalsManager.getInstance();

        // Built before the Logger setup below, which reads the game id and SDK version from it.
        mSDKHelper = new SDKHelper.Builder(mContext)
                .sharedPrefHelper(mSharedPrefHelper)
                .adOptions(mAdOptions)
                .signalManager(mSignalManager)
                .build();

        Logger.checkDebug(mSDKHelper.getGameId());
        Logger.SDK_VERSION = mSDKHelper.getSDKVersion();

        // Display metrics are taken from the activity itself, while every manager gets the
        // application context.
        DisplayHelper.saveMetrics(activity);

        mLifecycleHelper = new LifecycleHelper(mContext);

        mDebugWindow = new DebugWindow(activity, mSDKHelper.getGameId());

        mBeaconManager = new BeaconManager(mLifecycleHelper);

        // Needs the SDK helper, network client, beacon manager and signal manager, so all of them
        // must already exist.
        mCampaignManager = new CampaignManager.Builder(mContext)
                .sdkHelper(mSDKHelper)
                .volleyMan(mVolleyMan)
                .beaconManager(mBeaconManager)
                .signalManager(mSignalManager)
                .adOptions(mAdOptions)
                .build();
        // The beacon manager stops the beacons when a campaign becomes unavailable.
        mCampaignManager.addStateChangeListener(mBeaconManager);

        // The templates manager takes the campaign manager and its asset manager, so it can only
        // be built after it; setTemplatesManager then gives the campaign manager its side of the
        // cycle marked on the field.
        mTemplatesManager = new TemplatesManager.Builder()
                .context(mContext)
                .assetManager(mCampaignManager.getAssetManager())
                .campaignManager(mCampaignManager)
                .build();
        mCampaignManager.setTemplatesManager(mTemplatesManager);


        mTrackerManager = new TrackerManager(mCampaignManager);

        mUiiManager = UiiManager.getInstance();
        // UiiManager is a shared singleton that this constructor initialises with the campaign
        // manager and preferences created above.
        mUiiManager.init(activity.getApplicationContext(), mCampaignManager, mSharedPrefHelper);

        mFloatUnitManager = new FloatUnitManager(mCampaignManager, mLifecycleHelper);

        mRefreshManager = new RefreshManager.Builder()
                .campaignManager(mCampaignManager)
                .trackerManager(mTrackerManager)
                .build();


        // The static reporter is only written here, so when the flag is false a reporter left by
        // an earlier configuration stays in place.
        if (adOptions.isCrashEnabled) {
            mGGCrashReporter = new GGCrashReporter(mContext);
        }
    }

    public RefreshManager getRefreshManager() {
        return mRefreshManager;
    }

    public LifecycleHelper getLifecycleHelper() {
        return mLifecycleHelper;
    }

    public SharedPrefHelper getSharedPrefHelper() {
        return mSharedPrefHelper;
    }

    public SDKHelper getSDKHelper() {
        return mSDKHelper;
    }

    public CampaignManager getCampaignManager() {
        return mCampaignManager;
    }

    public BeaconManager getBeaconManager() {
        return mBeaconManager;
    }

    public TrackerManager getTrackerManager() {
        return mTrackerManager;
    }

    public VolleyMan getVolleyMan() {
        return mVolleyMan;
    }

    public UiiManager getUiiManager() {
        return mUiiManager;
    }

    public FloatUnitManager getFloatUnitManager() {
        return mFloatUnitManager;
    }

    /**
     * Static; returns null until a configuration with crash reporting enabled has been
     * constructed.
     */
    public static GGCrashReporter getCrashReporter() {
        return mGGCrashReporter;
    }

}
