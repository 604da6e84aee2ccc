/*
 * Connects Unity Ads video to the host ad framework through zones. initNetwork stores the game id,
 * reward amount and third-party user id, initializes UnityAds with this object as its listener,
 * and registers lifecycle callbacks. fetchAd and checkAdAvailable set the zone resolved by getZone
 * and ask UnityAds whether it can show. showAd records its AdConfig in a field, and the SDK
 * callbacks (onVideoStarted, onVideoCompleted, onHide) report against that field, so their events
 * refer to the most recent showAd call.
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
import com.app.pokktsdk.delegates.TellalinCustomNetworkAdDelegate;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.util.Logger;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Unity3DAdNetwork implements AdNetwork,
Application.ActivityLifecycleCallbacks, IUnityAdsListener {

	private static final String GAME_ID = "gameId";
	private static final String TAG = Unity3DAdNetwork.class.getName();
	private static final String REWARD_AMOUNT = "rewardAmount";

	private boolean isInitialized = false;
	private Context context = null;
	/**
	 * Raw string from custom data, parsed with Float.parseFloat in fetchAd and onVideoCompleted.
	 * In fetchAd, a non-numeric value ends in a caching failure.
	 */
	private String rewardAmount = "0";
	private String gameId = "";
	private String thirdPartyUserId = "";
	/**
	 * Set only by showAd and read by the SDK callbacks, so it is null until the first show.
	 */
	private AdConfig adConfig;
	private Network network;
	
	/**
	 * Method used to check whether custom credentials set up in the dashboard are valid, by checking its availability
	 * @param network
	 * @return boolean
	 */

	private boolean extrasAreValid(Network network) {
		return network != null && network.getCustomData() != null
				&& network.getCustomData().containsKey(GAME_ID);
	}

	/**
	 * Uses the same mapping as the Tapjoy adapter. For example,
	 * {"menu":{"network_screen":"rewardedVideo"}} gives the zone "rewardedVideo" for screen
	 * "menu". Any parse failure or empty result falls back to the screen name, so zone is empty
	 * only when the screen name is.
	 */
	private String getZone(AdConfig adConfig){
		String zone = "";
		if (network.getCustomData().containsKey("screens_mapping_data")){
			try{
				JSONObject json = new JSONObject(network.getCustomData().get("screens_mapping_data"));
				String screen = json.optString(adConfig.getScreenName());

				json = new JSONObject(screen);
				zone = json.optString("network_screen");
			} catch (Exception e){
				Log.e(TAG, "Invalid Mapping Json" , e);
			}
		}
		if (zone == null || zone.length()==0){
			zone = adConfig.getScreenName();
		}
		return zone;
	}

	/**
	 * With failAsClose true, the failure is reported as a closed ad and the message is not passed
	 * on.
	 */
	private void requestFailed(String message, AdConfig config, boolean failAsClose) {
		if (failAsClose){
			TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, config);
		} else {
			TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, message, network, config, false, false);
		}
	}

	private boolean sdkEnabled(){
		boolean isLoaded = false;
		try{
			Class.forName("com.unity3d.ads.android.UnityAds");
			isLoaded = true;
		} catch (Throwable e){
			Log.e(TAG, "Unity3DAdNetwork SDK not found");
		}
		return isLoaded;
	}

	@Override
	public void checkAdAvailable(AdConfig adConfig) {
		String zone = getZone(adConfig);
		try{
			// The zone is set first so that canShow and getZone refer to this screen's zone. The
			// case-insensitive getZone comparison confirms UnityAds took the requested zone before
			// availability is reported.
			UnityAds.setZone(zone);
			if(zone.length()>0 && UnityAds.canShow() && UnityAds.getZone().equalsIgnoreCase(zone)){
				TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
				return;
			}
		} catch (Throwable t){
			Log.e(TAG, "Failed to find availability", t);
		}

		TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, false);
	}

	@Override
	public void fetchAd(Network network, AdConfig adConfig) throws Exception {
		String zone = getZone(adConfig);
		try{
			UnityAds.setZone(zone);
			if(zone.length()>0 && UnityAds.canShow() && UnityAds.getZone().equalsIgnoreCase(zone)){
				float amount = 0f;
				if(adConfig.isRewarded()){
					// Non-rewarded requests report 0. A non-numeric rewardAmount throws here, and
					// the catch below reports it as a caching failure.
					amount = Float.parseFloat(rewardAmount);
				}
				TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, amount, "0", adConfig);
				return;
			} else {
				TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed", network, adConfig, true, false);
			}
		} catch (Throwable t) {
			Log.e(TAG, t.getMessage(), t);
			TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed", network, adConfig, true, false);
		}
	}

	@Override
	public void initNetwork(Context context, TellalinConfig tellalinConfig,
			Network network) throws Exception {
		// Both fields are replaced on every call, even when initialization is skipped.
		this.context = context;
		this.network = network;

		// Locking on the class makes concurrent initNetwork calls on any instance run one at a
		// time.
		synchronized (Unity3DAdNetwork.class){
			if(!isInitialized){
				if (!(context instanceof Activity)) {
					throw new Exception("UnityAd Init Configurations Error!. UnityAd Needs Activity context");
				}
				if(sdkEnabled()){
					try {
						// Dropped first, so a retry after a failed init does not register it twice.
						((Activity)context).getApplication().unregisterActivityLifecycleCallbacks(this);
						((Activity)context).getApplication().registerActivityLifecycleCallbacks(this);
						if (!extrasAreValid(network)) {
							throw new Exception("Unity3DAdNetwork Init Configurations Error!");
						}

						//Get GameId From Server
						gameId = network.getCustomData().get(GAME_ID);

						//Get Reward Amount From Server
						if (network.getCustomData().containsKey(REWARD_AMOUNT)) {
							rewardAmount = network.getCustomData().get(REWARD_AMOUNT);
						}

						Logger.d("Received data from server are GameId: " + gameId + ", RewardAmount:" + rewardAmount);

						//Get the third-party user id
						thirdPartyUserId = tellalinConfig.getThirdPartyUserId();

						// This object is passed to init and also installed with setListener.
						// onActivityResumed reinstalls it on every resume.
						UnityAds.init((Activity) context, gameId, this);
						UnityAds.setListener(this);
						// Reached only if init did not throw. On failure the flag stays false, so
						// a later call retries.
						isInitialized = true;

					} catch (Throwable t) {
						// Any failure above, including invalid extras, surfaces under this generic
						// message.
						throw new Exception("UnityAd Init Configurations Error or SDK Error!");
					}
				} else {
					throw new Exception("UnityAdNetwork Init Error!");
				}
			} else {
				Log.d(TAG, "Unity3DAdNetwork init network already initialized!!");
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		Log.d(TAG,"activity create callback for activity " + activity + " and launcher was " + context);
		try{
			// A new instance of the same Activity class as the init context replaces context.
			// Later reporting and changeActivity then use that newer activity.
			if (activity.getClass().getName().equals(context.getClass().getName())){
				Log.d(TAG,"Created Unity3DAdNetwork");
				context = activity;
			}
		} catch (Exception e){
			Log.e(TAG,"Create failed");
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		try {
			// changeActivity runs only for the tracked activity, but the listener is reset
			// whenever any activity resumes.
			if (activity.equals(context)){
				UnityAds.changeActivity((Activity)context);
			}
			UnityAds.setListener(this);
		} catch (Throwable t) {
			Log.e(TAG, t.getMessage(), t);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onFetchCompleted() {
		Log.d(TAG, "onFetchCompleted");
	}

	@Override
	public void onFetchFailed() {
		Log.d(TAG, "onFetchFailed");
	}

	@Override
	public void onHide() {
		TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onVideoCompleted(String zone, boolean skipped) {
		// A skipped video reports a skip with no completion and no reward.
		if(skipped){
			TellalinCustomNetworkAdDelegate.onRewardedAdSkipped(context, network, adConfig);
		} else {
			TellalinCustomNetworkAdDelegate.onRewardedAdCompleted(context, network, adConfig);
			// The reward uses the configured rewardAmount, not a value from the SDK; with no
			// amount configured (empty) there is nothing to gratify.
			if(zone.length()>0 && rewardAmount.length()>0){
				TellalinCustomNetworkAdDelegate.onRewardedAdGratified(context, Float.parseFloat(rewardAmount), network, adConfig);
			}
		}
	}

	@Override
	public void onVideoStarted() {
		TellalinCustomNetworkAdDelegate.onAdDisplayed(context, network, adConfig);
	}

	@Override
	public void showAd(Network network, AdConfig adConfig, boolean failAsClose) {
		// Stored before anything else, so callbacks triggered by this show report against this
		// request.
		this.adConfig = adConfig;
		String zone = getZone(adConfig);
		try{
			// Unlike fetchAd, this does not compare getZone. The zone is applied just before show.
			if(zone.length()>0 && UnityAds.canShow()){
				Map<String, Object> options = new HashMap<String, Object>();
				options.put("noOfferScreen", true);
				options.put("openAnimated", false);
				// sid carries the third-party user id taken from TellalinConfig during init.
				options.put("sid", thirdPartyUserId);
				options.put("muteVideoSounds", false);
				options.put("useDeviceOrientationForVideo", false);

				UnityAds.setZone(zone);
				// A false return from show is reported through requestFailed, honoring
				// failAsClose.
				if(!UnityAds.show(options)) {
					Log.i(TAG, "Could not play ad");
					requestFailed("Could not play ad !", adConfig, failAsClose);
				}
			} else {
				Log.i(TAG, "No Rewarded Ad is currently available!!");
				requestFailed("Ad Not Available !", adConfig, failAsClose);
			}
		} catch (Throwable t) {
			Log.e(TAG, "Play Ad Failed", t);
			requestFailed("Ad Not Available !", adConfig, failAsClose);
		}
	}
}
