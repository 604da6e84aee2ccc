/*
 * Turns string commands from the framework into TellalinManager calls: process switches on the
 * command name and, where needed, parses the param string with Parsers into a TellalinConfig,
 * AdConfig or IAP details object first. Offerwall, log export and toast commands are posted to the
 * activity's UI thread through runOnUiHelper; the other commands call TellalinManager directly on
 * the caller's thread. Results come back asynchronously through the delegates rather than as
 * return values, with ad callbacks going to the TellalinAdDelegate registered by the initTellalin
 * command.
 */
package com.tellalin.plugin.common;

import android.app.Activity;
import android.widget.Toast;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.util.Logger;

/**
 * Static dispatcher that maps command names from the framework to TellalinManager calls.
 */
public class TellalinManagerAdapter {

	/**
	 * Like getPendingCoins, getCoins, exportLog and showToast, this is posted through
	 * runOnUiHelper. Activity.runOnUiThread runs the call at once when process is already on the
	 * UI thread, and otherwise queues it to run later.
	 */
	private static void checkOfferWallCampaign(final TellalinConfig tellalinConfig, final Activity activity) {
		runOnUiHelper(new IUIHelperFunction() {
			@Override
			public void execute() {
				TellalinManager.checkCampaignAvailable(activity, tellalinConfig);
			}
		}, activity);
	}

	private static void exportLog(final Activity activity) {
		runOnUiHelper(new IUIHelperFunction() {
			@Override
			public void execute() {
				TellalinManager.exportLog(activity);
			}
		}, activity);
	}

	private static void getPendingCoins(final TellalinConfig tellalinConfig, final Activity activity) {
		runOnUiHelper(new IUIHelperFunction() {
			@Override
			public void execute() {
				TellalinManager.getPendingCoins(activity, tellalinConfig);
			}
		}, activity);
	}

	public static float getRewardedAdVc(AdConfig adConfig){
		return TellalinManager.getRewardedAdVc(adConfig);
	}

	public static String getSDKVersion() {
		return TellalinManager.getSdkVersion();
	}

	/**
	 * The delegate is set before initTellalin so that onTellalinInitialised and later ad callbacks
	 * already have a receiver.
	 */
	private static void initTellalin(final TellalinConfig tellalinConfig, final Activity activity) {
		TellalinManager.setAdDelegate(new TellalinAdDelegate());
		TellalinManager.initTellalin(activity, tellalinConfig);
	}

	/**
	 * Command names must match exactly and are case-sensitive. An unknown name is only logged,
	 * together with its param.
	 */
	public static void process(String functionToPerform, String param, Activity activity) {
		switch (functionToPerform) {

		case "showToast":
			showToast(activity, param);
			break;

		case "showLog":
			Logger.d(param);
			break;

		case "setDebug":
			// Only the exact string "true" turns debugging on, so "TRUE" or "1" turns it off.
			TellalinManager.setDebug(activity, param.equals("true"));
			break;

		case "exportLog":
			exportLog(activity);
			break;

		case "initTellalin":
			// The config is parsed first, and then a new TellalinAdDelegate is registered before
			// the SDK is initialised.
			initTellalin(Parsers.getTellalinConfigFromJSONString(param), activity);
			break;

		case "updateTellalinConfig":
			updateTellalinConfig(Parsers.getTellalinConfigFromJSONString(param));
			break;

		case "startSession":
			TellalinManager.startSession(activity);
			break;

		case "endSession":
			TellalinManager.endSession();
			break;

		case "notifyAppInstall":
			TellalinManager.notifyAppInstall(activity);
			break;

		case "trackIAP":
			TellalinManager.trackIAP(activity, Parsers.getIAPDetailsFromJSONString(param));
			break;

		case "getCoins":
			showOfferwall(Parsers.getTellalinConfigFromJSONString(param), activity);
			break;

		case "getPendingCoins":
			getPendingCoins(Parsers.getTellalinConfigFromJSONString(param), activity);
			break;

		case "checkOfferWallCampaign":
			checkOfferWallCampaign(Parsers.getTellalinConfigFromJSONString(param), activity);
			break;

		case "cacheAd":
			TellalinManager.cacheAd(activity, Parsers.getAdConfigFromJSONString(param));
			break;

		case "showAd":
			TellalinManager.showAd(activity, Parsers.getAdConfigFromJSONString(param));
			break;

		case "checkAdAvailability":
			TellalinManager.checkAdAvailability(activity, Parsers.getAdConfigFromJSONString(param));
			break;

		default:
			Logger.d("Unknown operation requested : " + functionToPerform + ", with param: " + param);
			break;
		}
	}

	/**
	 * With a null activity the command is dropped after an error is logged, so no delegate
	 * callback follows for it.
	 */
	private static void runOnUiHelper(final IUIHelperFunction func, final Activity activity) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					func.execute();
				}
			});
		} else {
			Logger.e("activity not found!");
		}
	}

	/**
	 * The "getCoins" command opens the offerwall through TellalinManager.getCoins, using the
	 * config parsed from the param.
	 */
	private static void showOfferwall(final TellalinConfig tellalinConfig, final Activity activity) {
		runOnUiHelper(new IUIHelperFunction() {
			@Override
			public void execute() {
				TellalinManager.getCoins(activity, tellalinConfig);
			}
		}, activity);
	}

	private static void showToast(final Activity activity, final String msg) {
		runOnUiHelper(new IUIHelperFunction() {
			@Override
			public void execute() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		}, activity);
	}

	private static void updateTellalinConfig(final TellalinConfig tellalinConfig) {
		TellalinManager.updateTellalinConfig(tellalinConfig);
	}

	/**
	 * A single-method callback that runOnUiHelper wraps in a Runnable to defer a TellalinManager
	 * call to the UI thread.
	 */
	interface IUIHelperFunction {
		public void execute();
	}

}
