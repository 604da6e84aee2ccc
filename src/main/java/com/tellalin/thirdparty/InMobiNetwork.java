/*
 * Adapts InMobi interstitials to the Tellalin ad-network interface, with results reported through
 * the static TellalinCustomNetworkAdDelegate callbacks. initNetwork must run first: it checks that
 * the InMobi classes exist, stores the context and network config, reads the account id and an
 * optional coin amount, and starts the InMobi SDK. fetchAd resolves a numeric placement from the
 * screen-mapping JSON or the screen name. It then either reports completion at once for a cached
 * interstitial or starts a load whose listener races a timeout timer. checkAdAvailable and showAd
 * read the interstitials that the listener stores in adMap.
 */
package com.tellalin.thirdparty;

import android.content.Context;
import android.util.Log;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.delegates.TellalinCustomNetworkAdDelegate;
import com.app.pokktsdk.model.Network;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Adapter that loads and shows InMobi interstitials for Tellalin. Loaded ads are cached in adMap by
 * numeric placement id until they are dismissed.
 */
public class InMobiNetwork implements AdNetwork {

	private static final String ACCOUNT_ID_KEY = "AccountId";
	private static final String PLACEMENT_ID = "PlacementId";
	private static final String INTERSTITIAL_PLACEMENT_ID = "InterstitialPlacementId";
	private static final String TAG = InMobiNetwork.class.getName();
	private static final String CURRENCY_KEY = "coins";
	/**
	 * Custom-data key whose value is a JSON object mapping each screen name to JSON text
	 * describing the network placement for that screen.
	 */
	private static final String TELLALIN_SCREENS_MAPPING_DATA = "screens_mapping_data";
	private Context context = null;
	/**
	 * Set only at the end of a successful init; any earlier throw leaves it false, so a later
	 * initNetwork call tries again.
	 */
	private boolean isInitialized = false;
	private Network network = null;
	private Map<Long, InMobiInterstitial> adMap = new HashMap<Long, InMobiInterstitial>();
	/**
	 * Reward amount: first taken from the "coins" custom data at init, then overwritten by each
	 * reward callback, and reported by later rewarded caching completions; stays 0 if neither
	 * supplies a number.
	 */
	private float amount = 0;

	/**
	 * Called in initNetwork only after network has been assigned, so it checks the newly stored
	 * config.
	 */
	private boolean extrasAreValid() {
		return !(network == null || network.getCustomData() == null || !network.getCustomData().containsKey(ACCOUNT_ID_KEY));
	}

	/**
	 * Needs network set by initNetwork. Returns an empty id with both flags false when there is no
	 * mapping or the JSON is bad, for example when the screen is absent, optString gives "" and
	 * new JSONObject("") throws. Example: {"home":"{\"network_screen\":\"123\",\"incent\":1}"} for
	 * screen "home" yields id "123", rewarded true, non-rewarded false.
	 */
	private Placement getPlacement(AdConfig adConfig) {
		Placement placement = new Placement();
		if (network.getCustomData().containsKey(TELLALIN_SCREENS_MAPPING_DATA)) {
			try {
				JSONObject screens = new JSONObject(network.getCustomData().get(TELLALIN_SCREENS_MAPPING_DATA));
				String screenData = screens.optString(adConfig.getScreenName());
				JSONObject obj = new JSONObject(screenData);
				placement.placementId = obj.optString("network_screen");
				placement.isRewarded = obj.optInt("incent") == 1;
				placement.isNonRewarded = obj.optInt("non_incent") == 1;
			} catch (Exception e) {
				Log.e(TAG, "Invalid Mapping Json", e);
			}
		}
		return placement;
	}

	/**
	 * Probes the classes by reflection and catches Throwable, so a missing InMobi library makes
	 * init throw a checked Exception rather than fail with a linkage error later.
	 */
	private boolean sdkEnabled() {
		try {
			Class.forName("com.inmobi.ads.InMobiAdRequestStatus");
			Class.forName("com.inmobi.ads.InMobiInterstitial");
			Class.forName("com.inmobi.sdk.InMobiSdk");
			return true;
		} catch (Throwable t) {
			Log.e(TAG, "InMobi SDK not found");
		}
		return false;
	}

	/**
	 * The load result arrives later through the listener. If construction or load() throws, any
	 * timer is cancelled and caching failure is reported here instead.
	 */
	private void startFetchingAd(AdConfig adConfig, long placementId) {
		InMobiAdListener adListener = null;
		try {
			adListener = new InMobiAdListener(adConfig, placementId);
			InMobiInterstitial interstitial = new InMobiInterstitial(context, placementId, adListener);
			interstitial.load();
			adListener.startTimer();
		} catch (Throwable t) {
			Log.e(TAG, t.getMessage(), t);
			if (adListener != null) {
				adListener.stopTimer();
			}
			TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Caching Failed ", network, adConfig, true, false);
		}
	}

