/*
 * Fetches one ad campaign at a time, keeps only the units the app asked for, and makes it ready
 * either by caching its creatives through AssetManager or by handing it to a mediator chosen from
 * the campaign's partner config. The result arrives as a cache or mediator callback and promotes
 * the campaign under download to the active one, which getPath, getAsset and the other getters
 * then serve. Each outcome updates both state fields, reports a signal and is posted to the weakly
 * held state listeners and JavaProxy on the main thread. While any lock is held, the outcome is
 * parked and replayed on the last unlock. Builder.build (which calls init) must run before
 * prepareCampaign or setCampaign.
 */
package com.greedygame.android.core.campaign;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.greedygame.android.JavaProxy;
import com.greedygame.android.agent.AdOptions;
import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.commons.utilities.FileUtils;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.beacons.BeaconManager;
import com.greedygame.android.core.debugwindow.DebugWindow;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.mediation.GGAdView;
import com.greedygame.android.core.mediation.MediatedCampaignPreparedListener;
import com.greedygame.android.core.mediation.MediationBase;
import com.greedygame.android.core.mediation.admob.AdmobClientMediator;
import com.greedygame.android.core.mediation.facebook.FacebookClientMediator;
import com.greedygame.android.core.mediation.greedygame.GGS2SMediator;
import com.greedygame.android.core.mediation.mopub.MoPubClientMediator;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.core.network.requests.InitListener;
import com.greedygame.android.core.network.requests.InitRequest;
import com.greedygame.android.core.reporting.signals.ISignalManager;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton that listens to three sources: caching results from its AssetManager,
 * results from the mediators it creates, and lock calls that hold back replacing the active
 * campaign.
 */
