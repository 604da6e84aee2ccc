/*
 * Bridges Tapjoy rewarded placements into the host ad framework. initNetwork connects the Tapjoy
 * SDK, guarded by isInitialized, and registers this object for activity lifecycle callbacks.
 * fetchAd then requests content for a placement, and showAd plays it. Each fetch creates a
 * TapJoyListener bound to its AdConfig. That listener reports caching, display, reward and close
 * events to TellalinCustomNetworkAdDelegate, and it stores or drops the placement in adMap. Every
 * entry point resolves its key through getPlacementName, which reads the network field, so
 * initNetwork must run first.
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
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.TJViewListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adapts Tapjoy rewarded placements to the Tellalin AdNetwork interface. A placement is kept in adMap
 * only after Tapjoy reports its content both available and ready.
 */
public class TapJoyNetwork implements AdNetwork, Application.ActivityLifecycleCallbacks {

	private static final String TAG = "TELLALIN_TAPJOY";
	private static final String SDK_KEY = "sdkKey";
	private final String REWARDED_AMOUNT_KEY = "rewardAmount";
	private Context context = null;
	private String activityClassName = null;
	/**
	 * Ready placements keyed by resolved placement name. onContentReady fills it; onViewDidClose
	 * and the failure paths of showAd clear entries.
	 */
	private Map<String, TJPlacement> adMap;
	/**
	 * Raw reward string from custom data. It stays "0" when no rewardAmount key is configured.
	 */
	private String rewardAmount = "0";
	/**
	 * Last successfully parsed reward, reused by fetchAd when a placement is already cached. A
	 * failed parse leaves the previous value in place.
	 */
	private float rewardValue = 0f;
	private Network network;

	public TapJoyNetwork() {
		adMap = new HashMap<String, TJPlacement>();
	}

	/**
	 * Created once per fetchAd call and holds that request's AdConfig, so every callback reports
	 * against the screen that was fetched. Besides being the placement listener, it is handed on
	 * each fetch to Tapjoy's global earned-currency, view and video listener setters.
	 */
	class TapJoyListener implements TJViewListener, TJVideoListener,
	TJGetCurrencyBalanceListener, TJPlacementListener,
	TJEarnedCurrencyListener {

		private AdConfig adConfig;

		public TapJoyListener(AdConfig adConfig) {
			super();
			this.adConfig = adConfig;
		}

		@Override
		public void onContentDismiss(TJPlacement placement) {
			Log.d(TAG, "onContentDismiss");

		}

		@Override
		public void onContentReady(TJPlacement placement) {
			Log.d(TAG, "onContentReady");
			// value stays 0 if rewardAmount is not numeric, for example "abc". The placement is
			// still cached and caching is reported complete with 0, while rewardValue keeps its
			// old value.
			float value = 0f;
			if (placement != null && placement.isContentAvailable()
					&& placement.isContentReady()) {
				try {
					value = Float.parseFloat(rewardAmount);
					rewardValue = value;
				} catch (Exception e) {
					Log.e(TAG, "Amount could not be parsed");
				}
				// The key must match what fetchAd, showAd and checkAdAvailable compute through
				// getPlacementName for the same AdConfig, or the cached placement is never found.
				adMap.put(getPlacementName(adConfig), placement);
				TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context,
						network, value, "0", adConfig);

			} else {
				Log.i(TAG, "Content Not Ready");
				// Reported as a caching failure (failAsClose false), since nothing reached the
				// display stage.
				requestFailed("TapJoy Download Failed", adConfig, false);
			}

		}

		@Override
		public void onContentShow(TJPlacement placement) {
			Log.d(TAG, "onContentShow");

		}

		@Override
		public void onPurchaseRequest(TJPlacement placement,
				TJActionRequest request, String productId) {
			Log.d(TAG, "onPurchaseRequest");

		}