	@Override
	public void checkAdAvailable(AdConfig adConfig) {
		try {
			Placement placementInfo = getPlacement(adConfig);
			// Without a mapping the screen name itself is used, so it must be numeric; otherwise
			// parseLong throws and availability is reported false.
			if (placementInfo.placementId.length() == 0) {
				placementInfo.placementId = adConfig.getScreenName();
			}
			long placement = Long.parseLong(placementInfo.placementId);
			InMobiInterstitial interstitial = adMap.get(placement);
			// An entry can exist that is no longer ready, so both conditions are needed for a true
			// result.
			if (interstitial != null && interstitial.isReady()) {
				Log.d(TAG, "InMobi ad is available and ready !!");
				TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
			} else {
				TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, false);
			}
		} catch (Throwable t) {
			Log.e(TAG, "Failed to find availability", t);
			TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, false);
		}

	}

	@Override
	public void fetchAd(Network network, AdConfig adConfig) throws Exception {
		Log.i(TAG, "InMobi caching called ! ");
		Placement placementInfo = getPlacement(adConfig);
		if (placementInfo.placementId.length() > 0) {
			// Accepts when the request's rewarded flag equals incent, or differs from non_incent.
			// Example: a rewarded request against incent 0, non_incent 1 gives false and false, so
			// it is rejected; a non-rewarded request against incent 1, non_incent 1 passes on the
			// second test.
			if (adConfig.isRewarded() == placementInfo.isRewarded || adConfig.isRewarded() != placementInfo.isNonRewarded) {
				try {
					long placement = Long.parseLong(placementInfo.placementId);
					// A cached interstitial means no new load: completion is reported at once,
					// with the current amount for rewarded requests and 0 otherwise.
					if (adMap.containsKey(placement)) {

						if (adConfig.isRewarded()) {
							TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, amount, "0", adConfig);
						} else {
							TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, 0, "0", adConfig);
						}

					} else {
						startFetchingAd(adConfig, placement);
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Caching Failed ", network, adConfig, true, false);
				}
			} else {
				Log.e(TAG, "Invalid Placement Id");
				TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Invalid Placement Id: Caching Failed ", network, adConfig, true, false);
			}
		} else {
			// No mapped placement, so the screen name must parse as the numeric placement; a
			// non-numeric name is reported as a caching failure.
			try {
				long placement = Long.parseLong(adConfig.getScreenName());
				if (adMap.containsKey(placement)) {

					if (adConfig.isRewarded()) {
						TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, amount, "0", adConfig);
					} else {
						TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, 0, "0", adConfig);
					}

				} else {
					startFetchingAd(adConfig, placement);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Caching Failed ", network, adConfig, true, false);
			}

		}

	}

	@Override
	public void initNetwork(Context context, TellalinConfig tellalinConfig, Network network) throws Exception {
		Log.i(TAG, "InMobi init network called!!");
		// Locks on the class object, shared by all instances, while isInitialized itself is per
		// instance.
		synchronized (InMobiNetwork.class) {
			if (isInitialized) {
				Log.i(TAG, "InMobi init network already initialized!!");
			} else {
				if (!sdkEnabled()) {
					throw new Exception("InMobi Init Error!");
				}
				// Assigned before validation because extrasAreValid reads these fields; on a later
				// throw they stay set while isInitialized stays false.
				this.context = context;
				this.network = network;
				if (!extrasAreValid()) {
					throw new Exception("InMobi Init Configurations Error!");
				} else {
					String accountId = network.getCustomData().get(ACCOUNT_ID_KEY);
					if (network.getCustomData().containsKey(CURRENCY_KEY)) {
						try {
							// A value that is not a number leaves amount at its previous value.
							amount = Float.parseFloat(network.getCustomData().get(CURRENCY_KEY));
						} catch (Exception e) {
							Log.e(TAG, "Could not parse currency");
						}
					}

					try {
						InMobiSdk.init(context, accountId);
						InMobiSdk.setLogLevel(InMobiSdk.LogLevel.NONE);
					} catch (Throwable t) {
						Log.e(TAG, "SDK Failed", t);
						throw new Exception("InMobi Init Configurations Error!");
					}
					Log.i(TAG, "InMobi init network initialized !!");
					Log.i(TAG, "InMobi SDK version " + InMobiSdk.getVersion());
				}
				isInitialized = true;
			}
		}

	}

	@Override
	public void showAd(Network network, AdConfig adConfig, boolean closeOnFailure) {
		Log.i(TAG, "InMobi show called !");
		// closeOnFailure chooses whether a missing or unready ad is reported as a close or as a
		// caching failure.
		Placement placementInfo = getPlacement(adConfig);
		if (placementInfo.placementId.length() == 0) {
			placementInfo.placementId = adConfig.getScreenName();
		}
		try {
			long placement = Long.parseLong(placementInfo.placementId);
			InMobiInterstitial interstitial = adMap.get(placement);
			if (interstitial != null && interstitial.isReady()) {
				// The interstitial stays in adMap until onAdDismissed removes it.
				interstitial.show();
			} else {
				Log.i(TAG, "No interstitial is currently available!!");
				if (closeOnFailure) {
					Log.e(TAG, "Play Ad Failed");
					TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
				} else {
					Log.e(TAG, "Play Ad Failed");
					TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Not Available !", network, adConfig, false, false);
				}
			}
		} catch (Throwable t) {
			if (closeOnFailure) {
				Log.e(TAG, "Play Ad Failed", t);
				TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
			} else {
				Log.e(TAG, "Play Ad Failed", t);
				TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Not Available !", network, adConfig, false, false);
			}
		}
	}

	private class InMobiAdListener implements InMobiInterstitial.InterstitialAdListener {
		/**
		 * Starts true. startTimer clears it and the timeout task sets it back, so load results
		 * reach the delegate only between those two points.
		 */
		private boolean isTimedOut = true;
		private Timer timer;
		private AdConfig adConfig;
		private final long placement;

		public InMobiAdListener(AdConfig adConfig, long placement) {
			this.adConfig = adConfig;
			this.placement = placement;
		}

		/**
		 * timer is null until startTimer runs; Timer.cancel may be called more than once.
		 */
		private void stopTimer() {
			if (timer != null) {
				timer.cancel();
			}
		}

		/*
		 * Notifies the ad circulation has finished
		 */
		@Override
		public void onAdDismissed(InMobiInterstitial interstitial) {
			Log.i(TAG, "InMobi onAdDismissed !!");
			TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
			// Removing the entry lets the next fetchAd for this placement start a fresh load
			// instead of reporting the dismissed ad as cached.
			adMap.remove(placement);
		}

		/*
		 * Notifies the ad is being shown
		 */
		@Override
		public void onAdDisplayed(InMobiInterstitial interstitial) {
			Log.i(TAG, "InMobi onAdDisplayed !");
			TellalinCustomNetworkAdDelegate.onAdDisplayed(context, network, adConfig);
		}

		@Override
		public void onAdInteraction(InMobiInterstitial interstitial, Map<Object, Object> eventMap) {
			Log.i(TAG, "InMobi onAdInteraction !!");
		}

		/*
		 * Notifies the SDK failed to load ad, with the status of the request
		 */
		@Override
		public void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status) {
			Log.i(TAG, "InMobi request status: " + status.getMessage() + "code: " + status.getStatusCode());
			// After a timeout the timer task has already reported failure, so this avoids a second
			// report for the same fetch.
			if (!isTimedOut) {
				stopTimer();
				TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, status.getMessage(), network, adConfig, true, false);
			}
		}

		/*
		 * Notifies the ad is loaded
		 */
		@Override
		public void onAdLoadSucceeded(InMobiInterstitial interstitial) {
			Log.i(TAG, "InMobi onAdLoadSucceeded !!");
			if (!isTimedOut) {
				stopTimer();
				if (adConfig.isRewarded()) {
					TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, amount, "0", adConfig);
				} else {
					TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, 0f, "0", adConfig);
				}
			}
			// Stored even after a timeout, so a late load still becomes available to
			// checkAdAvailable and showAd.
			adMap.put(placement, interstitial);
		}

		@Override
		public void onAdRewardActionCompleted(InMobiInterstitial interstitial, Map<Object, Object> rewards) {
			Log.i(TAG, "InMobi onAdRewardActionCompleted !!");
			TellalinCustomNetworkAdDelegate.onRewardedAdCompleted(context, network, adConfig);
			try {
				// Reads "coins" from the reward map; if it is missing or not a numeric String, the
				// previous amount is kept. The new value also persists into later caching reports.
				amount = Float.parseFloat((String) rewards.get(CURRENCY_KEY));
			} catch (Exception e) {
				Log.e(TAG, "Could not parse currency");
			}
			TellalinCustomNetworkAdDelegate.onRewardedAdGratified(context, amount, network, adConfig);

		}

		/*
		 * Notifies that the user left the application
		 */
		@Override
		public void onUserLeftApplication(InMobiInterstitial interstitial) {
			// Leaving the app is reported as a rewarded skip whatever the ad type.
			TellalinCustomNetworkAdDelegate.onRewardedAdSkipped(context, network, adConfig);
		}

		// Operations to initialize and run the timer
		public void startTimer() {
			isTimedOut = false;
			long timeOutDuration = TellalinManager.getCachingTimeOutDuration(context, network);
			// Daemon timer, so a pending timeout does not keep the process alive.
			timer = new Timer(true);
			TimerTask timeOutCall = new TimerTask() {

				@Override
				public void run() {
					// The flag is set before the report so that any later load callback is
					// ignored.
					isTimedOut = true;
					stopTimer();
					Log.e(TAG, "Time Out In Fetching Ad");
					TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, "Time Out In Fetching Ad", network, adConfig, true, false);

				}
			};
			// One-shot task; Timer.schedule treats the duration as milliseconds.
			timer.schedule(timeOutCall, timeOutDuration);
		}

	}

	private class Placement {
		/**
		 * An empty id means no usable mapping, and callers then fall back to the screen name.
		 */
		String placementId = "";
		boolean isRewarded;
		boolean isNonRewarded;
	}
}
