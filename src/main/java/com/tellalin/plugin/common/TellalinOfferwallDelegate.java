/*
 * Passes offerwall results to the framework through TellalinNativeExtension.notifyFramework,
 * sending each payload as a single string.
 */
package com.tellalin.plugin.common;

import android.content.Context;

import com.app.pokktsdk.delegates.OfferwallCampaignDelegate;
import com.tellalin.plugin.TellalinNativeExtension;

public class TellalinOfferwallDelegate implements OfferwallCampaignDelegate {

	@Override
	public void earnedCoins(int coins) {
		TellalinNativeExtension.notifyFramework("CoinResponse", String.valueOf(coins));
	}

	@Override
	public void earnedCoins(int coins, String orderID) {
		// The coins and the order ID are joined with a comma, so 50 coins with order "A7" are sent
		// as "50,A7".
		TellalinNativeExtension.notifyFramework("CoinResponseWithTransId", coins + "," + orderID);
	}

	@Override
	public void onOfferwallCampaignCheck(Context context, boolean isAvailable) {
		TellalinNativeExtension.notifyFramework("CampaignAvailability", isAvailable ? "true" : "false");
	}

	@Override
	public void onOfferwallClosed(Context context) {
		TellalinNativeExtension.notifyFramework("OfferwallClosed", "");
	}

	@Override
	public void requestFailed(String error) {
		// The error text is not passed on; every failure is reported as the fixed string "0".
		TellalinNativeExtension.notifyFramework("CoinResponseFailed", "0");
	}

}