		@Override
		public void onRequestFailure(TJPlacement placement, TJError error) {
			// error.toString() sits inside the try, so any exception it raises is logged here
			// rather than thrown back into the SDK callback.
			try {
				Log.e(TAG, error.toString());
				requestFailed(error.toString(), adConfig, false);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}

		@Override
		public void onRequestSuccess(TJPlacement placement) {
			Log.i(TAG, "Tapjoy on request success, contentAvailable: "
					+ placement.isContentAvailable() + " ready "
					+ placement.isContentReady());
			// Only the not-available case is reported here. Available content is reported later,
			// when onContentReady fires and checks readiness.
			if (placement != null && !placement.isContentAvailable()) {
				TellalinCustomNetworkAdDelegate.onAdCachingFailed(context,
						"Tapjoy Content Not Available", network, adConfig,
						true, false);
			}

		}

		@Override
		public void onRewardRequest(TJPlacement placement,
				TJActionRequest request, String itemId, int quantity) {
			Log.d(TAG, "onRewardRequest");
		}

		@Override
		public void onVideoComplete() {
			Log.i(TAG, "video has completed");
			// The balance is requested only so onGetCurrencyBalanceResponse can log it. The reward
			// itself is reported from onEarnedCurrency.
			Tapjoy.getCurrencyBalance(this);
			TellalinCustomNetworkAdDelegate.onRewardedAdCompleted(context,
					network, adConfig);
		}

		@Override
		public void onVideoError(int statusCode) {
			Log.i(TAG, "there was an error with the video: " + statusCode);
			// A video error happens while showing, so it is reported as a closed ad rather than as
			// a caching failure.
			requestFailed("TapJoy download failed", adConfig, true);

		}

		@Override
		public void onVideoStart() {
			Log.i(TAG, "video has started");
			TellalinCustomNetworkAdDelegate.onAdDisplayed(context, network,
					adConfig);
		}

		@Override
		public void onViewDidClose(int viewType) {
			Tapjoy.getCurrencyBalance(this);
			TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network,
					adConfig);
			// Dropping the entry makes the next fetchAd for this screen request fresh content
			// instead of reporting the already shown placement as cached.
			adMap.remove(getPlacementName(adConfig));
		}

		@Override
		public void onViewDidOpen(int viewType) {
		}

		@Override
		public void onViewWillClose(int viewType) {
		}

		@Override
		public void onViewWillOpen(int viewType) {
		}

