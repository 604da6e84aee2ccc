package com.tellalin;

import android.app.Activity;

import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.delegates.ToastMessageDelegate;
import com.app.pokktsdk.util.Logger;
import com.tellalin.igaservice.IGAServiceProvider;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.models.TellalinAdViewConfig;
import com.tellalin.sdk.models.TellalinUserDetails;

import java.util.HashMap;

/**
 * The SDK's facade for the TellalinAds bridge, over TellalinManager. Only what the TellalinManager jobs
 * reach works so far (version, debugging, consent data); the screen-name ad calls, banners, in-game ads
 * and user settings are written with the TellalinAds bridge (issue 12) and refuse until then.
 */
public class TellalinAds {

    private static UnsupportedOperationException notYet() {
        return new UnsupportedOperationException("TellalinAds: joins with the TellalinAds bridge (issue 12)");
    }

    public static String getSDKVersion() {
        return TellalinManager.getSdkVersion();
    }

    public static void cacheAd(String screenName, TellalinAdDelegate delegate) {
        throw notYet();
    }

    public static void showAd(String screenName, TellalinAdDelegate delegate, TellalinBannerView bannerView) {
        throw notYet();
    }

    public static void destroyBanner(TellalinBannerView bannerView) {
        throw notYet();
    }

    public static boolean isAdCached(String screenName) {
        throw notYet();
    }

    public static void setDataAccessConsent(ConsentInfo consentInfo) {
        throw notYet();
    }

    public static void setTellalinConfig(String appId, String securityKey, Activity activity) {
        throw notYet();
    }

    public static void setThirdPartyUserId(String thirdPartyUserId) {
        throw notYet();
    }

    public static void setUserDetails(TellalinUserDetails userDetails) {
        throw notYet();
    }

    public static void setCallbackExtraParams(HashMap<String, String> extraParams) {
        throw notYet();
    }

    public static void setAdPlayerViewConfig(TellalinAdViewConfig adViewConfig) {
        throw notYet();
    }

    public interface TellalinAdDelegate {
        void adCachingResult(String screenName, boolean isSuccess, double reward, String errorMessage);

        void adGratified(String screenName, double reward);

        void adClosed(String screenName, boolean isComplete);

        void adDisplayedResult(String screenName, boolean isSuccess, String errorMessage);

        void adClicked(String screenName);
    }

    public interface BannerAdDelegate extends TellalinAdDelegate {
        void bannerExpanded(String screenName);

        void bannerCollapsed(String screenName);

        void bannerResized(String screenName);
    }

    public static class InGameAd {

        public interface IGADelegate {
            void igaAssetsReady(String screenName, String jsonString);

            void igaAssetsFailed(String screenName, String errorMessage);
        }

        public static void setDelegate(IGADelegate delegate) {
            throw notYet();
        }

        public static void fetchAssets(String screenName) {
            throw notYet();
        }

        public static void updateIGAData(String data) {
            throw notYet();
        }

        public static void trackFUClick(int clickType, String assetType) {
            throw notYet();
        }

        public static void setIGAServiceProvider(IGAServiceProvider provider) {
            throw notYet();
        }
    }

    /** The user's data-access consent under GDPR. */
    public static class ConsentInfo {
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

        public static void exportLogToCloud(Activity activity) {
            throw notYet();
        }
    }
}
