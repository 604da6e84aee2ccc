/*
 * Adapts the Fyber SDK to the AdNetwork interface with two slots, rewarded and interstitial, each
 * made of a cached Intent and the screen name that has claimed it. initNetwork must run first: it
 * needs an Activity context, reads the app key, security token and optional reward amount from the
 * network's custom data, registers lifecycle callbacks and starts the SDK. fetchAd claims a slot
 * for a screen and, when no intent is cached, starts an AdRequestCallback timeout and then a
 * requester. The callback stores the returned intent through setIntent and reports completion,
 * failure or timeout to TellalinCustomNetworkAdDelegate, clearing the claimed screen on failure.
 * checkAdAvailable and showAd accept only the claiming screen with a stored intent, and showAd
 * starts FyberActivity.
 */
package com.tellalin.thirdparty;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.delegates.TellalinCustomNetworkAdDelegate;
import com.app.pokktsdk.model.Network;
import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;

import java.util.Timer;
import java.util.TimerTask;

public class FyberNetwork
  implements AdNetwork, Application.ActivityLifecycleCallbacks
{
  /**
   * Custom-data key for the app key; initNetwork also accepts the lowercase "appKey" spelling.
   */
  private static final String APP_KEY = "AppKey";
  public static final int REWARDED_VIDEO_REQUEST_CODE = 8796;
  private static final String SECURITY_TOKEN = "security_token";
  public static final String TAG = "TELLALIN_FYBER";
  /**
   * Reward value reported when a rewarded ad finishes caching; it stays 0 unless the custom data
   * holds a parsable "amount".
   */
  private float amount = 0.0F;
  private Context context = null;
  /**
   * Screen that has claimed the interstitial slot; empty means unclaimed, and screens are compared
   * ignoring case.
   */
  private String currentNonRewardedAdScreen = "";
  private String currentRewardedAdScreen = "";
  /**
   * Intent handed over by the SDK for a cached rewarded ad; null means nothing is cached.
   */
  private Intent rewardedIntent;
  private Intent interstitialIntent;
  private boolean isInitialized = false;
  private Network network;

  private void customiseFyberSettings(Fyber.Settings settings)
  {
    settings.notifyUserOnReward(false).notifyUserOnCompletion(true);
  }

  /**
   * The same callback receives the virtual-currency result, so the reward after a video arrives in
   * onSuccess or onError; the SDK's own reward notice is turned off.
   */
  private VirtualCurrencyRequester getVirtualCurrencyRequester(AdRequestCallback callback)
  {
    return VirtualCurrencyRequester.create(callback).notifyUserOnReward(false);
  }

  /**
   * Drops the slot's cached intent and claimed screen, then reports either a close when
   * closeOnFailure is set or a caching failure with both flags false.
   */
  private void requestFailed(String message, AdConfig config, boolean closeOnFailure)
  {
    if (config.isRewarded())
    {
      this.rewardedIntent = null;
      this.currentRewardedAdScreen = "";
    }
    else
    {
      this.interstitialIntent = null;
      this.currentNonRewardedAdScreen = "";
    }
    if (closeOnFailure)
    {
      TellalinCustomNetworkAdDelegate.onAdClosed(this.context, false, this.network, config);
      return;
    }
    TellalinCustomNetworkAdDelegate.onAdCachingFailed(this.context, message, this.network, config, false, false);
  }

  /**
   * Probes for three SDK classes by name; a ClassNotFoundException or a linkage error makes it
   * return false after logging.
   */
  private boolean sdkEnabled()
  {
    try
    {
      Class.forName("com.fyber.ads.AdFormat");
      Class.forName("com.fyber.requesters.RequestError");
      Class.forName("com.fyber.requesters.RequestCallback");
      return true;
    }
    catch (Throwable e)
    {
      Log.e(TAG, "Fyber SDK not found");
    }
    return false;
  }

  /**
   * Answers true only when the slot holds an intent and was claimed by the same screen; a slot
   * claimed by "Home" answers true for "home".
   */
  public synchronized void checkAdAvailable(AdConfig config)
  {
    if (config.isRewarded())
    {
      if ((this.rewardedIntent != null) && (this.currentRewardedAdScreen.equalsIgnoreCase(config.getScreenName())))
      {
        TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(this.context, this.network, config, true);
        return;
      }
      TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(this.context, this.network, config, false);
      return;
    }
    if ((this.interstitialIntent != null) && (this.currentNonRewardedAdScreen.equalsIgnoreCase(config.getScreenName())))
    {
      TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(this.context, this.network, config, true);
      return;
    }
    TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(this.context, this.network, config, false);
  }

  /**
   * A request for a different screen while a slot is claimed fails at once. The same screen, or any
   * screen while none is claimed, with a cached intent claims it and is reported as cached again
   * without a new request.
   */
  public synchronized void fetchAd(Network network, AdConfig config)
    throws Exception
  {
    Log.i(TAG, "Cache Ad Called");
    if (config.isRewarded())
    {
      // Example: rewarded slot claimed by "Level1" and a fetch for "Shop" fails at once, with no
      // change to the claim or the cached intent.
      if ((this.currentRewardedAdScreen.length() != 0) && (!this.currentRewardedAdScreen.equalsIgnoreCase(config.getScreenName())))
      {
        TellalinCustomNetworkAdDelegate.onAdCachingFailed(this.context, "Ad Caching Failed", network, config, true, false);
      }
      else if (this.rewardedIntent != null)
      {
        Log.i(TAG, "Ad is cached since last call !!");
        this.currentRewardedAdScreen = config.getScreenName();
        TellalinCustomNetworkAdDelegate.onAdCachingCompleted(this.context, network, this.amount, "0", config);
      }
      else
      {
        // The screen is claimed before the request, so while the answer is pending a fetch for
        // another screen is refused.
        this.currentRewardedAdScreen = config.getScreenName();
        AdRequestCallback callback = new AdRequestCallback(config);
        try
        {
          // The timeout starts before the request, so a failure that performRequest reports
          // stops it.
          callback.startTimer();
          performRequest(config, callback);
        }
        catch (Exception e)
        {
          Log.e(TAG, e.getMessage(), e);
          callback.stopTimer();
          TellalinCustomNetworkAdDelegate.onAdCachingFailed(this.context, "Ad Caching Failed", network, config, true, false);
          // Releases the claim so another screen can fetch.
          this.currentRewardedAdScreen = "";
        }
      }
    }
    else if ((this.currentNonRewardedAdScreen.length() != 0) && (!this.currentNonRewardedAdScreen.equalsIgnoreCase(config.getScreenName())))
    {
      TellalinCustomNetworkAdDelegate.onAdCachingFailed(this.context, "Ad Caching Failed", network, config, true, false);
    }
    else if (this.interstitialIntent != null)
    {
      Log.i(TAG, "Ad is cached since last call !!");
      this.currentNonRewardedAdScreen = config.getScreenName();
      TellalinCustomNetworkAdDelegate.onAdCachingCompleted(this.context, network, 0.0F, "0", config);
    }
    else
    {
      this.currentNonRewardedAdScreen = config.getScreenName();
      AdRequestCallback callback = new AdRequestCallback(config);
      try
      {
        callback.startTimer();
        performRequest(config, callback);
      }
      catch (Exception e)
      {
        Log.e(TAG, e.getMessage(), e);
        callback.stopTimer();
        TellalinCustomNetworkAdDelegate.onAdCachingFailed(this.context, "Ad Caching Failed", network, config, true, false);
        this.currentNonRewardedAdScreen = "";
      }
    }
  }

  /**
   * Returns the slot's stored intent, or null when none is cached.
   */
  public Intent getIntent(boolean rewarded)
  {
    if (rewarded)
      return this.rewardedIntent;
    return this.interstitialIntent;
  }

  public void initNetwork(Context context, TellalinConfig config, Network network)
    throws Exception
  {
    // Stored before the lock and the checks, so it is set even when init throws or has already
    // run.
    this.network = network;
    // The lock is on the class, so every instance shares it during initialisation.
    synchronized (FyberNetwork.class)
    {
      if (this.isInitialized)
      {
        Log.e(TAG, "Fyber Network init network already initialized!!");
        return;
      }
      if (!(context instanceof Activity))
      {
        throw new Exception("Fyber Init Configurations Error!. Fyber Needs Activity context");
      }
      this.context = context;
      if (!sdkEnabled())
      {
        throw new Exception("Fyber Init Error!");
      }
      ((Activity)context).getApplication().unregisterActivityLifecycleCallbacks(this);
      ((Activity)context).getApplication().registerActivityLifecycleCallbacks(this);
      // Requires custom data holding "AppKey" or "appKey" plus "security_token"; anything else
      // stops init before the SDK starts.
      if ((network == null) || (network.getCustomData() == null) || ((!network.getCustomData().containsKey(APP_KEY)) && (!network.getCustomData().containsKey("appKey"))) || (!network.getCustomData().containsKey(SECURITY_TOKEN)))
      {
        throw new Exception("Fyber Init Configurations Error or SDK Error!");
      }
      String appKey = network.getCustomData().get(APP_KEY);
      if (appKey == null)
        appKey = network.getCustomData().get("appKey");
      String securityToken = network.getCustomData().get(SECURITY_TOKEN);
      String amountValue = network.getCustomData().get("amount");
      // An unparsable amount is ignored and the previous value, initially 0, stays.
      if (amountValue != null)
      {
        try
        {
          this.amount = Float.parseFloat(amountValue);
        }
        catch (Exception e)
        {
        }
      }
      try
      {
        // Any Throwable from starting the SDK is logged and rethrown as an Exception, which leaves
        // isInitialized false so a later call tries again.
        Fyber.with(appKey, (Activity)context).withSecurityToken(securityToken).withUserId(config.getThirdPartyUserId()).start();
      }
      catch (Throwable e)
      {
        Log.e(TAG, "Fyber ", e);
        throw new Exception("Fyber Network Init Configurations Error!");
      }
    }
    this.isInitialized = true;
  }

  /**
   * The lifecycle callbacks registered in initNetwork have empty bodies here.
   */
  public void onActivityCreated(Activity activity, Bundle bundle)
  {
  }

  public void onActivityDestroyed(Activity activity)
  {
  }

  public void onActivityPaused(Activity activity)
  {
  }

  public void onActivityResumed(Activity activity)
  {
  }

  public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
  {
  }

  public void onActivityStarted(Activity activity)
  {
  }

  public void onActivityStopped(Activity activity)
  {
  }

  /**
   * Failures stop the callback's timeout, are reported and the slot's screen is cleared here
   * instead of being rethrown.
   */
  protected void performRequest(AdConfig config, AdRequestCallback callback)
  {
    try
    {
      if (config.isRewarded())
      {
        // Rewarded requests chain a currency requester that shares the callback, so one
        // AdRequestCallback handles both the ad and its reward.
        RewardedVideoRequester.create(callback).withVirtualCurrencyRequester(getVirtualCurrencyRequester(callback)).request(this.context);
        return;
      }
      InterstitialRequester.create(callback).request(this.context);
    }
    catch (Throwable e)
    {
      // Stopping the timer keeps the timeout task from reporting a second failure for the same
      // request.
      callback.stopTimer();
      TellalinCustomNetworkAdDelegate.onAdCachingFailed(this.context, "Ad Caching Failed", this.network, config, true, false);
      if (config.isRewarded())
        this.currentRewardedAdScreen = "";
      else
        this.currentNonRewardedAdScreen = "";
    }
  }

  /**
   * A null intent also clears the slot's screen, freeing it for any screen; a non-null intent
   * leaves the claim as it is.
   */
  public void setIntent(Intent intent, boolean rewarded)
  {
    if (rewarded)
    {
      this.rewardedIntent = intent;
      if (intent == null)
        this.currentRewardedAdScreen = "";
      return;
    }
    this.interstitialIntent = intent;
    if (intent == null)
      this.currentNonRewardedAdScreen = "";
  }

  /**
   * Plays only when the slot is claimed by this screen and holds an intent; otherwise
   * requestFailed clears the slot, so an unclaimed slot reports "Ad Not Available !".
   */
  public synchronized void showAd(Network network, AdConfig config, boolean closeOnFailure)
  {
    Log.i(TAG, "Play Ad Called");
    if (config.isRewarded())
    {
      if ((this.currentRewardedAdScreen.length() != 0) && (this.currentRewardedAdScreen.equalsIgnoreCase(config.getScreenName())) && (this.rewardedIntent != null))
      {
        try
        {
          // Only the config and network go along as extras; the stored intent stays in its field,
          // reachable through getIntent.
          Intent adIntent = new Intent(this.context, FyberActivity.class);
          adIntent.putExtra("adRequestInfo", config);
          adIntent.putExtra("network", network);
          this.context.startActivity(adIntent);
        }
        catch (Throwable e)
        {
          Log.e(TAG, "Play Ad Failed", e);
          requestFailed("Play Ad Failed !", config, closeOnFailure);
        }
      }
      else
      {
        requestFailed("Ad Not Available !", config, closeOnFailure);
      }
    }
    else if ((this.currentNonRewardedAdScreen.length() != 0) && (this.currentNonRewardedAdScreen.equalsIgnoreCase(config.getScreenName())) && (this.interstitialIntent != null))
    {
      try
      {
        Intent adIntent = new Intent(this.context, FyberActivity.class);
        adIntent.putExtra("adRequestInfo", config);
        adIntent.putExtra("network", network);
        this.context.startActivity(adIntent);
      }
      catch (Throwable e)
      {
        Log.e(TAG, "Play Ad Failed", e);
        requestFailed("Play Ad Failed !", config, closeOnFailure);
      }
    }
    else
    {
      requestFailed("Ad Not Available !", config, closeOnFailure);
    }
  }

  /**
   * One instance is made per fetch; it carries the config so the SDK callbacks, which receive no
   * config, know which slot to update and report.
   */
  class AdRequestCallback
    implements RequestCallback, VirtualCurrencyCallback
  {
    private AdConfig adConfig;
    /**
     * Set by the timeout task; SDK answers arriving later still store their intent but report
     * nothing.
     */
    private boolean isTimedOut = false;
    private Timer timer;

    public AdRequestCallback(AdConfig adConfig)
    {
      this.adConfig = adConfig;
    }

    private void startTimer()
    {
      this.isTimedOut = false;
      // The duration comes from TellalinManager for this network and is used as milliseconds by
      // Timer.schedule.
      long timeOutDuration = TellalinManager.getCachingTimeOutDuration(FyberNetwork.this.context, FyberNetwork.this.network);
      // A daemon timer, so a pending timeout does not keep the process's threads alive.
      this.timer = new Timer(true);
      // Reports a caching failure if no answer arrives within the configured duration
      TimerTask timeOutTask = new TimerTask()
      {
        public void run()
        {
          // The flag is raised before the failure is reported, so a later onAdAvailable,
          // onAdNotAvailable or onRequestError skips its own report.
          FyberNetwork.AdRequestCallback.this.isTimedOut = true;
          FyberNetwork.AdRequestCallback.this.stopTimer();
          Log.e(TAG, "Time Out In Fetching Ad");
          TellalinCustomNetworkAdDelegate.onAdCachingFailed(FyberNetwork.this.context, "Time Out In Fetching Ad", FyberNetwork.this.network, FyberNetwork.AdRequestCallback.this.adConfig, true, false);
          if (FyberNetwork.AdRequestCallback.this.adConfig.isRewarded())
          {
            FyberNetwork.this.currentRewardedAdScreen = "";
            return;
          }
          FyberNetwork.this.currentNonRewardedAdScreen = "";
        }
      };
      this.timer.schedule(timeOutTask, timeOutDuration);
    }

    private void stopTimer()
    {
      // Tolerates a callback whose timer was never started; Timer.cancel may be called more than
      // once.
      if (this.timer != null)
        this.timer.cancel();
    }

    public void onAdAvailable(Intent intent)
    {
      // The intent is stored even after a timeout. A later fetch that finds no claimed screen then
      // claims it and reports it as already cached.
      FyberNetwork.this.setIntent(intent, this.adConfig.isRewarded());
      // Only an answer that beat the timeout cancels the timer and reports completion, with the
      // configured amount for rewarded ads and 0 otherwise.
      if (!this.isTimedOut)
      {
        if (this.timer != null)
          this.timer.cancel();
        if (this.adConfig.isRewarded())
          TellalinCustomNetworkAdDelegate.onAdCachingCompleted(FyberNetwork.this.context, FyberNetwork.this.network, FyberNetwork.this.amount, "0", this.adConfig);
        else
          TellalinCustomNetworkAdDelegate.onAdCachingCompleted(FyberNetwork.this.context, FyberNetwork.this.network, 0.0F, "0", this.adConfig);
      }
    }

    /**
     * An empty fill is reported as a caching failure and the claim is released, unless the timeout
     * already did both.
     */
    public void onAdNotAvailable(AdFormat format)
    {
      Log.i(TAG, format.name() + " Not available");
      if (!this.isTimedOut)
      {
        if (this.timer != null)
          this.timer.cancel();
        TellalinCustomNetworkAdDelegate.onAdCachingFailed(FyberNetwork.this.context, "No Ad Available", FyberNetwork.this.network, this.adConfig, true, false);
        if (this.adConfig.isRewarded())
        {
          FyberNetwork.this.currentRewardedAdScreen = "";
          return;
        }
        FyberNetwork.this.currentNonRewardedAdScreen = "";
      }
    }

    /**
     * Currency errors are not checked against isTimedOut; they go through requestFailed with
     * closeOnFailure true, which drops the cached intent and reports the ad closed.
     */
    public void onError(VirtualCurrencyErrorResponse response)
    {
      Log.e(TAG, response.getErrorMessage());
      FyberNetwork.this.requestFailed(response.getErrorMessage(), this.adConfig, true);
    }

    /**
     * Handled like an empty fill: the timer is cancelled, a failure reported and the claim
     * released, unless the timeout came first.
     */
    public void onRequestError(RequestError error)
    {
      Log.e(TAG, "Something went wrong with the request: " + error.getDescription());
      if (!this.isTimedOut)
      {
        if (this.timer != null)
          this.timer.cancel();
        TellalinCustomNetworkAdDelegate.onAdCachingFailed(FyberNetwork.this.context, "No Ad Available", FyberNetwork.this.network, this.adConfig, true, false);
        if (this.adConfig.isRewarded())
        {
          FyberNetwork.this.currentRewardedAdScreen = "";
          return;
        }
        FyberNetwork.this.currentNonRewardedAdScreen = "";
      }
    }

    /**
     * The coin delta is cast to float for the delegate, so 50 coins are reported as 50.0.
     */
    public void onSuccess(VirtualCurrencyResponse response)
    {
      Log.i(TAG, "onRewardedVideoCompleted. Rewarded amount: " + response.getDeltaOfCoins());
      TellalinCustomNetworkAdDelegate.onRewardedAdGratified(FyberNetwork.this.context, (float)response.getDeltaOfCoins(), FyberNetwork.this.network, this.adConfig);
    }
  }
}