		@Override
		public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
			Log.i(TAG, currencyName + " " + balance);
		}

		@Override
		public void onGetCurrencyBalanceResponseFailure(String error) {
		}

		@Override
		public void onEarnedCurrency(String currency, int value) {
			Log.i(TAG, "Tapjoy Earned " + value + " " + currency);
			// Gratifies with the amount Tapjoy reports, not with the configured rewardAmount.
			TellalinCustomNetworkAdDelegate.onRewardedAdGratified(context, value,
					network, adConfig);
		}

		public void onConnectFail() {
			Log.e(TAG, "Tapjoy connect call failed");
			requestFailed("TapJoy connection failed", adConfig, true);

		}
	};

	/**
	 * screens_mapping_data maps a Tellalin screen name to a JSON object string. For example,
	 * {"home":{"network_screen":"video1"}} maps "home" to "video1". A screen missing from the map
	 * gives an empty string, which fails to parse; the code then falls back to the screen name
	 * itself.
	 */
	private String getPlacementName(AdConfig adConfig) {
		String placementName = "";
		if (network.getCustomData().containsKey("screens_mapping_data")) {
			try {
				JSONObject json = new JSONObject(network.getCustomData().get(
						"screens_mapping_data"));
				String screen = json.optString(adConfig.getScreenName());

				// If the screen's value is not itself a JSON object, for example a plain string,
				// this throws and placementName stays empty.
				json = new JSONObject(screen);
				placementName = json.optString("network_screen");
			} catch (Exception e) {
				Log.e(TAG, "Invalid Mapping Json", e);
			}
		}
		// A mapping without network_screen makes optString return "". That case also falls back to
		// the screen name.
		if (placementName == null || placementName.length() == 0) {
			placementName = adConfig.getScreenName();
		}
		return placementName;
	}
	/**
	 * With failAsClose true, the failure is reported as a closed ad and the message is not passed
	 * on. Otherwise it is reported as a caching failure.
	 */
	private void requestFailed(String message, AdConfig config,
			boolean failAsClose) {
		if (failAsClose) {
			TellalinCustomNetworkAdDelegate.onAdClosed(context, false, network,
					config);
		} else {
			// Both trailing flags are false here, whereas the caching failures in fetchAd and
			// onRequestSuccess pass true as the first one.
			TellalinCustomNetworkAdDelegate.onAdCachingFailed(context, message,
					network, config, false, false);
		}
	}

	@Override
	public void showAd(Network network, AdConfig adConfig, boolean failAsClose) {
		Log.i(TAG, "Play Ad Called");
		TJPlacement placement = null;
		String placementName = getPlacementName(adConfig);
		try {
			if (adMap.containsKey(placementName)) {
				placement = adMap.get(placementName);
				if (placement != null && placement.isContentAvailable()
						&& placement.isContentReady()) {
					placement.showContent();
				} else {
					Log.i(TAG, "No rewarded ad is currently available!!");
					// Removing the stale entry makes the next fetchAd request new content rather
					// than report the stale placement as cached.
					adMap.remove(placementName);
					requestFailed("Tapjoy registration failed!",adConfig, failAsClose);

				}
			} else {
				Log.i(TAG, "No rewarded ad is currently available!!");
				adMap.remove(placementName);
				requestFailed("Tapjoy registration failed!", adConfig, failAsClose);
			}
		} catch (Throwable t) {
			Log.e(TAG, "Play Ad Failed", t);
			adMap.remove(placementName);
			requestFailed("Ad Not Available !", adConfig, failAsClose);
		}
	}


	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity,
			Bundle outState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		try {
			// Start and stop are forwarded to Tapjoy only for the Activity class passed to
			// initNetwork. Before init, activityClassName is null, equals returns false, and
			// nothing is forwarded.
			if (activity.getClass().getName().equals(activityClassName)) {
				Log.d(TAG, "Started tapJoy");
				Tapjoy.onActivityStart(activity);
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		try {
			if (activity.getClass().getName().equals(activityClassName)) {
				Log.d(TAG, "Stopped TapJoy");
				Tapjoy.onActivityStop(activity);
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}


	/**
	 * Set only after Tapjoy.connect returns without throwing. A failed init leaves it false, so a
	 * later initNetwork call runs the whole setup again.
	 */
	private boolean isInitialized = false;

	@Override
	public void initNetwork(Context context, TellalinConfig tellalinConfig,
			final Network network) throws Exception {
		// network is stored before the guard, so a repeated call replaces it even when
		// initialization is skipped. context, by contrast, is set only on the first pass.
		this.network = network;
		// Locking on the class makes concurrent initNetwork calls on any instance run one at a
		// time.
		synchronized (TapJoyNetwork.class) {
			if (!isInitialized) {
				String sdkKey = "";
				if (!(context instanceof Activity)) {
					throw new Exception(
							"Tapjoy Init Configurations Error!. Tapjoy Needs Activity context");
				}
				this.context = context;
				if (sdkEnabled()) {
					try {
						activityClassName = ((Activity) context).getClass()
								.getName();
						((Activity) context).getApplication()
						.unregisterActivityLifecycleCallbacks(this);
						((Activity) context).getApplication()
						.registerActivityLifecycleCallbacks(this);

						// The check runs after the callbacks are registered, so a missing sdkKey
						// still leaves them registered.
						if (!extrasAreValid(network)) {
							throw new Exception(
									"TapJoyNetwork Init Configurations Error!");
						}
						sdkKey = network.getCustomData().get(
								TapJoyNetwork.SDK_KEY);
						if (network.getCustomData().containsKey(
								REWARDED_AMOUNT_KEY)) {
							rewardAmount = network.getCustomData()
									.get(REWARDED_AMOUNT_KEY);
						}
						Hashtable<String, String> connectFlags = new Hashtable<String, String>();
						connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
						connectFlags.put("TJC_OPTION_USER_ID", tellalinConfig.getThirdPartyUserId());

						// Both connect callbacks are empty. Readiness is instead checked in
						// fetchAd through Tapjoy.isConnected(), which reports "Tapjoy not ready"
						// until the connection completes.
						Tapjoy.connect(context.getApplicationContext(),
								sdkKey, connectFlags,
								new TJConnectListener() {

							@Override
							public void onConnectSuccess() {
							}

							@Override
							public void onConnectFailure() {
							}
						});
						isInitialized = true;
					} catch (Throwable t) {
						throw new Exception(
								"Tapjoy Init Configurations Error or SDK Error!");
					}
				} else {
					throw new Exception("Tapjoy Init Configurations Error!");
				}
			} else {
				Log.d(TAG, "TapJoyNetwork init network already initialized!!");
			}
		}
	}

	/**
	 * Probes for the Tapjoy classes by name, so a build without the SDK gets false here instead of
	 * a class loading error later.
	 */
	private boolean sdkEnabled() {
		boolean enabled = false;
		try {
			Class.forName("com.tapjoy.Tapjoy");
			Class.forName("com.tapjoy.TJVideoListener");
			Class.forName("com.tapjoy.TJPlacement");
			enabled = true;
		} catch (Throwable t) {
			Log.e(TAG, "Tapjoy SDK not found");
		}
		return enabled;
	}

	private boolean extrasAreValid(Network network) {
		return network != null && network.getCustomData() != null
				&& network.getCustomData().containsKey(SDK_KEY);
	}

	@Override
	public void fetchAd(Network network, AdConfig adConfig) {
		Log.i(TAG, "Cache Ad Called");
		// Only rewarded requests are served. Others fail at once with "Invalid Request".
		if(!adConfig.isRewarded()){
			TellalinCustomNetworkAdDelegate.onAdCachingFailed(context,
					"Invalid Request", network, adConfig,
					true, false);
		} else {
			String placementName = getPlacementName(adConfig);
			// An already cached placement is reported complete immediately with the last parsed
			// rewardValue, and no new request is made.
			if (adMap.containsKey(placementName)) {
				TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context,
						network, rewardValue, "0", adConfig);
			} else {
				try {
					if (Tapjoy.isConnected()) {
						TapJoyListener listener = new TapJoyListener(adConfig);
						// The listener's onContentReady later stores this placement in adMap under
						// the same placementName.
						TJPlacement placement = new TJPlacement(context, placementName, listener);
						placement.requestContent();
						Tapjoy.setEarnedCurrencyListener(listener);
						Tapjoy.setTapjoyViewListener(listener);
						Tapjoy.setVideoListener(listener);
					} else {
						TellalinCustomNetworkAdDelegate.onAdCachingFailed(context,
								"Tapjoy not ready", network, adConfig,
								true, false);
					}
				} catch (Throwable t) {
					Log.e(TAG, t.getMessage(), t);
					TellalinCustomNetworkAdDelegate.onAdCachingFailed(context,
							"Tapjoy Caching Failed", network, adConfig, true, false);
				}
			}
		}
	}

	@Override
	public void checkAdAvailable(AdConfig adConfig) {
		try {
			String placementName = getPlacementName(adConfig);
			// Availability needs both a cached entry and current Tapjoy readiness. A stale entry
			// reports false but is left in adMap.
			if (adMap.containsKey(placementName)) {
				TJPlacement placement = adMap.get(placementName);
				if (placement != null && placement.isContentAvailable()
						&& placement.isContentReady()) {
					TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(
							context, network, adConfig, true);
					return;
				}
			}
		} catch (Throwable t) {
			Log.e(TAG, "No ad available", t);
		}

		TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network,
				adConfig, false);
	}
}
