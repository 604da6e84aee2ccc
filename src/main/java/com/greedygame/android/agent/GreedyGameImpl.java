/*
 * Implements the public SDK surface: it checks the environment, builds the dependency container
 * once, and then routes requests for floats, UII, asset paths, refreshes and crash reports to the
 * managers that container holds. init() runs its checks in order (activity still alive, ad units
 * present, API level 17 or higher, Play Services when AdMob is on, manifest entries for enabled
 * mediation activities and for the web and S2S activities) and stops at the first failure.
 * Failures are reported by log, by a listener callback posted to the main thread, or by a campaign
 * error signal. Only after every check passes is the configuration created; SDKHelper is then
 * asked to prepare, and onPrepared starts the first campaign fetch. Most other public methods
 * treat a null configuration as not initialized and only log or return a default.
 */
package com.greedygame.android.agent;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.greedygame.android.JavaProxy;
import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.commons.utilities.StringUtils;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.campaign.uii.web.GGWebActivity;
import com.greedygame.android.core.debugwindow.DebugWindow;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.helper.play.PlayHelper;
import com.greedygame.android.core.mediation.admob.GGAdMobActivity;
import com.greedygame.android.core.mediation.facebook.GGFacebookActivity;
import com.greedygame.android.core.mediation.greedygame.GGS2SActivity;
import com.greedygame.android.core.mediation.mopub.GGMoPubActivity;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.core.reporting.crash.GGCrashReporter;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The Concrete Implementation of {@link GreedyGameProxy}
 */
public class GreedyGameImpl implements GreedyGameProxy, SDKHelper.PreparationListener {

  public static final String EXPOSED_PREF_NAME = "GreedyGameExposed";
  private static final String TAG = "GreImpl";


  /**
   * Null until init passes all its checks. Most methods use this null as the not-initialized test,
   * and init uses a non-null value to turn a repeat call into a refresh.
   */
  private GreedyConfiguration mGreedyConfiguration;
    /**
     * Kept here as well, so a listener set before init can be registered with the campaign manager
     * once init has built it.
     */
    private CampaignStateListener mCampaignStateListener;
  private AdOptions mAdOptions;
    /**
     * Weak, so the SDK does not keep the activity alive; get() can return null once the activity
     * is collected.
     */
    private WeakReference<Activity> mActivityWeakReference;

    /* Ad Activities added Flags */
    private boolean isAdMobActivityManifestPresent = false;
    /**
     * These flags are only ever set to true, by checkManifestActivities; the mediation flags are
     * set only when that mediation is enabled in the options.
     */
    private boolean isMoPubActivityManifestPresent = false;
    private boolean isFacebookActivityManifestPresent = false;
    private boolean isWebActivityManifestPresent = false;
    private boolean isS2SActivityManifestPresent = false;

    /**
     * {@link android.os.Handler} for executing publicly exposed methods on the
     * Applications UI thread
     */
    private Handler mMainThreadHandler;

    /**
     * Starts with the web and S2S activity class names and loses each one found in the manifest,
     * so it lists the classes still missing for the error message in init.
     */
    private List<String> mManifestActivitiesNotPresent;


    /**
     * Gets the latest activity known to the SDK
     * @return latest {@link Activity}, or null if it has been collected
     */
    @Override
    public Activity getActivity()   {
        return mActivityWeakReference.get();
    }

    /**
     * Constructor for creating the GreedyGame SDK
     * @param activity The latest activity in the application
     * @param adOptions custom configuration for the SDK
     */
    public GreedyGameImpl(Activity activity, AdOptions adOptions) {
        mActivityWeakReference = new WeakReference<>(activity);
        mAdOptions = adOptions;
        // Bound to the main looper, so error callbacks posted from init run on the UI thread
        // whatever thread calls init.
        mMainThreadHandler = new Handler(Looper.getMainLooper());
    }


