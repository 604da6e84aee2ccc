package com.tellalin.plugin.common;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.delegates.AdCampaignDelegate;
import com.tellalin.plugin.TellalinNativeExtension;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards every ad campaign callback to the framework through
 * TellalinNativeExtension.notifyFramework. Payload values are sent as strings in a map, or as null
 * when the event carries no data.
 */
public class TellalinAdDelegate implements AdCampaignDelegate {

	@Override
	public void onAdAvailabilityStatus(AdConfig adConfig, boolean availability) {
		Map<String, String> msg = new HashMap<>();
		msg.put("IS_AVAILABLE", "" + availability);
		TellalinNativeExtension.notifyFramework("AdAvailability", adConfig, msg);
	}

	@Override
	public void onAdCachingCompleted(AdConfig adConfig, float vc) {
		Map<String, String> msg = new HashMap<>();
		msg.put("AD_VC", "" + vc);
		TellalinNativeExtension.notifyFramework("AdCachingCompleted", adConfig, msg);
	}

	@Override
	public void onAdCachingFailed(AdConfig adConfig, String errorMsg) {
		Map<String, String> msg = new HashMap<>();
		msg.put("MESSAGE", errorMsg);
		TellalinNativeExtension.notifyFramework("AdCachingFailed", adConfig, msg);
	}

	@Override
	public void onAdClosed(AdConfig adConfig, boolean skipped) {
		Map<String, String> msg = new HashMap<>();
		// The skipped flag is sent under the key BACK_BUTTON.
		msg.put("BACK_BUTTON", "" + skipped);
		TellalinNativeExtension.notifyFramework("AdClosed", adConfig, msg);
	}

	@Override
	public void onAdCompleted(AdConfig adConfig) {
		TellalinNativeExtension.notifyFramework("AdCompleted", adConfig, null);
	}

	@Override
	public void onAdDisplayed(AdConfig adConfig) {
		TellalinNativeExtension.notifyFramework("AdDisplayed", adConfig, null);
	}

	@Override
	public void onAdGratified(AdConfig adConfig, float rewardAmount) {
		Map<String, String> msg = new HashMap<>();
		msg.put("REWARD", "" + rewardAmount);
		TellalinNativeExtension.notifyFramework("AdGratified", adConfig, msg);
	}

	@Override
	public void onAdSkipped(AdConfig adConfig) {
		TellalinNativeExtension.notifyFramework("AdSkipped", adConfig, null);
	}

	@Override
	public void onTellalinInitialised(boolean isInitialised) {
		// Initialisation has no AdConfig, so the outcome is sent alone as the string
		// "true" or "false".
		TellalinNativeExtension.notifyFramework("TellalinInitialised", String.valueOf(isInitialised));
	}

}
