package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.enums.NetworkTrackerEvents;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives callbacks from custom ad networks, updates the SDK state and forwards them to the ad delegate.
 */
public class TellalinCustomNetworkAdDelegate
{
  /**
   * Only marks the ad for this config as unavailable. The cache lock and the current network are
   * left as they are.
   */
  public static void clearChartboostCacheAds(AdConfig adconfig)
  {
    TellalinState.setAvailability(adconfig, false);
  }

  /**
   * Callback to indicate whether a custom network ad is available
   * 
   * @param context
   *          Can be an Activity or an Application context
   * @param network
   *          {@link Network} object containing the information of the current network
   * @param adConfig
   *          {@link AdConfig} object containing the session parameters
   * @param availabilityStatus
   *          True if ad is available else False
   */
  public static void onAdAvailabilityStatus(Context context, Network network, AdConfig adConfig, boolean availabilityStatus)
  {
    // Any exception is logged and swallowed, so it never reaches the caller. This includes one
    // from a null adConfig in getScreenName().
    try
    {
      // A positive status ends the search for this config. The lock is released, this network
      // becomes current and the ad is marked available.
      if (availabilityStatus)
      {
        // release the lock as we got the availability
        TellalinState.releaseCacheTaskLock(adConfig);
        TellalinState.setCurrentNetwork(adConfig, network);
        TellalinState.setAvailability(adConfig, true);
      }
      else
      {
        // The iterator is fetched again for each check and for next(). This relies on
        // getNetworkCachingIterator returning the same iterator for the same config. A null or
        // exhausted iterator means no network is left to try.
        if (TellalinState.getNetworkCachingIterator(false, adConfig) == null || !TellalinState.getNetworkCachingIterator(false, adConfig).hasNext())
        // releasing the lock if no further network
        {
          TellalinState.releaseCacheTaskLock(adConfig);
          TellalinState.setCurrentNetwork(adConfig, null);
          TellalinState.setAvailability(adConfig, false);
        }
        else
        // There are some more network's to try
        {
          // A negative status moves on to the next network in caching order. The cache lock is not
          // released on this path.
          PokktUtils.getAdFromNetwork(context, TellalinState.getNetworkCachingIterator(false, adConfig).next(), adConfig, false, true);
        }
      }
      // network may be null here, for example when onAdCachingFailed passes a null one through.
      // Only the analytics, toast and log are skipped then; state updates and the developer
      // callback still run.
      if (network != null)
      {
        Map<String, String> analyticsData = new HashMap<String, String>();
        analyticsData.put("ScreenName", adConfig.getScreenName());

        String msg = "Ad Available Called " + network.getName();
        PokktUtils.sendAnalyticsEvent(context, msg, analyticsData);
        ToastMessageDelegate.sendMessage(context, msg);
        Logger.i("Check Availability Status " + availabilityStatus + " for network " + network.getName());
      }
      // The developer callback runs after the state above is updated and gets the status exactly
      // as passed in.
      if (DelegateFactory.getAdDelegate() != null)
      {
        DelegateFactory.getAdDelegate().onAdAvailabilityStatus(adConfig, availabilityStatus);
      }
    }
    catch (Exception e)
    {
      Logger.printStackTrace("failed to send ad availability callback", e);
    }

  }

  /**
   * Callback to indicate custom network has completed the caching of creative
   * 
   * @param context
   *          Can be an Activity or an Application context
   * @param network
   *          {@link Network} object containing the information of the current network
   * @param vc
   *          Virtual currency being used
   * @param downlaodTime
   *          Time taken to cache creative
   * @param adConfig
   *          {@link AdConfig} object containing the session parameters
   */
  public static void onAdCachingCompleted(Context context, Network network, float vc, String downlaodTime, AdConfig adConfig)
  {
    try
    {
      // network must be non-null. A null network throws at getName() here, and the catch below
      // then skips every state change and callback.
      Logger.d("TellalinCustomNetworkAdDelegate On Download Completed got called with coins " + vc + " network " + network.getName());
      // State is updated before the developer callback, so the callback already sees this network
      // as current and the ad as available.
      TellalinState.releaseCacheTaskLock(adConfig);
      TellalinState.setAvailability(adConfig, true);
      TellalinState.isAdAvailableTrackerSent = false;
      TellalinState.setCurrentNetwork(adConfig, network);
      // Points are stored only for rewarded configs. Non-rewarded configs keep whatever points
      // value they had.
      if (adConfig.isRewarded())
      {
        TellalinState.setPoints(adConfig, vc);
      }
      Map<String, String> analyticsData = new HashMap<String, String>();
      analyticsData.put("DownloadTime", downlaodTime);
      analyticsData.put("ConnectionType", AndroidDeviceInfo.getNetworkClass(context));
      String msg = "Ad download completed " + network.getName();
      PokktUtils.sendAnalyticsEvent(context, msg, analyticsData);
      ToastMessageDelegate.sendMessage(context, msg);
      if (DelegateFactory.getAdDelegate() != null)
      {
        DelegateFactory.getAdDelegate().onAdCachingCompleted(adConfig, vc);
      }

      Logger.i(network.getName() + " Caching Completed In " + downlaodTime + " secs");
      // Tracking is saved last. An exception anywhere above leaves it unsaved.
      SessionManager.saveNetworkTracking(context, network.getNetworkId(), NetworkTrackerEvents.MEDIATION_NETWORK_CALLED);
    }
    catch (Exception e)
    {
      Logger.printStackTrace("failed to send caching completed callback", e);
    }
  }

