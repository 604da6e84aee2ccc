/*
 * Keeps static state shared by all calls: the activity and view config last set, a delegate per
 * screen name, and the screens whose ad is showing or has completed. setTellalinConfig stores the
 * activity, fills the shared config and hooks sdkDelegate in; until the SDK counts as initialised,
 * cacheAd and showAd fail straight back through the delegate. sdkDelegate turns the SDK's
 * per-ad-config callbacks into calls on the screen's delegate, using the two sets to decide what a
 * close means. Banners, in-game ad assets and log export skip the ad flow and post JSON to the
 * server through request.
 */
package com.tellalin;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.delegates.AdCampaignDelegate;
import com.app.pokktsdk.delegates.ToastMessageDelegate;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.tasks.ServerTask;
import com.app.pokktsdk.util.Logger;
import com.tellalin.igaservice.IGAServiceProvider;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.models.TellalinAdViewConfig;
import com.tellalin.sdk.models.TellalinUserDetails;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's facade for the TellalinAds bridge, over TellalinManager (one SDK behind both bridges): ads by
 * screen name (a rewarded ad config each, its back button from the ad player's config), banners and in-game
 * ads from the Tellalin server, the user's data for the SDK's config and requests, and debugging.
 * setTellalinConfig starts the SDK with the Tellalin server that the app's default preference
 * "tellalin_server_url" names.
 */
public class TellalinAds {

    /** The preference naming the Tellalin server's base URL. */
    public static final String SERVER_URL_PREFERENCE = "tellalin_server_url";

    /**
     * Replaced on each setTellalinConfig call; every SDK call and server request uses the latest
     * one, and it is null before the first.
     */
    private static Activity activity;
    /**
     * Null until a non-null config is set; read each time adConfig builds a config, so a change
     * applies to later ads only.
     */
    private static TellalinAdViewConfig adViewConfig;
    /**
     * Keyed by screen name; caching or showing again replaces the screen's earlier delegate, and
     * entries are not removed when an ad closes.
     */
    private static final Map<String, TellalinAdDelegate> delegates = new HashMap<String, TellalinAdDelegate>();
    /**
     * Screen names displayed but not yet closed; onAdClosed removes the name to tell a closed ad
     * from one that never showed.
     */
    private static final Set<String> shown = new HashSet<String>();
    /**
     * Screen names that completed or were rewarded; removed on close to report isComplete.
     */
    private static final Set<String> completed = new HashSet<String>();

    /** Turns the SDK's callbacks for an ad config into those of the screen's delegate. */
    private static final AdCampaignDelegate sdkDelegate = new AdCampaignDelegate() {
        @Override
        public void onAdAvailabilityStatus(AdConfig adConfig, boolean availability) {
        }

        @Override
        public void onAdCachingCompleted(AdConfig adConfig, float vc) {
            TellalinAdDelegate delegate = delegate(adConfig);
            // The float vc becomes the double reward of the caching result.
            if (delegate != null) delegate.adCachingResult(adConfig.getScreenName(), true, vc, null);
        }

        @Override
        public void onAdCachingFailed(AdConfig adConfig, String errorMsg) {
            TellalinAdDelegate delegate = delegate(adConfig);
            // A failed cache reports reward 0 with the SDK's message.
            if (delegate != null) delegate.adCachingResult(adConfig.getScreenName(), false, 0, errorMsg);
        }

        @Override
        public void onAdClosed(AdConfig adConfig, boolean skipped) {
            TellalinAdDelegate delegate = delegate(adConfig);
            if (delegate == null) return;
            String screenName = adConfig.getScreenName();
            // Example: displayed, then gratified, then closed gives adClosed(screen, true); a
            // close with no display before it gives adDisplayedResult(screen, false, ...), since
            // the ad never showed.
            if (shown.remove(screenName))
                delegate.adClosed(screenName, completed.remove(screenName));
            else
                delegate.adDisplayedResult(screenName, false, "No ad is ready for " + screenName);
        }

        @Override
        public void onAdCompleted(AdConfig adConfig) {
            // Completion alone marks the ad complete for adClosed, even without a reward.
            completed.add(adConfig.getScreenName());
        }

        @Override
        public void onAdDisplayed(AdConfig adConfig) {
            TellalinAdDelegate delegate = delegate(adConfig);
            // Added whether or not a delegate is registered; it must be in shown before onAdClosed
            // so the close counts as adClosed.
            shown.add(adConfig.getScreenName());
            if (delegate != null) delegate.adDisplayedResult(adConfig.getScreenName(), true, null);
        }

        @Override
        public void onAdGratified(AdConfig adConfig, float rewardAmount) {
            TellalinAdDelegate delegate = delegate(adConfig);
            // Marked before the delegate call, so a close after a reward reports isComplete true.
            completed.add(adConfig.getScreenName());
            if (delegate != null) delegate.adGratified(adConfig.getScreenName(), rewardAmount);
        }

        // A skip records nothing, so the later close reports isComplete false unless completion or
        // a reward came first.
        @Override
        public void onAdSkipped(AdConfig adConfig) {
        }

        @Override
        public void onTellalinInitialised(boolean isInitialised) {
            Debugging.log("Tellalin initialised: " + isInitialised);
        }
    };

    private static TellalinAdDelegate delegate(AdConfig adConfig) {
        // Null for a null config or for a screen with no delegate; the callbacks then skip the
        // delegate.
        return adConfig == null ? null : delegates.get(adConfig.getScreenName());
    }

    /** The SDK's config: the one TellalinManager holds, made when the game sets user data before it. */
    private static TellalinConfig config() {
        // Makes and stores an empty config on first use, so a third-party id or user details set
        // before setTellalinConfig land in the same object it later fills.
        if (TellalinState.getTellalinConfig() == null) TellalinState.setTellalinConfig(new TellalinConfig());
        return TellalinState.getTellalinConfig();
    }

    private static AdConfig adConfig(String screenName) {
        // A fresh config per call, always rewarded; the back button is disabled only when a view
        // config is set and disables it.
        AdConfig adConfig = new AdConfig();
        adConfig.setScreenName(screenName);
        adConfig.setRewarded(true);
        adConfig.setBackButtonDisabled(adViewConfig != null && adViewConfig.isBackButtonDisabled());
        return adConfig;
    }

    public static String getSDKVersion() {
        return TellalinManager.getSdkVersion();
    }

    public static void cacheAd(String screenName, TellalinAdDelegate delegate) {
        if (!TellalinState.isTellalinInitialized()) {
            // Fails straight back through the delegate without registering it.
            delegate.adCachingResult(screenName, false, 0, "Tellalin is not initialised");
            return;
        }
        // Registered before the SDK call so callbacks for this screen find it.
        delegates.put(screenName, delegate);
        TellalinManager.cacheAd(activity, adConfig(screenName));
    }

    /** A full-screen ad, or with a banner view the screen's banner in it. */
    public static void showAd(final String screenName, final TellalinAdDelegate delegate, final TellalinBannerView bannerView) {
        if (!TellalinState.isTellalinInitialized()) {
            delegate.adDisplayedResult(screenName, false, "Tellalin is not initialised");
        } else if (bannerView == null) {
            delegates.put(screenName, delegate);
            TellalinManager.showAd(activity, adConfig(screenName));
        } else {
            // Banner path: posts the screen name to "banner" and draws the answer in the view; the
            // delegate is never put in delegates, so sdkDelegate's callbacks do not reach it.
            request("banner", json("screenName", screenName), new TaskCallback() {
                @Override
                public void success(Context context, TellalinConfig config, String[] result) {
                    try {
                        // The answer is a JSON object holding a base64 image under "image" plus
                        // its "width" and "height".
                        JSONObject banner = new JSONObject(result[0]);
                        byte[] png = Base64.decode(banner.getString("image"), Base64.DEFAULT);
                        // The cast needs a BannerAdDelegate: a plain TellalinAdDelegate throws
                        // here, and the catch reports it.
                        bannerView.show(screenName, BitmapFactory.decodeByteArray(png, 0, png.length),
                                banner.getInt("width"), banner.getInt("height"), (BannerAdDelegate) delegate);
                        delegate.adDisplayedResult(screenName, true, null);
                    } catch (Exception e) {
                        // A missing key, bad JSON, bad base64 or a failed cast all end here as
                        // "Invalid banner".
                        failure(context, config, new String[] { "Invalid banner" });
                    }
                }

                @Override
                public void failure(Context context, TellalinConfig config, String[] result) {
                    delegate.adDisplayedResult(screenName, false, result[0]);
                }
            });
        }
    }

    public static void destroyBanner(TellalinBannerView bannerView) {
        bannerView.destroy();
    }

    public static boolean isAdCached(String screenName) {
        // Asks the SDK state with a new config for the screen; no delegate is registered or
        // needed.
        return TellalinState.isAdAvailable(adConfig(screenName));
    }

    public static void setDataAccessConsent(ConsentInfo consentInfo) {
        // A null leaves the earlier consent setting unchanged.
        if (consentInfo != null)
            TellalinState.setDataAccessConsent(consentInfo.isGDPRApplicable(), consentInfo.isGDPRConsentAvailable());
    }

    /** Starts the SDK (or, once started, updates its config) as the app with these credentials. */
    public static void setTellalinConfig(String appId, String securityKey, Activity activity) {
        // Stored before anything else, so this call and all later SDK calls and server requests
        // use this activity.
        TellalinAds.activity = activity;
        TellalinConfig config = config();
        config.setApplicationId(appId);
        config.setSecurityKey(securityKey);
        // A stored preference wins; without one the config keeps the server URL it already had.
        config.setServerUrl(PreferenceManager.getDefaultSharedPreferences(activity).getString(SERVER_URL_PREFERENCE, config.getServerUrl()));
        // Hooked in before init or update runs, so the SDK has the adapter from the start.
        TellalinManager.setAdDelegate(sdkDelegate);
        // A repeat call updates the running SDK rather than initialising it again.
        if (TellalinState.isTellalinInitialized())
            TellalinManager.updateTellalinConfig(config);
        else
            TellalinManager.initTellalin(activity, config);
    }

    public static void setThirdPartyUserId(String thirdPartyUserId) {
        // Stored in the shared config, which works before or after setTellalinConfig.
        config().setThirdPartyUserId(thirdPartyUserId);
    }

    public static void setUserDetails(TellalinUserDetails userDetails) {
        // Null details change nothing; otherwise each field is copied across as the details hold
        // it.
        if (userDetails == null) return;
        TellalinConfig config = config();
        config.setName(userDetails.getName());
        config.setAge(userDetails.getAge());
        config.setSex(userDetails.getSex());
        config.setMobileNo(userDetails.getMobileNo());
        config.setEmailAddress(userDetails.getEmailAddress());
        config.setLocation(userDetails.getLocation());
        config.setBirthday(userDetails.getBirthday());
        config.setMaritalStatus(userDetails.getMaritalStatus());
        config.setFacebookId(userDetails.getFacebookId());
        config.setTwitterHandle(userDetails.getTwitterHandle());
        config.setEducation(userDetails.getEducation());
        config.setNationality(userDetails.getNationality());
        config.setEmployment(userDetails.getEmployment());
        config.setMaturityRating(userDetails.getMaturityRating());
    }

    public static void setCallbackExtraParams(HashMap<String, String> extraParams) {
        // A null map leaves the earlier extra params in place.
        if (extraParams != null) TellalinState.setCallbackExtraParams(extraParams);
    }

    public static void setAdPlayerViewConfig(TellalinAdViewConfig adViewConfig) {
        // A null is ignored and keeps the earlier config; a new one applies to ad configs built
        // afterwards.
        if (adViewConfig != null) TellalinAds.adViewConfig = adViewConfig;
    }

    /** Posts body to path on the Tellalin server; the callback (or none) gets the answer. */
    private static void request(final String path, final JSONObject body, TaskCallback callback) {
        new ServerTask<Void>(activity, config(), callback) {
            @Override
            protected String[] doInBackground(Void[] params) throws Exception {
                // The server's answer, as text, is the only element of the result.
                return new String[] { post(path, body).toString() };
            }
        }.execute();
    }

    /** A request body of keys and values, in turn. */
    private static JSONObject json(Object... keysAndValues) {
        JSONObject body = new JSONObject();
        try {
            // Example: json("assetType", "video", "clickType", 2) gives
            // {"assetType":"video","clickType":2}; with an odd count the last read throws, the
            // error is logged, and the pairs already put are kept.
            for (int i = 0; i < keysAndValues.length; i += 2) body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (Exception e) {
            Debugging.printStackTrace("", e);
        }
        return body;
    }

    /**
     * Callbacks keyed by screen name, fed by sdkDelegate for full-screen ads and by showAd's
     * banner path.
     */
    public interface TellalinAdDelegate {
        void adCachingResult(String screenName, boolean isSuccess, double reward, String errorMessage);

        void adGratified(String screenName, double reward);

        void adClosed(String screenName, boolean isComplete);

        /**
         * Also the failure report when the SDK is not initialised, a banner fails, or an ad closes
         * without having been shown.
         */
        void adDisplayedResult(String screenName, boolean isSuccess, String errorMessage);

        void adClicked(String screenName);
    }

    /**
     * showAd with a banner view casts the delegate to this type and hands it to the view.
     */
    public interface BannerAdDelegate extends TellalinAdDelegate {
        void bannerExpanded(String screenName);

        void bannerCollapsed(String screenName);

        void bannerResized(String screenName);
    }

    /**
     * Sends in-game ad calls to the game's provider if one is set, otherwise to the SDK's own
     * server-backed provider.
     */
    public static class InGameAd {

        public interface IGADelegate {
            void igaAssetsReady(String screenName, String jsonString);

            void igaAssetsFailed(String screenName, String errorMessage);
        }

        /**
         * One delegate for every screen; fetchAssets passes whatever is set when it runs, null if
         * setDelegate was never called.
         */
        private static IGADelegate delegate;
        private static IGAServiceProvider provider;

        /** The SDK's own provider: the in-game ad assets of the Tellalin server. */
        private static final IGAServiceProvider tellalinProvider = new IGAServiceProvider() {
            @Override
            public void fetchAssets(final String screenName, final IGADelegate delegate) {
                request("iga/assets", json("screenName", screenName), new TaskCallback() {
                    @Override
                    public void success(Context context, TellalinConfig config, String[] result) {
                        // Passes the answer text on unparsed.
                        delegate.igaAssetsReady(screenName, result[0]);
                    }

                    @Override
                    public void failure(Context context, TellalinConfig config, String[] result) {
                        delegate.igaAssetsFailed(screenName, result[0]);
                    }
                });
            }

            @Override
            public void updateIGAData(String data) {
                // No callback, so the game hears nothing about the result.
                request("iga/data", json("data", data), null);
            }

            @Override
            public void trackFUClick(int clickType, String assetType) {
                request("iga/click", json("assetType", assetType, "clickType", clickType), null);
            }
        };

        public static void setDelegate(IGADelegate delegate) {
            InGameAd.delegate = delegate;
        }

        public static void fetchAssets(String screenName) {
            provider().fetchAssets(screenName, delegate);
        }

        public static void updateIGAData(String data) {
            provider().updateIGAData(data);
        }

        public static void trackFUClick(int clickType, String assetType) {
            provider().trackFUClick(clickType, assetType);
        }

        /** The game's own provider, used in place of the SDK's (null: the SDK's again). */
        public static void setIGAServiceProvider(IGAServiceProvider provider) {
            InGameAd.provider = provider;
        }

        private static IGAServiceProvider provider() {
            // Resolved on every call, so setting or clearing a provider applies from the next call
            // on.
            return provider != null ? provider : tellalinProvider;
        }
    }

    /** The user's data-access consent under GDPR. */
    public static class ConsentInfo {
        /**
         * Both false until set; setDataAccessConsent passes the two to TellalinState together.
         */
        private boolean gdprApplicable;
        private boolean gdprConsentAvailable;

        public boolean isGDPRApplicable() {
            return gdprApplicable;
        }

        public void setGDPRApplicable(boolean gdprApplicable) {
            this.gdprApplicable = gdprApplicable;
        }

        public boolean isGDPRConsentAvailable() {
            return gdprConsentAvailable;
        }

        public void setGDPRConsentAvailable(boolean gdprConsentAvailable) {
            this.gdprConsentAvailable = gdprConsentAvailable;
        }
    }

    /** The SDK's debugging: its log (util.Logger) and toasts. */
    public static class Debugging {

        public static void log(String message) {
            Logger.d(message);
        }

        public static void logError(String message) {
            Logger.e(message);
        }

        public static void printStackTrace(String message, Throwable e) {
            Logger.printStackTrace(message, e);
        }

        public static void shouldDebug(Activity activity, boolean shouldDebug) {
            TellalinManager.setDebug(activity, shouldDebug);
        }

        public static void showToast(Activity activity, String message) {
            ToastMessageDelegate.showToast(activity, message);
        }

        public static void exportLog(Activity activity) {
            TellalinManager.exportLog(activity);
        }

        /** Sends the SDK's kept log to the Tellalin server and shows that it went. */
        public static void exportLogToCloud(final Activity activity) {
            // Posts the whole kept log under "log"; success shows a toast on the given activity,
            // and failure only logs an error with the first result string.
            request("log", json("log", Logger.getLog()), new TaskCallback() {
                @Override
                public void success(Context context, TellalinConfig config, String[] result) {
                    showToast(activity, "Log exported to the cloud");
                }

                @Override
                public void failure(Context context, TellalinConfig config, String[] result) {
                    logError("Could not export the log: " + result[0]);
                }
            });
        }
    }
}