    @Override
    public void onPrepared() {
        Logger.d(TAG, "SDK properties prepared");
        // Called back by SDKHelper after init passes this object to prepareSDK; the configuration
        // is assigned before that call, so it is non-null here.
        mGreedyConfiguration.getCampaignManager().prepareCampaign();
    }

    /**
     * Initialize the SDK. If the SDK is already initialized, a new refresh for campaigns is triggered
     */
    @Override
    public synchronized void init() {

        // init and startEventRefresh are both synchronized, so on one instance an initialisation
        // and a refresh never run at the same time.
        Activity activity = mActivityWeakReference.get();

        if (activity == null) {
            Logger.d(TAG, "[ERROR] Activity while initializing");
            return;
        }

        // These static SDKHelper fields are written before any check, so they hold the given
        // options even when init stops early.
        SDKHelper.gameEngine = mAdOptions.getGameEngine();
        SDKHelper.engineVersion = mAdOptions.getEngineVersion();

        // A null or empty engine name from the options falls back to the fixed native default.
        if (TextUtils.isEmpty(SDKHelper.gameEngine)){
            SDKHelper.gameEngine = "android_native";
        }

        // Check for the validity of the adUnitList. If this is empty report an Erroneous state to the user
        if (mAdOptions.getAdUnitList().isEmpty()) {
            final String errorMsg = "GreedyGame SDK cannot be initialized without adding AdUnits";
            Logger.e(TAG, errorMsg);
            // Posted, not called directly, so the listener and the native proxy hear the error on
            // the main thread; removing the listener afterwards also clears the stored field.
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCampaignStateListener != null) {
                        mCampaignStateListener.onError(errorMsg);

                        removeCampaignStateListener(mCampaignStateListener);
                    }

                    // UnsatisfiedLinkError is what the JVM throws when a native method has no
                    // linked implementation; catching it keeps the posted task from crashing the
                    // main thread when JavaProxy.onError is not available.
                    try {
                        JavaProxy.onError(errorMsg);
                    } catch (UnsatisfiedLinkError e) {
                        Logger.e(TAG, "onError method not available.\n" + e.getLocalizedMessage());
                    }
                }
            });
            return;
        }


        // GreedyGame only supports devices with api level 17 and above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Unlike the empty ad-unit case, this path also sends a campaign error signal after
            // the posted callback.
            final String errorMsg = "GreedyGame SDK cannot be initialized with an android SDK version less than " + Build.VERSION_CODES.JELLY_BEAN_MR1 + ".";
            Logger.e(TAG, errorMsg + " Current version is " + Build.VERSION.SDK_INT);

            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCampaignStateListener != null) {
                        mCampaignStateListener.onError(errorMsg);

                        removeCampaignStateListener(mCampaignStateListener);
                    }

                    try {
                        JavaProxy.onError(errorMsg);
                    } catch (UnsatisfiedLinkError e) {
                        Logger.e(TAG, "onError method not available.\n" + e.getLocalizedMessage());
                    }
                }
            });
            // No GreedyConfiguration exists yet to have set up the network client, so it is
            // initialised here with the application context before the signal is sent; each
            // error-signal path below does the same.
            VolleyMan.getInstance().init(activity.getApplicationContext());
            SignalData signalData = new SignalData(
                    "error",
                    SignalValue.create(errorMsg)
            );
            SignalsManager.getInstance().onSignal(RequestConstants.Signals.CAMPAIGN_ERROR, signalData);

            return;
        }

      // Runs before the already-initialized test, so when AdMob is enabled and Play Services are
      // missing even a repeat init returns without refreshing; this failure is only logged, with
      // no callback or signal.
      if (mAdOptions.isAdmobEnabled && !PlayHelper.isPlayServicesAvailable(activity.getApplicationContext())) {
          Logger.e(TAG, "Admob mediation is activated but required minimum play services not available. So GreedyGame SDK will not be initialized");
          Logger.e(TAG, "Use minimum play services version supported or disable Admob");
          return;
      }

      // If GreedyGameAgent is already initialized, trigger a refresh and return
      if (mGreedyConfiguration != null) {
          // The refresh still goes through the refresh manager's throttle in startEventRefresh.
          Logger.i(TAG, "GreedyGame Already initialized. Calling startEventRefresh to refresh campaign.");
            startEventRefresh();
            return;
        }


      // Taken before the manifest scan and the configuration build, so the INIT_TIMESTAMP property
      // marks when this init started.
      final long initTimestamp = System.currentTimeMillis();

      mActivityWeakReference = new WeakReference<>(activity);


      // Must run before the checks below, which read the flags and the missing-activity list it
      // fills in.
      checkManifestActivities();

      // Each mediation check applies only when that mediation is enabled; the error names the
      // missing activity class and goes out as a CAMPAIGN_ERROR signal, with no listener callback.
      if(mAdOptions.isAdmobEnabled && !isAdMobActivityManifestPresent){
          String errorMessage = GGAdMobActivity.class.getName() + " not declared in game Manifest";
          VolleyMan.getInstance().init(activity.getApplicationContext());
          SignalData signalData = new SignalData(
                  "error",
                  SignalValue.create(errorMessage)
          );
          SignalsManager.getInstance().onSignal(RequestConstants.Signals.CAMPAIGN_ERROR, signalData);
          Logger.e(TAG, errorMessage);
          return;

      }

      if(mAdOptions.isFacebookEnabled && !isFacebookActivityManifestPresent){
          String errorMessage = GGFacebookActivity.class.getSimpleName() + " not declared in game manifest";
          VolleyMan.getInstance().init(activity.getApplicationContext());
          SignalData signalData = new SignalData(
                  "error",
                  SignalValue.create(errorMessage)
          );
          SignalsManager.getInstance().onSignal(RequestConstants.Signals.CAMPAIGN_ERROR, signalData);
          Logger.e(TAG, errorMessage);
          return;
      }

      if(mAdOptions.isMopubEnabled && !isMoPubActivityManifestPresent){
          String errorMessage = GGMoPubActivity.class.getSimpleName() + " not declared in game manifest";
          VolleyMan.getInstance().init(activity.getApplicationContext());
          SignalData signalData = new SignalData(
                  "error",
                  SignalValue.create(errorMessage)
          );
          SignalsManager.getInstance().onSignal(RequestConstants.Signals.CAMPAIGN_ERROR, signalData);
          Logger.e(TAG, errorMessage);
          return;
      }

      // The web and S2S activities are required whatever the options. The message joins every
      // missing class name with a trailing comma, so with both missing it reads "<web class>,<s2s
      // class>,not declared in Game Manifest".
      if(!isWebActivityManifestPresent || !isS2SActivityManifestPresent){
          String errorMessage = "";
          for(int i = 0; i<mManifestActivitiesNotPresent.size(); i++){
              errorMessage += mManifestActivitiesNotPresent.get(i) + ",";
          }
          errorMessage += "not declared in Game Manifest";
          VolleyMan.getInstance().init(activity.getApplicationContext());
          SignalData signalData = new SignalData(
                  "error",
                  SignalValue.create(errorMessage)
          );
          SignalsManager.getInstance().onSignal(RequestConstants.Signals.CAMPAIGN_ERROR, signalData);
          Logger.e(TAG, errorMessage);
          return;
      }

      // Reached only after every check has passed; building the configuration creates all the
      // managers that later calls rely on.
      mGreedyConfiguration = new GreedyConfigurationFactory()
              .with(activity)
              .adOptions(mAdOptions)
              .create();

      SignalsManager.getInstance().addProperty(SignalsManager.Property.INIT_TIMESTAMP,
          SignalValue.create(initTimestamp));

        // Registers any listener given before init with the newly built campaign manager.
        setCampaignStateListener(mCampaignStateListener);

        // Preparation reports back through onPrepared, which starts the first campaign fetch.
        mGreedyConfiguration.getSDKHelper().prepareSDK(this);

        SignalsManager.getInstance().addProperty(SignalsManager.Property.INIT_TIMESTAMP,
                SignalValue.create(initTimestamp));

        setCampaignStateListener(mCampaignStateListener);


        // By this point the configuration is built and preparation has started, so an empty game
        // id only logs an error and skips the logging that follows.
        String gameId = mGreedyConfiguration.getSDKHelper().getGameId();
        if (TextUtils.isEmpty(gameId)) {
            Logger.e(TAG, "GreedyGame SDK cannot work without the GameId. Please provide the Game id as greedygame_profile in strings.xml");
            return;
        }

        Logger.i(TAG, "Initializing GreedyGameAgent with Game id: " + gameId +
                " with SDK Version: " + SDKHelper.getInstance().getSDKVersion());

      /*
      Check if Admob Mediation is activated and log it
       */
      if (mAdOptions.isAdmobEnabled) {
          // These mediation logs are diagnostic only and change nothing in the setup.
          Logger.i(TAG, "Admob Mediation enabled");
      }else{
          Logger.i(TAG, "Admob Mediation not enabled");
      }
      if (mAdOptions.isFacebookEnabled) {
          Logger.i(TAG, "Facebook Mediation enabled");
      }else{
          Logger.i(TAG, "Facebook Mediation not enabled");
      }
      if (mAdOptions.isMopubEnabled) {
          Logger.i(TAG, "Mopub Mediation enabled");
      }else{
          Logger.i(TAG, "Mopub Mediation not enabled");
      }
    }


    /**
     * Shows Floating Unit if available
     * @param adUnitName Adunit under which float is to be shown.
     */
    @Override
    public void showFloat(Activity activity, String adUnitName) {
        Logger.i(TAG, "Show Float unit: " + adUnitName);

        // A null configuration means init has not completed its checks, so the call is only
        // logged.
        if (mGreedyConfiguration != null) {
            DebugWindow.log("Show Float: " + adUnitName);
            // The caller's activity is passed on, not the weakly held one.
            mGreedyConfiguration.getFloatUnitManager().show(activity, adUnitName);
        } else {
            Logger.e(TAG, "GreedyGame SDK has to be initialized before calling show float ");
        }
    }

    /**
     * Removes a floating unit if shown, previously
     * @param adUnitName Adunit for which float is to be removed.
     */
    @Override
    public void removeFloat(String adUnitName) {
        Logger.i(TAG, "Remove Float unit: " + adUnitName);

        if (mGreedyConfiguration != null) {
            DebugWindow.log("Remove Float: " + adUnitName);
            // Like showFloat, this is a no-op apart from logging until init has built the
            // configuration.
            mGreedyConfiguration.getFloatUnitManager().remove(adUnitName);
        } else {
            Logger.e(TAG, "GreedyGame SDK has to be initialized before calling remove float");
        }
    }

    /**
     * Removes all floating units if shown, previously
     */
    @Override
    public void removeAllFloat() {
        Logger.i(TAG, "Remove All Float unit");

        if (mGreedyConfiguration != null) {
            DebugWindow.log("Remove All Float");
            // Delegates to the float-unit manager to clear every float it is tracking.
            mGreedyConfiguration.getFloatUnitManager().removeAll();
        } else {
            Logger.e(TAG, "GreedyGame SDK has to be initialized before calling remove all float");
        }
    }


    @Override
    public void showUII(String adUnitName) {
        Logger.i(TAG, "Show Uii: " + adUnitName);

      if (mGreedyConfiguration != null){
        DebugWindow.log("Show UII: " + adUnitName);
        // Delegates to the shared UiiManager that the configuration initialised.
        mGreedyConfiguration.getUiiManager().show(adUnitName);
      } else {
        Logger.e(TAG, "GreedyGame SDK has to be initialized before calling show UII");
      }
    }


    /**
     * Gets the path corresponding to the unit name
     * @param name adunit
     * @return path of the asset corresponding to the unit, or an empty string if not initialized
     */
    @Override
    public String getPath(String name) {
        Logger.i(TAG, "GetPath for unit: " + name);
        if (mGreedyConfiguration == null) {
            return "";
        }
        DebugWindow.log(name + " path requested");
        // The campaign manager resolves the asset path for this unit name.
        return mGreedyConfiguration.getCampaignManager().getPath(name);
    }

    /**
     * Gets the SDK Version
     * @return Version of the SDK
     */
    @Override
    public String getSDKVersion() {
        Logger.i(TAG, "Get SDk Version");
        if (mGreedyConfiguration == null) {
            return "";
        }
        // The version comes from SDKHelper, so it is only known after init.
        return mGreedyConfiguration.getSDKHelper().getSDKVersion();
    }

    /**
     * Check if there is any campaign available
     * @return true if campaign is available, otherwise false
     */
    @Override
    public boolean isCampaignAvailable() {
        // Short-circuits, so the campaign manager is only asked once a configuration exists.
        boolean isAvail = (mGreedyConfiguration != null && mGreedyConfiguration.getCampaignManager().hasCampaign());
        Logger.i(TAG, "Is campaign available: " + isAvail);
        return isAvail;
    }

    /**
     * Adds a {@link CampaignStateListener} for tracking Campaign States.
     * @param listener
     */
    @Override
    public void setCampaignStateListener(CampaignStateListener listener) {
        Logger.i(TAG, "Set Campaign state listener");
        // The given listener is removed from the campaign manager before it is added again. This
        // also clears the stored field, which is then set to the new listener.
        removeCampaignStateListener(listener);
        mCampaignStateListener = listener;

        // Before init only the field is set; init later calls this method with the stored listener
        // to register it.
        if (mGreedyConfiguration == null)
            return;

        mGreedyConfiguration.getCampaignManager().addStateChangeListener(listener);

    }

    /**
     * Removes a previously set {@link CampaignStateListener}
     * @param listener
     */
    @Override
    public void removeCampaignStateListener(CampaignStateListener listener) {
        Logger.i(TAG, "Remove Campaign state listener");
        // Clears the stored listener whatever argument is given, then detaches the argument from
        // the campaign manager when a configuration exists.
        mCampaignStateListener = null;
        if (mGreedyConfiguration == null)
            return;

        mGreedyConfiguration.getCampaignManager().removeStateChangeListener(listener);
    }


    /**
     * Throttle the refresh called by the developer to prevent high frequency refresh.
     * A refresh only happens when the refresh manager allows it.
     */
    @Override
    public synchronized void startEventRefresh() {
        Logger.i(TAG, "Refresh initiated by event");

        if (mGreedyConfiguration == null) {
            Logger.e(TAG, "GreedyGameAgent has to be initialized before calling refresh");
            return;
        }

        // The refresh manager decides whether a refresh may run now; when it refuses, the call is
        // only logged.
        if (mGreedyConfiguration.getRefreshManager().canRefresh()) {
            // INIT_TIMESTAMP is reset to this refresh's start time before the fetch begins.
            final long initTimestamp = System.currentTimeMillis();
            SignalsManager.getInstance().addProperty(SignalsManager.Property.INIT_TIMESTAMP,
                    SignalValue.create(initTimestamp));

            if (mActivityWeakReference != null) {
                // Re-saves display metrics from the stored activity before fetching; get() returns
                // null if the activity has been collected.
                DisplayHelper.saveMetrics(mActivityWeakReference.get());
            }

            // The same fetch that onPrepared starts after the first init.
            mGreedyConfiguration.getCampaignManager().prepareCampaign();
        } else {
            DebugWindow.log("Called refresh too early");
            Logger.i(TAG, "GreedyGameAgent not yet ready for refresh");
        }


    }


    @Override
    public void sendCrash(Throwable throwable, boolean isFatal) {
        // Three guards run in order: the SDK is initialized, crash reporting was enabled so the
        // static reporter exists, and the input is non-null. Any failure only logs and returns.
        if (mGreedyConfiguration == null) {
            Logger.e(TAG, "GreedyGameAgent has to be initialized");
            return;
        }
        GGCrashReporter crashReporter = GreedyConfiguration.getCrashReporter();
        if (crashReporter == null) {
            Logger.d(TAG, "[ERROR] Logger not initialized ");
            return;
        }

        if (throwable == null) {
            Logger.d(TAG, "[ERROR] Received null throwable");
            return;
        }
        // Passes a name that StringUtils derives from this object's package, and null as the final
        // argument.
        crashReporter.crash(throwable, isFatal, StringUtils.getLastPackageName(this), null);
    }

    @Override
    public void sendCrash(String msg, boolean isFatal) {
        if (mGreedyConfiguration == null) {
            Logger.e(TAG, "GreedyGameAgent has to be initialized");
            return;
        }

        GGCrashReporter crashReporter = GreedyConfiguration.getCrashReporter();
        if (crashReporter == null) {
            Logger.d(TAG, "[ERROR] Logger not initialized ");
            return;
        }

        // TextUtils.isEmpty rejects both null and empty messages.
        if (TextUtils.isEmpty(msg)) {
            Logger.d(TAG, "[ERROR] Received null throwable");
            return;
        }
        crashReporter.crash(msg, isFatal, StringUtils.getLastPackageName(this), null);

    }

    /**
     * Reads the app's declared activities from PackageManager and sets the presence flags that
     * init checks right after this returns.
     */
    private void checkManifestActivities() {
        mManifestActivitiesNotPresent = new ArrayList<>();
        // init holds a strong local reference to the activity while calling this, so get() still
        // returns it here.
        PackageManager packageManager = mActivityWeakReference.get().getPackageManager();
        String packageName = mActivityWeakReference.get().getPackageName();
        String admobActivityClassPath = GGAdMobActivity.class.getName();
        String fbActivityClassPath = GGFacebookActivity.class.getName();
        String mopubActivityClassPath = GGMoPubActivity.class.getName();
        String s2sActivityClassPath = GGS2SActivity.class.getName();
        String webActivityClassPath = GGWebActivity.class.getName();

        // Both always-required classes start as missing and are removed when found, leaving only
        // the absent ones for the error text.
        mManifestActivitiesNotPresent.add(webActivityClassPath);
        mManifestActivitiesNotPresent.add(s2sActivityClassPath);

        PackageInfo packageInfo = null;
        try {
            // GET_ACTIVITIES is the flag that makes packageInfo.activities hold the declared
            // activities.
            packageInfo = packageManager.getPackageInfo(packageName,
                            PackageManager.GET_ACTIVITIES);

            for (ActivityInfo info : packageInfo.activities) {
                if (info.name.equals(webActivityClassPath)) {
                    isWebActivityManifestPresent = true;
                    mManifestActivitiesNotPresent.remove(webActivityClassPath);
                }
                if (info.name.equals(s2sActivityClassPath)) {
                    isS2SActivityManifestPresent = true;
                    mManifestActivitiesNotPresent.remove(s2sActivityClassPath);
                }
                // Mediation activities are matched only when that mediation is enabled, so their
                // flags stay false otherwise; init reads each flag only together with its enabled
                // option.
                if(mAdOptions.isAdmobEnabled) {
                    if (info.name.equals(admobActivityClassPath)) {
                        isAdMobActivityManifestPresent = true;
                    }
                }
                if(mAdOptions.isFacebookEnabled) {
                    if (info.name.equals(fbActivityClassPath)) {
                        isFacebookActivityManifestPresent = true;
                    }
                }
                if(mAdOptions.isMopubEnabled) {
                    if (info.name.equals(mopubActivityClassPath)) {
                        isMoPubActivityManifestPresent = true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, all flags stay false and both required classes stay in
            // the missing list, so the web and S2S check in init then fails.
            Logger.e(TAG,e.getMessage());
        }
    }
}
