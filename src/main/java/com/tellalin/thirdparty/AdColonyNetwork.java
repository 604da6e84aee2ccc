/*
 * Adapts AdColony's rewarded V4VC ads to the Tellalin custom network interface. initNetwork
 * configures AdColony from the network's custom data and stores the context, network and host
 * activity class. getZoneId, the lifecycle callbacks and every delegate report depend on those
 * stored values. checkAdAvailable, fetchAd and showAd map the request's screen to a zone and
 * answer through TellalinCustomNetworkAdDelegate, refusing requests that are not rewarded. During
 * playback, a per-request AdListener reports display, completion or skip, and close. The reward
 * arrives separately through onAdColonyV4VCReward, which uses the config recorded by showAd.
 */
package com.tellalin.thirdparty;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.delegates.TellalinCustomNetworkAdDelegate;
import com.app.pokktsdk.model.Network;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import java.util.Map;

import org.json.JSONObject;

/**
 * Serves rewarded AdColony V4VC ads through the Tellalin custom network interface. It also follows
 * the lifecycle of the activity passed to initNetwork, so AdColony is paused, resumed and
 * cancelled with that activity.
 */
public class AdColonyNetwork implements AdNetwork, Application.ActivityLifecycleCallbacks, AdColonyV4VCListener,
		AdColonyAdAvailabilityListener {

	/**
	 * A new listener is built for each availability check, cache or show call. It captures that
	 * call's AdConfig, so playback events are reported against the request that created the ad.
	 */
	private class AdListener implements AdColonyAdListener {
		private AdConfig adConfig;

		public AdListener(AdConfig adConfig) {
			this.adConfig = adConfig;
		}

		@Override
		public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
			Log.d(TAG, "onAdColonyAdAttemptFinished");
			try {
				if (ad.shown()) {
					Log.d(TAG, "onAdColonyAdAttemptFinished ad was shown !!");
					if (!ad.skipped() && !ad.canceled()) {
						Log.d(TAG, "onAdColonyAdAttemptFinished ad is completely watched !!");
						TellalinCustomNetworkAdDelegate.onRewardedAdCompleted(context, network, adConfig);
					} else {
						Log.d(TAG, "onAdColonyAdAttemptFinished ad is skipped or cancelled !!");
						TellalinCustomNetworkAdDelegate.onRewardedAdSkipped(context, network, adConfig);
					}
					Log.d(TAG, "onAdColonyAdAttemptFinished ad is closed now !!");
					TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
				} else if (ad.notShown()) {
					// The reason is only logged. The delegate receives the same close it gets
					// after a finished ad.
					String reason = ad.noFill() ? "No Ad from AdColony" : "Ad Download Error";
					Log.d(TAG, "Could not show ad from AdColony for reason: " + reason);
					TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
				}
			} catch (Throwable t) {
				Log.e(TAG, "Ad Attempt failed");
			}
		}

		@Override
		public void onAdColonyAdStarted(AdColonyAd ad) {
			Log.d(TAG, "onAdColonyAdStarted called!!");
			TellalinCustomNetworkAdDelegate.onAdDisplayed(context, network, adConfig);
		}
	}

	/**
	 * These are keys into network.getCustomData(), and extrasAreValid requires all three. The
	 * allZoneIds value is a comma-separated list of zone IDs.
	 */
	public static final String ALL_ZONE_IDS_KEY = "allZoneIds";
	public static final String APP_ID_KEY = "appId";
	public static final String CLIENT_OPTIONS_KEY = "clientOptions";
	private static final String DEFAULT_APP_ID = "YOUR_ADCOLONY_APP_ID";
	private static final String DEFAULT_CLIENT_OPTIONS = "version=1.0,store:google";
	private static final String[] DEFAULT_ALL_ZONE_IDS = new String[] { "YOUR_ADCOLONY_ZONE_ID" };
	private static final String TAG = AdColonyNetwork.class.getName();

	/**
	 * This is the class name of the activity passed to initNetwork, and the lifecycle callbacks
	 * act only on activities of this class. While it is null, String.equals returns false, so
	 * those callbacks do nothing.
	 */
	private String activityClassName = null;
	private Context context = null;
	private Network network = null;
	private boolean isInitialized = false;
	/**
	 * Holds the config of the most recent ad passed to show(). onAdColonyV4VCReward reports
	 * rewards against it, because AdColony's reward callback carries no AdConfig.
	 */
	private AdConfig lastShownAdConfig = null;

	/**
	 * Splits on commas, so "z1,z2" gives {"z1", "z2"}. initNetwork calls this only after
	 * extrasAreValid has confirmed the key exists.
	 */
	private String[] extractAllZoneIds(Map<String, String> customData) {
		return customData.get(ALL_ZONE_IDS_KEY).split(",");
	}

	/**
	 * Returns true only when the network has custom data holding all three keys; the values
	 * themselves are not inspected.
	 */
	private boolean extrasAreValid(Network network) {
		return network != null && network.getCustomData() != null
				&& network.getCustomData().containsKey(CLIENT_OPTIONS_KEY)
				&& network.getCustomData().containsKey(APP_ID_KEY)
				&& network.getCustomData().containsKey(ALL_ZONE_IDS_KEY);
	}

	/**
	 * Maps the Tellalin screen name to an AdColony zone ID, e.g. {"home":{"network_screen":"z9"}}
	 * gives "z9" for screen "home". It falls back to the screen name when the mapping is absent,
	 * empty or unparsable. It needs network to have been set by initNetwork.
	 */
	private String getZoneId(AdConfig adConfig) {
		String networkScreenName = "";
		if (network.getCustomData().containsKey("screens_mapping_data")) {
			try {
				JSONObject jobj = new JSONObject(network.getCustomData().get("screens_mapping_data"));
				String screen = jobj.optString(adConfig.getScreenName());
				// optString returns "" for a screen missing from the mapping. Parsing "" throws,
				// which lands in the catch and leaves the screen-name fallback below in effect.
				jobj = new JSONObject(screen);
				networkScreenName = jobj.optString("network_screen");
			} catch (Exception e) {
				Log.e(TAG, "Invalid Mapping Json", e);
			}
		}
		if (networkScreenName == null || networkScreenName.length() == 0) {
			networkScreenName = adConfig.getScreenName();
		}
		return networkScreenName;
	}

	/**
	 * Returns true only if all three AdColony classes can be loaded by name. Any Throwable,
	 * including a missing class, yields false.
	 */
	private boolean sdkEnabled() {
		boolean enabled = false;
		try {
			Class.forName("com.jirbo.adcolony.AdColony");
			Class.forName("com.jirbo.adcolony.AdColonyAd");
			Class.forName("com.jirbo.adcolony.AdColonyV4VCAd");
			enabled = true;
		} catch (Throwable t) {
			Log.e(TAG, "AdColony SDK not found");
		}
		return enabled;
	}

	@Override
	public void checkAdAvailable(AdConfig adConfig) {
		// Only rewarded requests can be reported as available; all others are answered false at
		// once.
		if (!adConfig.isRewarded()) {
			TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, false);
		} else {
			try {
				String zoneId = getZoneId(adConfig);
				AdListener adListener = new AdListener(adConfig);
				AdColonyV4VCAd ad = new AdColonyV4VCAd(zoneId).withListener(adListener);
				// An ad counts as available only when AdColony reports it ready and it has views
				// left. A throw, such as getZoneId failing before initNetwork has set the network,
				// is also reported as false.
				if (!ad.isReady() || ad.getAvailableViews() == 0) {
					TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, false);
				} else {
					Log.d(TAG, "AdColony ad is available and ready !!");
					TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
				}
			} catch (Throwable t) {
				Log.e(TAG, "Failed to find availability", t);
				TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, false);
			}
		}
	}

	@Override
	public void fetchAd(Network network, AdConfig adConfig) throws Exception {
		if (!adConfig.isRewarded()) {
			TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Invalid Request !", network, adConfig, true,
					false);
		} else {
			Log.d(TAG, "AdColony cache ad called!!");
			String zoneId = getZoneId(adConfig);
			AdListener adListener = new AdListener(adConfig);
			try {
				String zoneStatus = AdColony.statusForZone(zoneId);
				Log.d(TAG, "AdColony ad zone " + zoneId + " has status " + zoneStatus + " !!");
				// Caching is reported as complete as soon as the zone status is "active", in any
				// letter case. The isReady check used by checkAdAvailable and showAd is not made
				// here. The reward amount is read from a V4VC ad built for the zone.
				if ("active".equalsIgnoreCase(zoneStatus)) {
					AdColonyV4VCAd ad = new AdColonyV4VCAd(zoneId).withListener(adListener);
					int rewardAmount = ad.getRewardAmount();
					Log.d(TAG, "AdColony ad is available and reward is " + rewardAmount);
					TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, rewardAmount, "0", adConfig);
				} else {
					TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "AdColony Ad is Not Active", network,
							adConfig, true, false);
				}
			} catch (Throwable t) {
				Log.e(TAG, "Fetch Ad Failed", t);
				TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Fetch Ad Failed", network, adConfig, true,
						false);
			}
			Log.d(TAG, "AdColony cache Ad finished!!");
		}
	}

	@Override
	public void initNetwork(Context context, TellalinConfig tellalinConfig, Network network) throws Exception {
		Log.d(TAG, "AdColony init network called!!");
		// The lock is on the class, so initNetwork calls on all instances run one at a time, while
		// isInitialized is kept per instance.
		synchronized (AdColonyNetwork.class) {
			// After a successful run, later calls only log; their context, config and network are
			// ignored.
			if (isInitialized) {
				Log.d(TAG, "AdColony Init Network Already Initialized!!");
			} else if (!(context instanceof Activity)) {
				throw new Exception("AdColony Init Configurations Error!. AdColony Needs Activity context");
			} else if (!sdkEnabled()) {
				throw new Exception("AdColony Init Configurations Error!");
			} else {
				// These fields and the lifecycle registration are set before the extras are
				// checked. If a later step throws, they stay set and isInitialized stays false; the
				// next call drops the registration before registering again.
				this.context = context;
				this.activityClassName = ((Activity) context).getClass().getName();
				this.network = network;
				((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(this);
				((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
				String clientOptions;
				String appId;
				String[] allZoneIds = DEFAULT_ALL_ZONE_IDS;
				if (!extrasAreValid(network)) {
					throw new Exception("AdColony Init Configurations Error!");
				} else {
					Log.d(TAG, "AdColony Init Network Extras Are Valid!!");
					clientOptions = network.getCustomData().get(CLIENT_OPTIONS_KEY);
					appId = network.getCustomData().get(APP_ID_KEY);
					allZoneIds = extractAllZoneIds(network.getCustomData());
					Log.d(TAG, "AdColony Init Network Calling Configure !!");
					try {
						AdColony.configure((Activity) context, clientOptions, appId, allZoneIds);
					} catch (Throwable t) {
						Log.e(TAG, "SDK failed", t);
						throw new Exception("AdColony Init Configurations Error!");
					}
					// These listeners are added only after configure has succeeded, so a failed
					// configure leaves this instance unregistered for rewards.
					AdColony.addV4VCListener(this);
					AdColony.addAdAvailabilityListener(this);
					// On devices that AdColony does not report as tablets, the host activity is
					// locked to portrait.
					if (!AdColony.isTablet()) {
						Log.d(TAG, "AdColony Init Network Table Config!!");
						((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					Log.d(TAG, "AdColony Init Network Initialized !!");
					// This is set last, so a throw at any earlier step lets a later call repeat
					// the whole setup.
					isInitialized = true;
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		Log.d(TAG, "activity created callback for activity " + activity + " and launcher was " + activityClassName);
		try {
			// Matching is by class name rather than by instance, so any instance of the recorded
			// class, such as one recreated after a configuration change, triggers these callbacks.
			// This one only logs.
			if (activity.getClass().getName().equals(activityClassName)) {
				Log.d(TAG, "Created AdColony");
			}
		} catch (Throwable t) {
			Log.e(TAG, "Create failed");
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		Log.d(TAG, "activity destroyed callback for activity " + activity + " and launcher was " + activityClassName);
		try {
			if (activity.getClass().getName().equals(activityClassName)) {
				Log.d(TAG, "Destroyed AdColony");
				// Playback is cancelled when an activity of the host class is destroyed; a failure
				// here is only logged.
				AdColony.cancelVideo();
			}
		} catch (Throwable t) {
			Log.e(TAG, "Cleanup failed");
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		Log.d(TAG, "activity pause callback for activity " + activity + " and launcher was " + activityClassName);
		try {
			if (activity.getClass().getName().equals(activityClassName)) {
				Log.d(TAG, "Paused AdColony");
				// AdColony is paused and resumed together with the host activity, and resume is
				// given the activity instance being resumed.
				AdColony.pause();
			}
		} catch (Throwable t) {
			Log.e(TAG, "Pause failed");
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		Log.d(TAG, "activity resume callback for activity " + activity + " and launcher was " + activityClassName);
		try {
			if (activity.getClass().getName().equals(activityClassName)) {
				Log.d(TAG, "Resumed AdColony");
				AdColony.resume(activity);
			}
		} catch (Throwable t) {
			Log.e(TAG, "Resume failed");
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		Log.d(TAG, "activity save instance callback for activity " + activity + " and launcher was "
				+ activityClassName);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		Log.d(TAG, "activity started callback for activity " + activity + " and launcher was " + activityClassName);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		Log.d(TAG, "activity stopped callback for activity " + activity + " and launcher was " + activityClassName);
	}

	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
		Log.d(TAG, "onAdColonyAdAvailabilityChange: " + available + " , " + zoneId);
	}

	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
		Log.d(TAG, "onAdColonyV4VCReward called!!");
		try {
			// Unsuccessful rewards are ignored. A reward that arrives before any ad has been shown
			// by this instance is dropped, because lastShownAdConfig is still null.
			if (reward.success()) {
				Log.d(TAG, "onAdColonyV4VCReward is success. Reward amount: " + reward.amount());
				if (lastShownAdConfig != null) {
					TellalinCustomNetworkAdDelegate.onRewardedAdGratified(context, reward.amount(), network, lastShownAdConfig);
				}
			}
		} catch (Throwable t) {
			Log.e(TAG, "Gratify failed");
		}
	}

	@Override
	public void showAd(Network network, AdConfig adConfig, boolean failAsClose) {
		// With failAsClose a failure is reported as a close; otherwise it is reported as a
		// caching failure.
		if (!adConfig.isRewarded()) {
			if (failAsClose) {
				Log.e(TAG, "Play Ad Failed");
				TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
			} else {
				Log.e(TAG, "Play Ad Failed");
				TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Not Available !", network, adConfig, false,
						false);
			}
		} else {
			Log.d(TAG, "AdColony play Ad called!!");
			try {
				String zoneId = getZoneId(adConfig);
				AdListener adListener = new AdListener(adConfig);
				AdColonyV4VCAd ad = new AdColonyV4VCAd(zoneId).withListener(adListener);
				// This uses the same readiness test as checkAdAvailable: the ad must be ready and
				// have views left.
				if (!ad.isReady() || ad.getAvailableViews() == 0) {
					Log.i(TAG, "No Ad is currently available!!");
					if (failAsClose) {
						Log.e(TAG, "Play Ad Failed");
						TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
					} else {
						Log.e(TAG, "Play Ad Failed");
						TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Not Available !", network,
								adConfig, false, false);
					}
				} else {
					Log.d(TAG, "AdColony play ad called as v4vc ad is available and ready !!");
					// Recorded before show() so that a reward callback during playback finds it.
					// It stays set until the next ad is shown.
					lastShownAdConfig = adConfig;
					// Display, completion or skip, and close are reported through adListener; the
					// reward arrives through onAdColonyV4VCReward.
					ad.show();
				}
			} catch (Throwable t) {
				// A throw, including one from getZoneId before initNetwork, is handled like an
				// unavailable ad under the same failAsClose rule.
				Log.e(TAG, "Show Ad Failed", t);
				if (failAsClose) {
					Log.e(TAG, "Play Ad Failed", t);
					TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
				} else {
					Log.e(TAG, "Play Ad Failed", t);
					TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Not Available !", network, adConfig,
							false, false);
				}
			}
		}
	}
}
