/*
 * Dispatches named operations from Unity to the Tellalin SDK and turns SDK callbacks back into
 * JSON messages for Unity. process switches on the operation string, and names it does not know do
 * nothing. Showing and caching ads share one adDelegate, whose callbacks each build a small JSON
 * object of string values and send it through TellalinNativeExtension.notifyFramework. The in-game
 * ad delegate is registered once, when the class loads. Banner loads, toasts and log exports run
 * on the activity's UI thread through runOnUiHelper, and banner loads replace the single banner
 * view held in TellalinBannerAdapter.
 */
package com.tellalin.plugin.common;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.tellalin.TellalinAds;
import com.tellalin.plugin.TellalinNativeExtension;
import com.tellalin.sdk.banners.TellalinBannerView;

import org.json.JSONObject;

/**
 * All members are static; there is no instance state.
 */
public final class TellalinAdsAdapter {

    static {
        // Runs on first use of the class, such as the first process call, so the in-game ad
        // delegate is in place before any InGameAd operation is dispatched.
        initDelegates();
    }

    /**
     * Work to be run later on the UI thread by runOnUiHelper.
     */
    public interface IUIHelperFunction {
        void execute();
    }

    public static String getSDKVersion() {
        return TellalinAds.getSDKVersion();
    }

    private static void initDelegates() {
        TellalinAds.InGameAd.setDelegate(new TellalinAds.InGameAd.IGADelegate() {
            @Override
            public void igaAssetsReady(String screenName, String jsonString) {
                // The screen name is dropped; Unity receives only the SDK's JSON string,
                // unchanged.
                TellalinNativeExtension.notifyFramework("IGAAssetsReady", jsonString);
            }

            @Override
            public void igaAssetsFailed(String screenName, String errorMessage) {
                // The error arrives in Unity as a plain string, not wrapped in JSON.
                TellalinNativeExtension.notifyFramework("IGAAssetsFailed", errorMessage);
            }
        });
    }

    /**
     * One delegate serves every showAd and cacheAd call, so Unity can tell screens apart only by
     * the SCREEN_ID in each message.
     */
    private static TellalinAds.TellalinAdDelegate adDelegate = new TellalinAds.TellalinAdDelegate() {
        @Override
        public void adCachingResult(String screenName, boolean isSuccess, double reward, String errorMessage) {
            TellalinAds.Debugging.log("[TELLALIN-JAVA]: adCachingResult: " + screenName + " " + errorMessage + " " + reward);
            try {
                JSONObject params = new JSONObject();
                params.put("SCREEN_ID", screenName);
                // Flags and numbers are sent as strings. For example, a reward of 10 becomes
                // "10.0" through Double.toString.
                params.put("IS_SUCCESS", isSuccess ? "true" : "false");
                params.put("REWARD", Double.toString(reward));
                // With org.json, putting a null value removes the key, so a null errorMessage
                // leaves ERROR_MESSAGE out of the message.
                params.put("ERROR_MESSAGE", errorMessage);
                TellalinNativeExtension.notifyFramework("AdCachingResult", params.toString());
            } catch (Throwable e) {
                TellalinAds.Debugging.printStackTrace("", e);
            }

        }

        @Override
        public void adGratified(String screenName, double reward) {
            TellalinAds.Debugging.log("[TELLALIN-JAVA]: adGratified: " + screenName + " " + reward);
            try {
                JSONObject params = new JSONObject();
                params.put("SCREEN_ID", screenName);
                params.put("REWARD", Double.toString(reward));
                TellalinNativeExtension.notifyFramework("AdGratified", params.toString());
            } catch (Throwable e) {
                TellalinAds.Debugging.printStackTrace("", e);
            }
        }

        @Override
        public void adClosed(String screenName, boolean isComplete) {
            TellalinAds.Debugging.log("[TELLALIN-JAVA]: adClosed: " + screenName + " " + isComplete);
            try {
                JSONObject params = new JSONObject();
                params.put("SCREEN_ID", screenName);
                params.put("AD_COMPLETED", isComplete ? "true" : "false");
                TellalinNativeExtension.notifyFramework("AdClosed", params.toString());
            } catch (Throwable e) {
                TellalinAds.Debugging.printStackTrace("", e);
            }
        }

        @Override
        public void adDisplayedResult(String screenName, boolean isSuccess, String errorMessage) {
            TellalinAds.Debugging.log("[TELLALIN-JAVA]: adDisplayedResult: " + screenName + " " + errorMessage);
            try {
                JSONObject params = new JSONObject();
                params.put("SCREEN_ID", screenName);
                params.put("IS_SUCCESS", isSuccess ? "true" : "false");
                params.put("ERROR_MESSAGE", errorMessage);
                TellalinNativeExtension.notifyFramework("AdDisplayedResult", params.toString());
            } catch (Throwable e) {
                TellalinAds.Debugging.printStackTrace("", e);
            }
        }

        @Override
        public void adClicked(String screenName) {
            TellalinAds.Debugging.log("[TELLALIN-JAVA]: adClicked: " + screenName);
            try {
                JSONObject params = new JSONObject();
                params.put("SCREEN_ID", screenName);
                TellalinNativeExtension.notifyFramework("AdClicked", params.toString());
            } catch (Throwable e) {
                TellalinAds.Debugging.printStackTrace("", e);
            }
        }
    };