public class CampaignManager implements MediatedCampaignPreparedListener,
    AssetManager.SessionCacheListener, CampaignLockListener {
  private static final String TAG = "CmpMngr";

  public static final String UNITS_PATH_SUFFIX = "units";
  /**
   * Folder name under the SDK storage base path that holds one sub-folder per campaign id; used
   * for the asset manager path and by clearIfCampaignUpdate.
   */
  public static final String UNITS_PATH_PREFIX = "greedygame";
  /**
   * Held weakly so that registering does not keep a listener alive; cleared references are skipped
   * at dispatch, and the copy-on-write list lets the main thread copy it while other threads add
   * or remove entries.
   */
  private List<WeakReference<CampaignStateListener>> mStateListenerList;
  /**
   * Told about each path handed out by getPath and about impressions coming from HTML.
   */
  private CampaignImpressionListener mCampaignImpressionListener;
  /**
   * Called by prepareCampaign just before each new init request is submitted.
   */
  private RefreshManager.SdkOnPreparedListener onSdkPreparedListener;

  private Context mContext;
  private SDKHelper mSDKHelper;

  private BeaconListener mBeaconListener;
  private ISignalManager mSignalManager;
  private AdOptions mAdOptions;
  private Handler mMainThreadHandler;
  /**
   * Progress of the newest campaign request, moving INITIALIZED, FOUND, DOWNLOADING, then
   * AVAILABLE or NOT_AVAILABLE; getPath and hasCampaign read this field rather than mActiveState.
   */
  private CampaignState mUnderDownloadState;
  /**
   * Outcome of the campaign that was last promoted to active; set only by the two dispatch
   * methods.
   */
  private CampaignState mActiveState;

  /**
   * Mediator built for the campaign under download; it becomes mActiveMediationBase when that
   * campaign is dispatched, after the previous active one is destroyed.
   */
  private MediationBase mUnderDownloadMediationBase;
  private MediationBase mActiveMediationBase;
  private TemplatesManager mTemplatesManager;

  /**
   * Newest campaign handed to setCampaign; the cache and mediator callbacks always work on this
   * one.
   */
  private Campaign mCampaignUnderDownload;
  /**
   * Campaign currently served to callers; replaced by mCampaignUnderDownload on either dispatch,
   * including the unavailable one.
   */
  private Campaign mActiveCampaign;
  /**
   * Outcome that arrived while a lock was held; onUnLock replays it once the count returns to zero
   * and refreshWaitingStates clears it.
   */
  private Campaign mWaitingCampaign;
  private CampaignState mWaitingState;
  private String mWaitingError;
  private List<SignalData> mWaitingSignalDatas;
  /**
   * Session of the active campaign; null until the first dispatch.
   */
  private String mSessionId;


  private AssetManager mAssetManager;

  /**
   * Reset by setCampaign and set after a creative download fails.
   */
  private volatile boolean isUnAvailableSignalSent;
  /**
   * Number of lock calls not yet matched by an unlock; zero means the active campaign may be
   * replaced.
   */
  private volatile int mLockCounter;


  /*
  * Storing the unit_id and time in this hashmap
  *
  * */
  private ConcurrentHashMap<String, Long> mUnitShownMap;

  /**
   * Only SingleTonHelper calls this; the dependency fields stay null until init runs.
   */
  private CampaignManager() {
    mStateListenerList = new CopyOnWriteArrayList<>();
    mBeaconListener = null;
    mUnderDownloadState = CampaignState.NOT_AVAILABLE;
    mActiveState = CampaignState.NOT_AVAILABLE;
    isUnAvailableSignalSent = false;
    mUnitShownMap = new ConcurrentHashMap<>();
    mLockCounter = 0;
  }

  /**
   * Holder idiom: the JVM creates INSTANCE on the first call, and class initialisation runs once
   * and is thread-safe.
   */
  public static CampaignManager getInstance() {
    return CampaignManager.SingleTonHelper.INSTANCE;
  }

  /**
   * Copies the builder's dependencies into the singleton; prepareCampaign, setCampaign and the
   * dispatch methods dereference the signal manager, ad options and handler set here. Calling it
   * again replaces the asset manager.
   */
  public void init(final CampaignManager.Builder builder) {
    this.mContext = builder.mContext;
    this.mSDKHelper = builder.mSDKHelper;
    this.mBeaconListener = builder.mBeaconManager;
    this.mSignalManager = builder.mSignalsManager;
    this.mAdOptions = builder.mAdOptions;
    // The asset path is relative, "greedygame" plus the file separator.
    this.mAssetManager = new AssetManager.Builder().assetPath(getCampaignUnderDownloadBasePath())
        .build();
    // Bound to the main looper, so listener and JavaProxy callbacks run on the UI thread whatever
    // thread the result arrived on.
    this.mMainThreadHandler = new Handler(Looper.getMainLooper());
  }

  /**
   * Passed to each mediator when it is created, so it must be set before setCampaign selects a
   * mediation path.
   */
  public void setTemplatesManager(TemplatesManager templatesManager) {
    this.mTemplatesManager = templatesManager;
  }




  /**
   * Called when all the asset downloads of a campaign session are done. Sets the local paths of
   * the cached assets and activates the campaign if the session is still the current one.
   **/
  @Override
  public void onAssetsCacheSuccess(String sessionId) {

    Logger.d(TAG, "Download of campaign success: with sessionID"+sessionId);
    // Sessions match when both ids are non-empty and equal, or when both are empty; a success for
    // "s1" after the campaign moved to "s2" is ignored.
    boolean isSessionIdEqual = false;
    if (!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(mCampaignUnderDownload.getSessionId())) {
      if (mCampaignUnderDownload.getSessionId().equals(sessionId)) {
        isSessionIdEqual = true;
      }
    } else if (TextUtils.isEmpty(mCampaignUnderDownload.getSessionId()) && TextUtils
        .isEmpty(sessionId)) {
      isSessionIdEqual = true;
    }

    // Only a campaign in DOWNLOADING, which setupGGNormalAds sets before starting downloads, is
    // activated here.
    if (isSessionIdEqual && mUnderDownloadState.equals(CampaignState.DOWNLOADING)) {
      for (Asset unit : mCampaignUnderDownload.getAssetsList()) {
        // Units without a creative URL, or whose cached path string is empty, keep no local path,
        // and getPath then returns "" for them.
        if (unit.getUnitData().getCreativeUrl() != null) {
          if (!mAssetManager.getCachedPath(unit.getUnitData().getCreativeUrl().toString())
              .toString().isEmpty()) {
            unit
                .setLocalPath(mAssetManager.getCachedPath(unit.getUnitData().getCreativeUrl().toString()));
          }
        }
      }
      activateCampaign();
    }
    else {
      Logger.d(TAG, "DownloadSuccess returned for an earlier campaign session id. Campaign Available check not performed.");
    }
  }

  @Override
  public void onAssetsCacheFailed(String sessionId, String creativeUrl, String errorMsg) {

    // The signal carries an "error" entry, with a fixed text when errorMsg is empty, followed by a
    // "unit_id" entry.
    List<SignalData> signalDatas=new ArrayList<>();
    if(!TextUtils.isEmpty(errorMsg)) {
      SignalValue signalVError = SignalValue.create(errorMsg);
      SignalData error = new SignalData("error", signalVError);
      signalDatas.add(error);
      Logger.d(TAG, "[ERROR] VolleyError while downloading the campaign " + errorMsg);
    }
    else{
      SignalValue signalVError = SignalValue.create("Not able to download with null error");
      SignalData error = new SignalData("error", signalVError);
      signalDatas.add(error);
      Logger.d(TAG, "[ERROR] VolleyError while downloading the campaign with null error");
    }

    // Stays "" when no unit's creative URL string equals the failed URL.
    String unitID="";
    for (Asset unit : mCampaignUnderDownload.getAssetsList()) {
      if (creativeUrl.equals(unit.getUnitData().getCreativeUrl().toString())) {
          unitID = unit.getUnitData().getId();
          break;
      }
    }

    SignalValue signalVUnitID = SignalValue.create(unitID);
    SignalData signalDataUnitID = new SignalData("unit_id", signalVUnitID);
    signalDatas.add(signalDataUnitID);

    // Unlike the success callback, two empty session ids do not count as a match here.
    boolean isSessionIdEqual = false;
    if (!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(mCampaignUnderDownload.getSessionId())) {
      if (mCampaignUnderDownload.getSessionId().equals(sessionId)) {
        isSessionIdEqual = true;
      }
    }

    // FOUND is accepted as well as DOWNLOADING, so a failure that arrives before the state moves
    // on still ends the campaign.
    if(isSessionIdEqual && (mUnderDownloadState.equals(CampaignState.FOUND) || mUnderDownloadState.equals(CampaignState.DOWNLOADING))){
      Logger.d(TAG, "DownloadError in the same campaign session. So moving on with campaign unavailable.");
      deactivateCampaign(errorMsg,signalDatas);
    }
    else
      Logger.d(TAG, "DownloadError from a different campaign session. So not giving unavailable callback.");

    if(!isUnAvailableSignalSent){
      isUnAvailableSignalSent=true;
    }


  }

  /**
   * Requests a new campaign unless one is already being initialized, found or downloaded.
   * The SDK prepared listener is notified before the request is made.
   */
  public synchronized void prepareCampaign() {
    // Requests only from AVAILABLE or NOT_AVAILABLE, so calls made while a request or download is
    // in progress do nothing.
    if (mUnderDownloadState != CampaignState.INITIALIZED && mUnderDownloadState != CampaignState.FOUND && mUnderDownloadState != CampaignState.DOWNLOADING) {

      if (onSdkPreparedListener != null) {
        onSdkPreparedListener.onPrepared();
      }

      // Both outcomes go through setCampaign, so state changes and notifications come from there;
      // the error path also reports CAMPAIGN_ERROR through the SignalsManager singleton.
      final InitRequest initRequest = new InitRequest(new InitListener() {
        @Override
        public void onSuccess(final String response) {
          Logger.d(TAG, "Init success");
          Campaign campaign = new Campaign(response);
          setCampaign(campaign);
        }

        @Override
        public void onError(VolleyError error) {
          Logger.d(TAG, "[ERROR] Init request failed");
          Campaign campaign = new Campaign("");
          setCampaign(campaign);
          String message="Init request failed with volley error : "+error.getMessage();
          SignalValue signalVError = SignalValue.create(message);
          SignalData errorData = new SignalData("error", signalVError);
          SignalsManager.getInstance()
              .onSignal(RequestConstants.Signals.CAMPAIGN_ERROR, errorData);
        }
      });
      // The requested unit ids are sent with the request, and validateUnitsThatAreUsed filters by
      // the same list afterwards.
      initRequest.addAdUnitList(mAdOptions.getAdUnitList());
      // Set inside this synchronized method before submitting, so a second call sees INITIALIZED
      // and returns without a duplicate request.
      mUnderDownloadState = CampaignState.INITIALIZED;
      initRequest.submit();
    }
  }

  /**
   * A campaign has been found. The state listeners are notified on the main thread.
   */
  private synchronized void dispatchCampaignFound() {
    // FOUND is set for both the direct and the mediated path; setupGGNormalAds moves it on to
    // DOWNLOADING right after.
    mUnderDownloadState = CampaignState.FOUND;
    DebugWindow.log("Campaign Found: " + mCampaignUnderDownload.getId());
    long campaignFoundTime=System.currentTimeMillis();
    mSignalManager.addProperty(SignalsManager.Property.CAMPAIGN_FOUND_TIMESTAMP,
        SignalValue.create(campaignFoundTime));

    if (mStateListenerList != null) {
      Logger.i(TAG, "Campaign " + mCampaignUnderDownload.getId() + " found.");

      if(isDebugWindowEnabled()){
        Toast.makeText(mContext,"Campaign " + mCampaignUnderDownload.getId() + " found",Toast.LENGTH_SHORT).show();
      }

      // Posted, so listeners hear about it after this method returns and on the main thread.
      mMainThreadHandler.post(new Runnable() {
        @Override
        public void run() {
          // Iterates a snapshot so listeners added or removed during the callbacks do not affect
          // this pass.
          List<WeakReference<CampaignStateListener>> listenerCopiedList = new ArrayList<>(mStateListenerList);
          for(WeakReference<CampaignStateListener> listener : listenerCopiedList){
            if(listener.get() != null) {
              listener.get().onFound();
            }
          }

          // The error is caught so the listener callbacks still complete when the native side of
          // JavaProxy is not linked.
          try {
            JavaProxy.onFound();
          } catch (UnsatisfiedLinkError e) {
            Logger.d(TAG, "[ERROR] onFound method not available.");
          }

        }
      });
    }
  }

  /**
   * There is no campaign available. Reports it, or keeps it waiting while the previous campaign
   * is locked.
   *
   * @param reason the reason why there is no campaign
   * @param signalDatas the signal data to report, may be null
   */
  private void deactivateCampaign(String reason, List<SignalData> signalDatas) {
    // Returns early when the campaign under download has already been reported unavailable, so
    // repeated failures dispatch only once.
    if (mUnderDownloadState == CampaignState.NOT_AVAILABLE) {
      return;
    }

    // While locked, this result is parked in place of any result already waiting.
    if (canReleasePreviousCampaign()) {
      // Dispatch runs first because activateBeacons reads getActiveCampaign, which the dispatch
      // has just replaced; the wait is cleared last so onUnLock will not replay it.
      dispatchCampaignNotAvailable(reason, signalDatas);
      activateBeacons();
      refreshWaitingStates();
    } else {
      Logger.d(TAG, "Waiting updated");
      // The under-download state is left as is, so the replay from onUnLock passes the early
      // return above.
      mWaitingCampaign = mCampaignUnderDownload;
      mWaitingState = CampaignState.NOT_AVAILABLE;
      mWaitingError = reason;
      mWaitingSignalDatas = signalDatas;
    }
  }

  /**
   * Campaign is downloaded and ready to be used. It is made active unless the previous campaign
   * is still locked, in which case it waits.
   */
  private synchronized void activateCampaign() {
    // Returns when the campaign under download is already active, so a repeated success does not
    // dispatch twice.
    if (mUnderDownloadState == CampaignState.AVAILABLE) {
      Logger.d(TAG, "Campaign already active.");
      return;
    }

    if (canReleasePreviousCampaign()) {
      dispatchCampaignAvailable();
      activateBeacons();
      refreshWaitingStates();
    } else {
      Logger.d(TAG, "Waiting updated");
      // State is left unchanged here too, so replaying activateCampaign from onUnLock does not hit
      // the early return.
      mWaitingCampaign = mCampaignUnderDownload;
      mWaitingState = CampaignState.AVAILABLE;
    }
  }


  /**
   * Clears all four waiting fields so a later unlock replays nothing.
   */
  private void refreshWaitingStates() {
        /* No waiting states now */
    mWaitingCampaign = null;
    mWaitingState = null;
    mWaitingError = null;
    mWaitingSignalDatas=null;
    Logger.d(TAG, "Wait released");

  }

  private synchronized void dispatchCampaignNotAvailable(String reason,
      List<SignalData> signalDatas) {
    /* reason cannot be null or empty. If it is not given, then string "Unknown Campaign error" is put instead. */
    reason = TextUtils.isEmpty(reason) ? "Unknown Campaign error" : reason;

    // The failed campaign still becomes active, so getActiveCampaign, getActivePartner and the
    // beacons reflect it after an unavailable result.
    mActiveCampaign = mCampaignUnderDownload;

    // The outgoing mediator's ad is destroyed before the new mediator takes its place.
    destroyMediationBase(mActiveMediationBase);
    mActiveMediationBase = mUnderDownloadMediationBase;

    // The session id changes only when the new one is non-empty, while the SESSION_ID property
    // below is set even when it is empty.
    if(!TextUtils.isEmpty(mActiveCampaign.getSessionId())){
      mSessionId=mActiveCampaign.getSessionId();
    }

    mSignalManager.addProperty(SignalsManager.Property.SESSION_ID,
        SignalValue.create(mActiveCampaign.getSessionId()));
    mSignalManager.addProperty(SignalsManager.Property.CAMPAIGN_ID,
        SignalValue.create(mActiveCampaign.getId()));

    mUnderDownloadState = CampaignState.NOT_AVAILABLE;
    // Both states are set, so hasCampaign and getPath stop serving the previous campaign.
    mActiveState = CampaignState.NOT_AVAILABLE;

    if(isDebugWindowEnabled()){
      Toast.makeText(mContext,"No Campaign available or not able to make a campaign.",Toast.LENGTH_SHORT).show();
    }
    if (signalDatas != null) {
      // The reason is appended to the caller's list, so the signal carries any error and unit_id
      // entries followed by reason.
      signalDatas.add(new SignalData("reason", SignalValue.create(reason)));
      mSignalManager.onSignal(RequestConstants.Signals.CAMPAIGN_UNAVAILABLE,
          signalDatas.toArray(new SignalData[signalDatas.size()]));
    } else {
      SignalData signal = new SignalData("reason", SignalValue.create(reason));
      mSignalManager.onSignal(RequestConstants.Signals.CAMPAIGN_UNAVAILABLE, signal);
    }



    if (mStateListenerList != null) {
      Logger.i(TAG, "No Campaign available at the moment.");
      DebugWindow.log("Campaign Unavailable");
      mMainThreadHandler.post(new Runnable() {
        @Override
        public void run() {
          List<WeakReference<CampaignStateListener>> listenerCopiedList = new ArrayList<>(mStateListenerList);
          for(WeakReference<CampaignStateListener> listener : listenerCopiedList){
            if(listener.get() != null) {
              listener.get().onUnavailable();
            }
          }
          try {
            JavaProxy.onUnavailable();
          } catch (UnsatisfiedLinkError e) {
            Logger.d(TAG, "[ERROR] onUnavailable method not available.");
          }

        }
      });
    }

  }

  /**
   * Promotes the campaign under download to active, stores its session and campaign ids in the
   * "GreedyGameExposed" preferences under "random" and "campaign_id", updates the signal
   * properties and timestamp, and posts onAvailable.
   */
  private synchronized void dispatchCampaignAvailable() {
    /* The campaign under download is now been active campaign. */
    mActiveCampaign = mCampaignUnderDownload;
    mSessionId = mActiveCampaign.getSessionId();
    destroyMediationBase(mActiveMediationBase);
    mActiveMediationBase = mUnderDownloadMediationBase;

    SharedPrefHelper sharedPrefHelper = new SharedPrefHelper(mContext,"GreedyGameExposed");
    sharedPrefHelper.add("random",mSessionId);
    sharedPrefHelper.add("campaign_id",mActiveCampaign.getId());

    mSignalManager.addProperty(SignalsManager.Property.SESSION_ID,
        SignalValue.create(mActiveCampaign.getSessionId()));
    mSignalManager.addProperty(SignalsManager.Property.CAMPAIGN_ID,
        SignalValue.create(mActiveCampaign.getId()));

    mUnderDownloadState = CampaignState.AVAILABLE;
    mActiveState = CampaignState.AVAILABLE;
    DebugWindow.log("Campaign Available");
    Logger.i(TAG, "Campaign " + getActiveCampaignId() + " active.");

    long campaignAvailableTime=System.currentTimeMillis();

    mSignalManager.addProperty(SignalsManager.Property.CAMPAIGN_AVAILABLE_TIMESTAMP,
        SignalValue.create(campaignAvailableTime));

    mSignalManager.onSignal(RequestConstants.Signals.CAMPAIGN_AVAILABLE);

    if (isDebugWindowEnabled()) {
      Toast.makeText(mContext,mActiveCampaign.getId() + " active. "+mActiveCampaign.getFloatCount()+"F"+mActiveCampaign
          .getNativeCount()+"N",Toast.LENGTH_SHORT).show();
    }

    if (mStateListenerList != null) {
      mMainThreadHandler.post(new Runnable() {
        @Override
        public void run() {
          List<WeakReference<CampaignStateListener>> listenerCopiedList = new ArrayList<>(mStateListenerList);
          for(WeakReference<CampaignStateListener> listener : listenerCopiedList){
            if(listener.get() != null) {
              // The id is read when the runnable runs on the main thread, so if another campaign
              // becomes active first, listeners get the newer id.
              listener.get().onAvailable(getActiveCampaignId());
            }
          }
          try {
            JavaProxy.onAvailable(getActiveCampaignId());
          } catch (UnsatisfiedLinkError e) {
            Logger.d(TAG, "[ERROR] onAvailable method not available.");
          }
        }
      });
    }
  }

  /**
   * True only when every lock has been released.
   */
  private boolean canReleasePreviousCampaign() {
    return mLockCounter == 0;
  }

  @Override
  public void onLock() {
    mLockCounter++;
    Logger.d(TAG, "Lock taken: " + mLockCounter);
  }

  @Override
  public void onUnLock() {
    mLockCounter--;
    Logger.d(TAG, "Lock released: " + mLockCounter);
    if (canReleasePreviousCampaign()) {
      if (mWaitingState == CampaignState.AVAILABLE) {
        activateCampaign();
      } else if (mWaitingState == CampaignState.NOT_AVAILABLE) {
        deactivateCampaign(mWaitingError, mWaitingSignalDatas);
      }
    }
  }

  /**
   * Null-safe, because no mediator exists before the first mediated campaign.
   */
  private static void destroyMediationBase(MediationBase mediationBase) {
    if (mediationBase != null) {
      mediationBase.destroyAd();
    }
  }

  /**
   * This is called when we have new campaign.
   **/
  public synchronized void setCampaign(Campaign campaign) {

    this.mCampaignUnderDownload = campaign;
    this.isUnAvailableSignalSent = false;

    /* Clearing counters */
    mUnitShownMap.clear();

    mSignalManager.addProperty(SignalsManager.Property.SESSION_ID,
        SignalValue.create(mCampaignUnderDownload.getSessionId()));
    mSignalManager.addProperty(SignalsManager.Property.CAMPAIGN_ID,
        SignalValue.create(mCampaignUnderDownload.getId()));

    // The campaign being replaced is still the active one here, so its session is reported as the
    // previous session.
    if (mActiveCampaign != null) {
      mSignalManager.addProperty(SignalsManager.Property.PREVIOUS_SESSION_ID,
          SignalValue.create(mActiveCampaign.getSessionId()));
    }

    // A campaign without an id ends here with reason "campaign id invalid", before any unit
    // filtering or mediator setup.
    if (TextUtils.isEmpty(mCampaignUnderDownload.getId())) {
      Logger.d(TAG, "[ERROR] Campaign received with no campaign id. Dispatching unavailable and activating beacons");
      SignalValue signalVError = SignalValue.create("Campaign format invalid or "
          + "Campaign id not available in request");
      SignalData error = new SignalData("error", signalVError);
      List<SignalData> signalDatas=new ArrayList<>();
      signalDatas.add(error);

      deactivateCampaign("campaign id invalid",signalDatas);
      return;
    }

    /* Validate the units thats been requested */
    this.mCampaignUnderDownload.setAssetsList(validateUnitsThatAreUsed(campaign));
    Logger.d(TAG, "Total number of units to be processed: " + this.mCampaignUnderDownload
        .getAssetsList().size());

    // Continues only when at least one requested unit remains and every remaining asset is valid;
    // otherwise preparingAssetNotValidSignal reports which case applied.
    if (this.mCampaignUnderDownload.getAssetsList().size() != 0 && this.mCampaignUnderDownload
        .areAllAssetsValid()) {



      // The BASIC partner is checked before the fill type, so such a campaign always downloads its
      // creatives directly through the asset manager.
      if (mCampaignUnderDownload.getPartnerConfig() != null
          && mCampaignUnderDownload.getPartnerConfig().getPartnerName()
          == RequestConstants.MediationPartner.BASIC) {
        setupGGNormalAds();
      } else {
        // A missing config, a null fill type or INVALID falls through to the "partner config
        // invalid" branch.
        if (mCampaignUnderDownload.getPartnerConfig() != null
            && mCampaignUnderDownload.getPartnerConfig().getFillType() != null
            && mCampaignUnderDownload.getPartnerConfig().getFillType()
            != RequestConstants.AdFillType.INVALID) {

          // S2S is chosen without checking isMediationConfigValid or the partner name.
          if (mCampaignUnderDownload.getPartnerConfig().getFillType()
              == RequestConstants.AdFillType.S2S) {
            Logger.d(TAG, "Selected Fill type: s2s");
            setupGGS2SAds();
          } else if (mCampaignUnderDownload.getPartnerConfig().isMediationConfigValid()
              && mCampaignUnderDownload.getPartnerConfig().getPartnerName()
              == RequestConstants.MediationPartner.ADMOB && mCampaignUnderDownload.getPartnerConfig()
              .getFillType() == RequestConstants.AdFillType.SDK) {
            Logger.d(TAG, "Selected Mediation : admob adtype : sdk");

            // When the app disabled this partner in AdOptions, the campaign is reported
            // unavailable with no signal list, so the signal carries only the reason.
            if(mAdOptions.isAdmobEnabled){
              setupAdmobClientSideAds();
            }
            else{
              Logger.d(TAG, "[ERROR] Admob not enabled for Monetization");
              deactivateCampaign("Partner not enabled for Monetization",null);
            }

          } else if (mCampaignUnderDownload.getPartnerConfig().isMediationConfigValid()
              && mCampaignUnderDownload.getPartnerConfig().getPartnerName()
              == RequestConstants.MediationPartner.FACEBOOK && mCampaignUnderDownload.getPartnerConfig()
              .getFillType() == RequestConstants.AdFillType.SDK) {
            Logger.d(TAG, "Selected Mediation : facebook adtype : sdk");

            if(mAdOptions.isFacebookEnabled){
              setupFacebookClientSideAds();
            }
            else{
              Logger.d(TAG, "[ERROR] Facebook not enabled for Monetization");
              deactivateCampaign("Partner not enabled for Monetization",null);
            }

          } else if (mCampaignUnderDownload.getPartnerConfig().isMediationConfigValid()
              && mCampaignUnderDownload.getPartnerConfig().getPartnerName()
              == RequestConstants.MediationPartner.MOPUB && mCampaignUnderDownload.getPartnerConfig()
              .getFillType() == RequestConstants.AdFillType.SDK) {
            Logger.d(TAG, "Selected Mediation : mopub adtype : sdk");

            if(mAdOptions.isMopubEnabled){
              setupMoPubClientSideAds();
            }
            else{
              Logger.d(TAG, "[ERROR] MoPub not enabled for Monetization");
              deactivateCampaign("Partner not enabled for Monetization",null);
            }

          } else {
            // Reached when the fill type is valid but not S2S and no partner matches with a valid
            // mediation config and SDK fill.
            Logger.d(TAG, "[ERROR] No valid partner or fill type received so proceeding with unavailable");
            SignalValue signalVError = SignalValue.create("Campaign format invalid or "
                + "Campaign id not available in request");
            SignalData error = new SignalData("error", signalVError);
            List<SignalData> signalDatas=new ArrayList<>();
            signalDatas.add(error);

            deactivateCampaign("partner or fill type invalid",signalDatas);
          }

        } else {
          Logger.d(TAG, "[ERROR] Campaign received with no partner json or partner name "
              + "Dispatching unavailable and activating beacons");
          SignalValue signalVError = SignalValue.create("Campaign partner or type was empty");
          SignalData error = new SignalData("error", signalVError);

          List<SignalData> signalDatas=new ArrayList<>();
          signalDatas.add(error);

          deactivateCampaign("partner config invalid",signalDatas);
        }
      }

    } else {
      preparingAssetNotValidSignal();
    }

  }

  /**
   * This method would retrive thru all the units and take those units which developer has
   * requested.
   *
   * @param availableCampaign The campaign received in the init request.
   * @return The list of units which matches with the developer requested ones.
   */

  private List<Asset> validateUnitsThatAreUsed(Campaign availableCampaign) {
    // Keeps campaign order and each asset at most once. Example: requested ids ["a", "c"] and
    // assets a, b, c yield a, c; a requested id that the campaign lacks is simply absent.
    List<Asset> validList = new ArrayList<>();

    for (Asset asset : availableCampaign.getAssetsList()) {
      boolean isValid = false;
      for (String developerRequestedUnit : mAdOptions.getAdUnitList()) {
        if (developerRequestedUnit.equals(asset.getUnitData().getId())) {
          isValid = true;
        }
      }
      if (isValid) {
        validList.add(asset);
      }
    }
    return validList;
  }

  /**
   * Works on the active campaign, so it must run after a dispatch; a null or empty beacon array
   * tells the listener that none are available.
   */
  private void activateBeacons() {
    if (getActiveCampaign().getBeaconArray() != null
        && getActiveCampaign().getBeaconArray().length() != 0) {

      if (mBeaconListener != null) {
        mBeaconListener.onBeaconAvailable(mActiveCampaign.getBeaconArray());

      }
    } else {
      Logger.d(TAG, "No beacons found in campaign. Not activating beacons. Removing ");
      if (mBeaconListener != null) {
        mBeaconListener.onBeaconNotAvailable();

      }
    }
  }

  /**
   * Searches the active campaign, not the one under download; null before any campaign is active.
   */
  public Asset getAsset(final String unitId) {
    Asset asset = null;
    if (mActiveCampaign != null) {
      asset = mActiveCampaign.getAssetFor(unitId);
    }
    return asset;
  }

  public AssetManager getAssetManager() {
    return mAssetManager;
  }

  /**
   * Counts of loaded and failed assets are not used.
   */
  @Override
  public void assetCount(String sessionId, int loadedSuccessful, int loadedFailed) {
  }

  @Override
  public void onMediatedCampaignProgress(int currentProgress) {
  }

  /**
   * Gives "greedygame" plus the separator; the downloads go into per-campaign folders below it.
   */
  private String getCampaignUnderDownloadBasePath() {
    return UNITS_PATH_PREFIX + File.separator;
  }


  /**
   * Clearing those campaigns assets which are no longer used.
   */
  private synchronized void clearIfCampaignUpdate() {
    // Removes folders of earlier versions of the campaign under download. For example, with base
    // id "abc" and id "abc-2", the folder "abc-1" is deleted and "abc-2" is kept. The id
    // comparison ignores case.
    File baseStorage = mSDKHelper.getStorageBasePath();

    /* Listing older versions of the campaign under download in the assets folder. */
    final File[] foundFiles = (new File(baseStorage, UNITS_PATH_PREFIX)).listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String filename) {
        return filename.startsWith(mCampaignUnderDownload.getBaseId())
            && !filename.equalsIgnoreCase(mCampaignUnderDownload.getId());
      }
    });

    // listFiles returns null when the folder does not exist, so this check also covers a first
    // run; deletion runs on its own thread so the download path is not held up.
    if (foundFiles != null && foundFiles.length > 0) {
      Logger.d(TAG, "Found updated campaign, deleting");
      Thread clearAssets = new Thread(new Runnable() {
        @Override
        public void run() {
          for (File foundFile : foundFiles) {
            FileUtils.delete(foundFile);
          }
        }
      });
      clearAssets.start();

    }
  }

  /**
   * Returns the Active campaign's ID.
   **/
  public String getActiveCampaignId() {
    // Returns "" rather than null when nothing is active.
    return mActiveCampaign != null ? mActiveCampaign.getId() : "";
  }

  /**
   * @return Active Campaign
   **/
  public Campaign getActiveCampaign() {
    return mActiveCampaign;
  }

  /**
   * @return the Campaign under download.
   **/
  public Campaign getCampaignUnderDownload() {
    return mCampaignUnderDownload;
  }

  /**
   * Returns the local path of the requested unit in the active campaign and records the time at
   * which it was requested.
   * @param unitId The requested unitId
   * @return The local path of the unit, or an empty string if it is not available.
   */

  public String getPath(String unitId) {
    // Serves only while the under-download state is AVAILABLE, so during a refresh it returns ""
    // even though an active campaign exists.
    Logger.d(TAG, "Get Path: " + unitId);
    if (mUnderDownloadState == CampaignState.AVAILABLE) {

      if (!TextUtils.isEmpty(unitId)) {
        String path = "";
        boolean isAvailable = false;
        // Takes the first unit with a matching id; a match without a local path yields "".
        for (Asset unit : mActiveCampaign.getAssetsList()) {
          if (unitId.equals(unit.getUnitData().getId())) {
            isAvailable = true;

            if (unit.getLocalPath() != null) {
              path = unit.getLocalPath().toString();

            }

            break;
          }
        }

        /* If the requested path is not available... return the empty path. */
        if (!isAvailable) {
          Logger.d(TAG, "Unit not available in this campaign");
          return "";
        }

        // The listener is told and the time is recorded even when the path is empty, as long as
        // the unit exists in the active campaign.
        if (mCampaignImpressionListener != null) {
          mCampaignImpressionListener.pathSupplied(unitId);
        }

        mUnitShownMap.put(unitId, System.currentTimeMillis());
        Logger.d(TAG, "Returning Path for the unitId: " + unitId + " - " + path);
        return path;
      }
    }
    return "";
  }

  private boolean atleastOneAvailable(List<Asset> unitsList) {
    // Returns true at the first unit whose creative URL is cached; false for an empty list or when
    // no creative is cached.
    for (Asset unit : unitsList) {

      if (unit.getUnitData().getCreativeUrl() != null) {
        if (mAssetManager.isCached(unit.getUnitData().getCreativeUrl().toString())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * UnitShown takes the unitId called in the {@link CampaignManager#getPath(String)} and returns
   * the time at which getPath is called by the Developer for the same unit.
   *
   * @param unitId asks for the time to the unit.
   * @return the time at which the unit is shown
   */

  public long getUnitShownTime(String unitId) {
    // Returns 0 for an empty id or a unit not handed out by getPath since the last setCampaign,
    // otherwise the epoch milliseconds of the latest getPath.
    if (TextUtils.isEmpty(unitId)) {
      return 0;
    }
    long unitShown = 0;

    Long shownTime = mUnitShownMap.get(unitId);
    if (shownTime != null)
      unitShown = shownTime;

    return unitShown;
  }

  public String getSessionId() {
    return mSessionId;
  }

  /**
   * Add the state {@link CampaignStateListener} on which events of state change would land up
   * after.
   *
   * @param listener The {@link CampaignStateListener} to be added.
   */
  public synchronized void addStateChangeListener(CampaignStateListener listener) {
    // Compares by identity against each referent; a cleared reference never matches, so a listener
    // is stored once at most.
    if (listener != null && mStateListenerList != null) {

      boolean isThere = false;
      for (int i = 0; i < mStateListenerList.size(); i++) {
        if (listener == mStateListenerList.get(i).get()) {
          isThere = true;
          break;
        }
      }
      if (!isThere) {
        WeakReference<CampaignStateListener> weakRefListener = new WeakReference<>(listener);
        mStateListenerList.add(weakRefListener);
      }
    }
  }

  /**
   * Removes the state {@link CampaignStateListener} on which events of state change would land up
   * after.
   *
   * @param listener The {@link CampaignStateListener} to be removed.
   */
  public synchronized void removeStateChangeListener(CampaignStateListener listener) {
    // Matches by identity against each weak reference's referent.
    if (listener != null && mStateListenerList != null) {
      for (int i = 0; i < mStateListenerList.size(); i++) {
        if (mStateListenerList.get(i).get() == listener) {
          mStateListenerList.remove(i);
        }
      }
    }
  }


  /**
   * Sets the listener with {@link CampaignManager}. A null listener is ignored.
   *
   * @param campaignPathListener The listener that needs to be set.
   */

  void setCampaignPathListener(CampaignImpressionListener campaignPathListener) {
    // A null argument is ignored, so clearing needs removeCampaignPathListener.
    if (campaignPathListener != null) {
      this.mCampaignImpressionListener = campaignPathListener;
    }
  }

  /**
   * Removes the listener having instance of {@link CampaignManager}
   */
  void removeCampaignPathListener() {
    this.mCampaignImpressionListener = null;
  }

  /**
   * Sets the listener with {@link CampaignManager}
   *
   * @param sdkOnPreparedListener The listener that needs to be set.
   */
  void setSdkOnPreparedListener(RefreshManager.SdkOnPreparedListener sdkOnPreparedListener) {
    this.onSdkPreparedListener = sdkOnPreparedListener;
  }

  /**
   * Removes the listener having instance of {@link CampaignManager}
   */
  void removeSdkPreparedListener() {
    this.onSdkPreparedListener = null;
  }

  /**
   * Will check if the Campaign is under download or not
   *
   * @return boolean for whether campaign is available for the developer.
   */
  public boolean hasCampaign() {
    // True from dispatchCampaignAvailable until the next prepareCampaign sets INITIALIZED.
    return mUnderDownloadState == CampaignState.AVAILABLE;
  }

  /**
   * Impression callback coming from HTML, passed on to the {@link CampaignImpressionListener}.
   */
  public void impressionViaHtml() {
    // Does nothing when no impression listener is set.
    if (mCampaignImpressionListener != null) {
      mCampaignImpressionListener.sendRequestFromHtml();
    }
  }


  /**
   * This method is used to setup normal ads which doesnot use any ad mediation. If the ads are not
   * yet downloaded then it is downloaded.
   */
  private void setupGGNormalAds() {
    // Found is dispatched before downloads start; old folders of this campaign are removed first.
    dispatchCampaignFound();
    // For campaign update
    clearIfCampaignUpdate();

    List<Asset> assetList = mCampaignUnderDownload.getAssetsList();
    // Must be DOWNLOADING before downloadAssets, because onAssetsCacheSuccess activates only in
    // that state.
    mUnderDownloadState = CampaignState.DOWNLOADING;

    // Every asset must be valid and carry a creative URL; creatives already cached are left out of
    // the download list.
    if (assetList.size() > 0 && mCampaignUnderDownload.areAllAssetsValid() && mCampaignUnderDownload.allAssetsHaveCreativeUrl()) {
      List<String> assetUrls = new ArrayList<>();
      for (Asset asset : mCampaignUnderDownload.getAssetsList()) {
        String unitId = asset.getUnitData().getId();

        if (!mAssetManager.isCached(asset.getUnitData().getCreativeUrl().toString())) {
          URL creativeUrl = asset.getUnitData().getCreativeUrl();
          Logger.d(TAG, "Downloading the unitId: " + unitId);
          assetUrls.add(creativeUrl.toString());
        } else {
          Logger.d(TAG, "Unit " + unitId + " already downloaded");
        }

      }

      // Downloads go into a folder named after the campaign id, the name that
      // clearIfCampaignUpdate keeps.
      String unitRelativePath = mCampaignUnderDownload.getId() + File.separator;

      mAssetManager.downloadAssets(assetUrls, unitRelativePath, mCampaignUnderDownload.getSessionId(), this);
    } else {
      preparingAssetNotValidSignal();
    }
  }

  /**
   * Reports "Assets not valid" with the campaign's failed asset as unit_id when units remain,
   * otherwise says no assets are present; the reason is always "assets invalid".
   */
  private void preparingAssetNotValidSignal() {
    Logger.d(TAG, "Campaign has no assets, sending Campaign Unavailable.");

    List<Asset> assetList = mCampaignUnderDownload.getAssetsList();

    List<SignalData> signalDatas=new ArrayList<>();
    if(assetList.size()> 0) {
      SignalValue signalVError = SignalValue.create("Assets not valid");
      SignalData error = new SignalData("error", signalVError);
      // {"error" : "Assets not valid" , "unit_id":"corresponding_unit_id"}
      SignalValue signalVUnitID = SignalValue.create(mCampaignUnderDownload.getFailedAsset());
      SignalData signalDataUnitID = new SignalData("unit_id", signalVUnitID);
      signalDatas.add(error);
      signalDatas.add(signalDataUnitID);
    }else{
      SignalValue signalVError = SignalValue.create("No Assets available inside the campaign");
      SignalData error = new SignalData("error", signalVError);
      signalDatas.add(error);
    }

    deactivateCampaign("assets invalid",signalDatas);
  }

  /**
   * Each setup method builds the mediator with this manager as its listener, then initialises it
   * before loading; results return through the onMediatedCampaign callbacks below.
   */
  private void setupAdmobClientSideAds() {
    mUnderDownloadMediationBase = new AdmobClientMediator(mContext, mTemplatesManager, mCampaignUnderDownload
        .getPartnerConfig(), this);
    mUnderDownloadMediationBase.initializeMediation();
    mUnderDownloadMediationBase.loadAd();
  }

  private void setupMoPubClientSideAds() {
    mUnderDownloadMediationBase = new MoPubClientMediator(mContext, mTemplatesManager, mCampaignUnderDownload
        .getPartnerConfig(), this);
    mUnderDownloadMediationBase.initializeMediation();
    mUnderDownloadMediationBase.loadAd();
  }

  private void setupFacebookClientSideAds() {
    mUnderDownloadMediationBase = new FacebookClientMediator(mContext,
        mTemplatesManager,mCampaignUnderDownload.getPartnerConfig(), this);
    mUnderDownloadMediationBase.initializeMediation();
    mUnderDownloadMediationBase.loadAd();
  }

  private void setupGGS2SAds() {
    mUnderDownloadMediationBase = new GGS2SMediator(mContext, mTemplatesManager, mCampaignUnderDownload
        .getPartnerConfig(), this);
    mUnderDownloadMediationBase.initializeMediation();
    mUnderDownloadMediationBase.loadAd();
  }


  /**
   * Mediated campaigns reach FOUND the same way as direct ones.
   */
  @Override
  public void onMediatedCampaignFound() {
    dispatchCampaignFound();
  }

  @Override
  public void onMediatedCampaignUnavailable(String reason) {
    // No signal list is passed, so the unavailable signal carries only the reason, which is
    // defaulted when empty.
    deactivateCampaign(reason,null);
  }

  @Override
  public void onMediatedCampaignAvailable(List<Asset> assetList) {
    // The mediator's assets replace the filtered list before activation, so getPath and getAsset
    // serve the mediated units.
    mCampaignUnderDownload.setAssetsList(assetList);
    activateCampaign();
  }

  /**
   * Returns null when no mediator is active.
   */
  public GGAdView getMediatedAdView() {
    GGAdView ggMediatedAdView = null;
    if (mActiveMediationBase != null) {
      ggMediatedAdView = mActiveMediationBase.getAdView();
    }

    return ggMediatedAdView;
  }

  /**
   * INVALID when there is no active campaign or it has no partner config.
   */
  public RequestConstants.MediationPartner getActivePartner() {
    RequestConstants.MediationPartner partner = RequestConstants.MediationPartner.INVALID;
    if (mActiveCampaign != null && mActiveCampaign.getPartnerConfig() != null) {
      partner = mActiveCampaign.getPartnerConfig().getPartnerName();
    }
    return partner;
  }

  public RequestConstants.AdFillType getActiveAdFillType() {
    RequestConstants.AdFillType adFillType = RequestConstants.AdFillType.INVALID;
    if (mActiveCampaign != null && mActiveCampaign.getPartnerConfig() != null) {
      adFillType = mActiveCampaign.getPartnerConfig().getFillType();
    }
    return adFillType;
  }

  /**
   * Gives partner name and fill type joined by ":", or "" when there is no config or both strings
   * are empty.
   */
  public String getActivePartnerDetails() {
    String partnerDetails = "";
    if (mActiveCampaign != null && mActiveCampaign.getPartnerConfig() != null) {
      partnerDetails += mActiveCampaign.getPartnerConfig().getPartnerName().toString();
      partnerDetails += ":";
      partnerDetails += mActiveCampaign.getPartnerConfig().getFillType().toString();
      if (partnerDetails.equals(":")) {
        partnerDetails = "";
      }
    }
    return partnerDetails;
  }

  public CampaignState getActiveState() {
    return mActiveState;
  }

  /**
   * States a request moves through; AVAILABLE and NOT_AVAILABLE are the two outcomes on which
   * prepareCampaign may start again.
   */
  public enum  CampaignState {
    INITIALIZED, FOUND,DOWNLOADING, AVAILABLE, NOT_AVAILABLE
  }

  private static class SingleTonHelper {
    private static final CampaignManager INSTANCE = new CampaignManager();
  }

  /**
   * Debug toasts are shown only when debug logging is on and the debug window package is
   * installed.
   */
  private boolean isDebugWindowEnabled() {
    if (mContext != null) {
      if (Logger.DEBUG && isDebugPackageAvailable(mContext)) {
        return true;
      }
    }
    return false;
  }

  private boolean isDebugPackageAvailable(Context context) {
    PackageManager packageManager = context.getPackageManager();
    try {
      // getPackageInfo throws NameNotFoundException when the package is not installed, which gives
      // false.
      packageManager.getPackageInfo(DebugWindow.DEBUG_PACKAGE, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Collects the dependencies for the singleton; build configures the one shared instance rather
   * than creating a new one.
   */
  public static class Builder {
    private BeaconManager mBeaconManager;
    private ISignalManager mSignalsManager;
    private AdOptions mAdOptions;
    private Context mContext;
    private SDKHelper mSDKHelper;
    private VolleyMan mVolleyMan;

    public Builder(Context context) {
      this.mContext = context;
    }

    public Builder sdkHelper(final SDKHelper sdkHelper) {
      this.mSDKHelper = sdkHelper;
      return this;
    }

    public Builder beaconManager(final BeaconManager beaconManager) {
      this.mBeaconManager = beaconManager;
      return this;
    }

    public Builder volleyMan(final VolleyMan volleyMan) {
      this.mVolleyMan = volleyMan;
      return this;
    }

    public Builder signalManager(final ISignalManager signalManager) {
      this.mSignalsManager = signalManager;
      return this;
    }

    public Builder adOptions(final AdOptions adOptions) {
      this.mAdOptions = adOptions;
      return this;
    }

    public CampaignManager build() {
      // Missing dependencies are only logged; init still runs with whatever was set.
      if (mContext == null || mSDKHelper == null || mVolleyMan == null || mAdOptions == null) {
        Logger.d(TAG, "[ERROR] Need all the objects to create the CampaignManager");
      }
      CampaignManager campaignManager = CampaignManager.getInstance();
      campaignManager.init(this);
      return campaignManager;
    }

  }
}
