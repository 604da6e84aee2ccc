package com.greedygame.android.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.constants.DeviceConstants;
import com.greedygame.android.constants.SDKConstants;
import com.greedygame.android.helper.CampaignManager;
import com.greedygame.android.core.network.RequestHeaders;

/**
 * Provides utility functions to get the network parameters and network status
 * of the device.
 * 
 */
public class NetworkUtilities {

	/**
	 * Returns the requested param if found in any of the HashMaps.
	 * 
	 * @param key
	 *            Used as the key to fetch the param from any of the HashMaps.
	 * @return The value found for the key, or null if none.
	 */
	public static String getParams(String key) {

		// The first non-empty value wins, checked in this order: device constants, then SDK
		// constants, then the two special keys. A null or empty key returns null.
		if (!StringUtils.isNullOrEmpty(key)) {
			String value = DeviceConstants.getInstance().getValue(key);

			if (!StringUtils.isNullOrEmpty(value)) {
				return value;
			}

			value = SDKConstants.getInstance().getValue(key);

			if (!StringUtils.isNullOrEmpty(value)) {
				return value;
			}

			// These keys are consulted only when neither constant store holds a non-empty value
			// for them.
			if (key.equals("theme_id")) {
				return CampaignManager.getInstance().getActiveTheme();
			}

			if (key.equals("game_id")) {
				return GreedyGameAgent.getInstance().getGameProfileId();
			}
		}

		return null;
	}

	/**
	 * Determine network availability at this instant.
	 * 
	 * @param context
	 *            The context of application.
	 * @return boolean to indicate the network availability.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		// if no network is available networkInfo will be null, otherwise check
		// if we are connected
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Set the default headers.
	 * 
	 * @param headers
	 *            The RequestHeaders object to be added headers to.
	 */
	public static void setDefaultHeaders(RequestHeaders headers) {
		// A null headers object is ignored. Each getParams result may be null and is passed to set
		// as is.
		if (headers != null) {
			headers.set("advid",
					getParams("advid"));
			headers.set("ai5",
					getParams("ai5"));
			headers.set("ai",
					getParams("ai"));
			headers.set("deviceid",
					getParams("deviceid"));
			headers.set("uuid",
					getParams("uuid"));
			headers.set("appv",
					getParams("appv"));

			headers.set("sdkv",
					"8.2");
			headers.set("sdkn", SDKConstants.getInstance().getValue("sdkn"));

			headers.set("http.useragent",
					System.getProperty("http.agent"));

			headers.set("Accept",
					"application/json");
			headers.set("Content-type",
					"application/json");

			// The debug, game_engine and random headers are added only when their flag or value is
			// present, and are otherwise absent.
			if (GreedyGameAgent.getInstance().isDebugCampaign) {
				headers.set("debug", "1");
			}

			if (!StringUtils.isNullOrEmpty(GreedyGameAgent.getInstance().gameEngine)) {
				headers.set("game_engine",
						GreedyGameAgent.getInstance().gameEngine);
			}

			if (!StringUtils.isNullOrEmpty(CampaignManager.getInstance()
					.getRandomId())) {
				headers.set("random", CampaignManager.getInstance().getRandomId());
			}
		}
	}
}