    public static void process(String operation, final String val, final Activity activity) {
        // A null operation makes the String switch throw NullPointerException; an unmatched name
        // falls through with no effect.
        switch (operation) {
            case "InGameAd_fetchAssets":
                TellalinAds.InGameAd.fetchAssets(val);
                break;
            case "InGameAd_updateIGAData":
                TellalinAds.InGameAd.updateIGAData(val);
                break;
            case "InGameAd_trackFUClick":
                try {
                    JSONObject paramsJSON = new JSONObject(val);
                    // A missing clickType gives 0 and a missing assetType gives "". On malformed
                    // JSON the error is logged and no click is tracked.
                    TellalinAds.InGameAd.trackFUClick(paramsJSON.optInt("clickType"), paramsJSON.optString("assetType"));
                } catch (Exception e) {
                    TellalinAds.Debugging.printStackTrace("", e);
                }
                break;
            case "showAd":
                // No container view is passed here, unlike the banner loads, which pass the banner
                // view.
                TellalinAds.showAd(val, adDelegate, null);
                break;
            case "cacheAd":
                TellalinAds.cacheAd(val, adDelegate);
                break;
            case "Banner_loadBanner":
                // The whole banner setup runs on the UI thread because it creates views and
                // attaches them to the activity.
                runOnUiHelper(new IUIHelperFunction() {
                    @Override
                    public void execute() {
                        try {
                            JSONObject paramsJSON = new JSONObject(val);
                            final String screenName = paramsJSON.optString("screenId");
                            // The position is read as a string and then parsed, so a JSON number 8
                            // becomes "8" and then 8 (BOTTOM_CENTER). A missing key gives "", and
                            // parseInt throws NumberFormatException, which the catch below logs
                            // before any banner is created.
                            final int bannerPosition = Integer.parseInt(paramsJSON.optString("bannerPosition", ""));
                            // The old banner is destroyed only after parsing succeeds, so bad
                            // input leaves an existing banner in place.
                            if (TellalinBannerAdapter.bannerContainer != null) {
                                TellalinAds.destroyBanner(TellalinBannerAdapter.bannerContainer);
                                TellalinBannerAdapter.bannerContainer = null;
                            }
                            TellalinBannerAdapter.bannerContainer = new TellalinBannerView(activity);
                            // The banner is layered over the activity's content, sized and placed
                            // by getLayoutParams.
                            activity.addContentView(TellalinBannerAdapter.bannerContainer, TellalinBannerAdapter.getLayoutParams(bannerPosition, activity));
                            // Banner events go to bannerAdDelegate, not to the shared adDelegate.
                            TellalinAds.showAd(screenName, TellalinBannerAdapter.bannerAdDelegate, TellalinBannerAdapter.bannerContainer);
                        } catch (Exception e) {
                            TellalinAds.Debugging.printStackTrace("", e);
                        }
                    }
                }, activity);
                break;
            case "Banner_loadBannerWithRect":
                runOnUiHelper(new IUIHelperFunction() {
                    @Override
                    public void execute() {
                        try {
                            JSONObject paramsJSON = new JSONObject(val);
                            final String screenName = paramsJSON.optString("screenId");
                            // Width and height are used directly as pixel sizes, with no dp
                            // conversion as in Banner_loadBanner. A missing key gives "", and
                            // parsing it throws, so nothing is created.
                            final int width = Integer.parseInt(paramsJSON.optString("width"));
                            final int height = Integer.parseInt(paramsJSON.optString("height"));
                            if (TellalinBannerAdapter.bannerContainer != null) {
                                TellalinAds.destroyBanner(TellalinBannerAdapter.bannerContainer);
                                TellalinBannerAdapter.bannerContainer = null;
                            }
                            TellalinBannerAdapter.bannerContainer = new TellalinBannerView(activity);
                            // x and y place the view in pixels through setX and setY.
                            TellalinBannerAdapter.bannerContainer.setX(Float.parseFloat(paramsJSON.optString("x")));
                            TellalinBannerAdapter.bannerContainer.setY(Float.parseFloat(paramsJSON.optString("y")));
                            activity.addContentView(TellalinBannerAdapter.bannerContainer, new RelativeLayout.LayoutParams(width, height));
                            TellalinAds.showAd(screenName, TellalinBannerAdapter.bannerAdDelegate, TellalinBannerAdapter.bannerContainer);
                        } catch (Exception e) {
                            TellalinAds.Debugging.printStackTrace("", e);
                        }
                    }
                }, activity
                );
                break;
            case "Banner_destroyBanner":
                // destroyBanner posts its own work to the UI thread.
                TellalinBannerAdapter.destroyBanner(activity);
                break;
            case "setDataAccessConsent":
                // Bad JSON produces a null consent, which is passed on unchanged.
                TellalinAds.setDataAccessConsent(Parsers.getConsentInfoFromJSONString(val));
                break;
            case "setTellalinConfig":
                try {
                    JSONObject paramsJSON = new JSONObject(val);
                    // Only these two keys are read here, each defaulting to ""; any other keys in
                    // the JSON are ignored.
                    String appId = paramsJSON.optString("appId", "");
                    String securityKey = paramsJSON.optString("securityKey", "");
                    TellalinAds.setTellalinConfig(appId, securityKey, activity);
                } catch (Exception e) {
                    TellalinAds.Debugging.printStackTrace("", e);
                }
                break;
            case "setThirdPartyUserId":
                TellalinAds.setThirdPartyUserId(val);
                break;
            case "setUserDetails":
                TellalinAds.setUserDetails(Parsers.getUserDetailsFromJSONString(val));
                break;
            case "setCallbackExtraParams":
                TellalinAds.setCallbackExtraParams(Parsers.getExtraParamsFromJSONString(val));
                break;
            case "setAdPlayerViewConfig":
                TellalinAds.setAdPlayerViewConfig(Parsers.getAdViewConfigFromJSONString(val));
                break;
            case "Debugging_shouldDebug":
                // Debugging is switched on only when val is a case-insensitive "true"; anything
                // else, null included, switches it off.
                TellalinAds.Debugging.shouldDebug(activity, Boolean.parseBoolean(val));
                break;
            case "Debugging_showLog":
                TellalinAds.Debugging.log(val);
                break;
            case "Debugging_showToast":
                runOnUiHelper(new IUIHelperFunction() {
                    @Override
                    public void execute() {
                        TellalinAds.Debugging.showToast(activity, val);
                    }
                }, activity
                );
                break;
            case "Debugging_exportLog":
                runOnUiHelper(new IUIHelperFunction() {
                    @Override
                    public void execute() {
                        TellalinAds.Debugging.exportLog(activity);
                    }
                }, activity
                );
                break;
            case "Debugging_exportLogToCloud":
                runOnUiHelper(new IUIHelperFunction() {
                    @Override
                    public void execute() {
                        TellalinAds.Debugging.exportLogToCloud(activity);
                    }
                }, activity
                );
                break;
        }
    }

    static void runOnUiHelper(final IUIHelperFunction function, final Activity activity) {
        // Without an activity the work is never run and only an error is logged, so every UI-bound
        // operation does nothing in that case.
        if (activity != null) {
            // runOnUiThread runs the work at once when called on the UI thread and posts it
            // otherwise.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    function.execute();
                }
            });
        } else {
            TellalinAds.Debugging.logError("activity not found!");
        }
    }

    public static boolean isAdCached(String screenName) {
        return TellalinAds.isAdCached(screenName);
    }
}