  /**
   * Callback notifies custom network has failed to do the caching of creative
   * 
   * @param context
   *          Can be an Activity or an Application context
   * @param errorString
   *          Error Messages passed by the network
   * @param network
   *          {@link Network} object containing the information of the current network
   * @param adConfig
   *          {@link AdConfig} object containing the session parameters
   * @param openAd
   *          Boolean flag to check where the current network call is from open ad or from home screen ad call
   * @param sendAvailabilityStatus
   *          Boolean Flag to help check the availabilty status should be send to developer or not (on availability status is marked true,
   *          when all defaulted network level could not complete caching )
   */
  public static void onAdCachingFailed(Context context, String errorString, Network network, AdConfig adConfig, boolean openAd,
      boolean sendAvailabilityStatus)
  {
    try
    {
      // The failed network stops being current before any fallback network is requested.
      TellalinState.setCurrentNetwork(adConfig, null);
      if (TellalinState.getNetworkCachingIterator(false, adConfig) == null || !TellalinState.getNetworkCachingIterator(false, adConfig).hasNext())
      {
        // no further networks, release the lock, set adavailability false
        // and notify developer about failure
        TellalinState.releaseCacheTaskLock(adConfig);
        // The play lock is released only when the call did not come from an open ad. The cache
        // lock is released in both cases.
        if (!openAd)
        {
          TellalinState.releaseTellalinPlayLock();
        }
        TellalinState.setAvailability(adConfig, false);
        // Rewarded points are reset to zero, so no amount from the failed network remains.
        if (adConfig.isRewarded())
        {
          TellalinState.setPoints(adConfig, 0.00F);
        }

        // With sendAvailabilityStatus set, the developer hears about availability (false) instead
        // of the caching failure, never both. That path repeats the lock release and reset,
        // because no network is left.
        if (sendAvailabilityStatus)
        {
          TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, false);
        }
        else
        {
          if (DelegateFactory.getAdDelegate() != null)
          {
            DelegateFactory.getAdDelegate().onAdCachingFailed(adConfig, errorString);
          }
        }
      }
      else
      {
        // try the next network
        PokktUtils.getAdFromNetwork(context, TellalinState.getNetworkCachingIterator(false, adConfig).next(), adConfig, openAd, sendAvailabilityStatus);
      }

      // This runs after any fallback request above was started. Both the CALLED and the DEFAULTED
      // events are saved for the failed network.
      if (network != null)
      {
        Logger.d(network.getName() + " TellalinCustomNetworkAdDelegate Caching failed ! Reason: " + errorString);
        PokktUtils.sendAnalyticsEvent(context, "Ad download failed " + network.getName(), null);
        Logger.i(network.getName() + " " + errorString);
        ToastMessageDelegate.sendMessage(context, errorString + " " + network.getName());
        SessionManager.saveNetworkTracking(context, network.getNetworkId(), NetworkTrackerEvents.MEDIATION_NETWORK_CALLED);
        SessionManager.saveNetworkTracking(context, network.getNetworkId(), NetworkTrackerEvents.MEDIATION_NETWORK_DEFAULTED);
      }
    }
    catch (Exception e)
    {
      Logger.printStackTrace("failed to send Caching failed callback", e);
    }

  }

  /**
   * Callback to indicate custom network ad is closed
   * 
   * @param context
   *          Can be an Activity or an Application context
   * @param skipped
   *          Flag forwarded to the ad delegate's close callback
   * @param network
   *          {@link Network} object containing the information of the current network
   * @param adConfig
   *          {@link AdConfig} object containing the session parameters
   */
  public static void onAdClosed(Context context, boolean skipped, Network network, AdConfig adConfig)
  {
    try
    {
      // Closing resets all ad state for this config and releases both locks, so the ad is no
      // longer marked available after a close.
      TellalinState.releaseCacheTaskLock(adConfig);
      TellalinState.releaseTellalinPlayLock();
      TellalinState.setAvailability(adConfig, false);
      if (adConfig.isRewarded())
      {
        TellalinState.setPoints(adConfig, 0.00F);
      }
      if (network != null)
      {
        Map<String, String> analyticsData = new HashMap<String, String>();
        analyticsData.put("ScreenName", adConfig.getScreenName());
        String analyticsMessage = "Ad closed " + network.getName();
        PokktUtils.sendAnalyticsEvent(context, analyticsMessage, analyticsData);
        ToastMessageDelegate.sendMessage(context, analyticsMessage);
      }

      Logger.i("Ad Closed");
      if (DelegateFactory.getAdDelegate() != null)
      {
        // skipped is only forwarded; this class does not read it.
        DelegateFactory.getAdDelegate().onAdClosed(adConfig, skipped);
      }
    }
    catch (Exception e)
    {
      Logger.printStackTrace("failed to send Ad Closed callback", e);
    }
  }

  /**
   * Callback to indicate custom network ad is displayed
   * 
   * @param context
   *          Can be an Activity or an Application context
   * @param network
   *          {@link Network} object containing the information of the current network
   * @param adConfig
   *          {@link AdConfig} object containing the session parameters
   */
  public static void onAdDisplayed(Context context, Network network, AdConfig adConfig)
  {
    try
    {

      // adConfig must be non-null for the analytics map. A null one throws there, and the
      // exception is only logged.
      if (network != null)
      {
        Map<String, String> analyticsData = new HashMap<String, String>();
        analyticsData.put("ScreenName", adConfig.getScreenName());
        String msg = "Ad displayed " + network.getName();
        PokktUtils.sendAnalyticsEvent(context, msg, analyticsData);
        ToastMessageDelegate.sendMessage(context, msg);
      }

      Logger.i("Ad Displayed");
      if (DelegateFactory.getAdDelegate() != null)
      {
        DelegateFactory.getAdDelegate().onAdDisplayed(adConfig);
      }
    }
    catch (Exception e)
    {
      Logger.printStackTrace("failed to send Ad displayed callback", e);
    }
  }

  /**
   * Callback to indicate custom network ad has completed
   * 
   * @param context
   *          Can be an Activity or an Application context
   * @param network
   *          {@link Network} object containing the information of the current network
   * @param adConfig
   *          {@link AdConfig} object containing the session parameters
   */
  public static void onRewardedAdCompleted(Context context, Network network, AdConfig adConfig)
  {
    try
    {
      if (network != null)
      {
        Map<String, String> analyticsData = new HashMap<String, String>();
        analyticsData.put("ScreenName", adConfig.getScreenName());
        String msg = "Ad completed " + network.getName();
        PokktUtils.sendAnalyticsEvent(context, msg, analyticsData);
        ToastMessageDelegate.sendMessage(context, msg);
      }

      Logger.i("Ad Completed");
      if (DelegateFactory.getAdDelegate() != null)
      {
        DelegateFactory.getAdDelegate().onAdCompleted(adConfig);
      }
    }
    catch (Exception e)
    {
      Logger.printStackTrace("failed to send Rewarded ad completed callback", e);
    }
  }

  /**
   * Callback to indicate custom ad network has occurred onRewarded event
   * 
   * @param context
   *          Can be an Activity or an Application context
   * @param vc
   *          Virtual currency information to provide to the user
   * @param network
   *          {@link Network} object containing the information of the current network
   * @param adConfig
   *          {@link AdConfig} object containing the session parameters
   */
  public static void onRewardedAdGratified(Context context, float vc, Network network, AdConfig adConfig)
  {
    try
    {
      // Non-rewarded configs get no revenue update and no developer callback, only a log line.
      if (adConfig.isRewarded())
      {
        // Total revenue is updated before the developer is told about the reward, so the stored
        // total already includes vc.
        SessionManager.updateTotalRevenue(context, vc);
        if (network != null)
        {
          Map<String, String> analyticsData = new HashMap<String, String>();
          analyticsData.put("ScreenName", adConfig.getScreenName());
          String msg = "Ad gratified " + network.getName();

          PokktUtils.sendAnalyticsEvent(context, msg, analyticsData);
          ToastMessageDelegate.sendMessage(context, msg);
        }
        Logger.i("Ad Gratified");
        if (DelegateFactory.getAdDelegate() != null)
        {
          DelegateFactory.getAdDelegate().onAdGratified(adConfig, vc);
        }
      }
      else
      {
        Logger.i("Non rewarded ");
      }
    }
    catch (Exception e)
    {
      Logger.printStackTrace("failed to send rewarded ad gratified callback", e);
    }
  }

  /**
   * Callback to indicate custom ad network has skipped displaying ad
   * 
   * @param context
   *          Can be an Activity or an Application context
   * @param network
   *          {@link Network} object containing the information of the current network
   * @param adConfig
   *          {@link AdConfig} object containing the session parameters
   */
  public static void onRewardedAdSkipped(Context context, Network network, AdConfig adConfig)
  {
    try
    {
      if (network != null)
      {
        Map<String, String> analyticsData = new HashMap<String, String>();
        analyticsData.put("ScreenName", adConfig.getScreenName());
        String msg = "Ad skipped " + network.getName();

        PokktUtils.sendAnalyticsEvent(context, msg, analyticsData);
        ToastMessageDelegate.sendMessage(context, msg);
      }
      Logger.i("Ad Skipped");
      if (DelegateFactory.getAdDelegate() != null)
      {
        DelegateFactory.getAdDelegate().onAdSkipped(adConfig);
      }
    }
    catch (Exception e)
    {
      Logger.printStackTrace("failed to send rewarded ad skipped callback", e);
    }
  }

}
