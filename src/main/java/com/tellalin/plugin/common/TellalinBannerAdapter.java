/*
 * Owns the single banner view used by the banner operations in TellalinAdsAdapter and reports
 * banner events to Unity. bannerContainer holds at most one view at a time. The banner loads and
 * destroyBanner destroy it through the SDK and set it to null, and all of those writes happen on
 * the UI thread. getLayoutParams sizes a banner at 320 by 50 dp, converted to pixels, and picks
 * its gravity from a position code from 1 to 9. bannerAdDelegate turns the SDK's banner callbacks
 * into JSON messages with string values.
 */
package com.tellalin.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tellalin.TellalinAds;
import com.tellalin.plugin.TellalinNativeExtension;
import com.tellalin.sdk.banners.TellalinBannerView;

import org.json.JSONObject;

class TellalinBannerAdapter {

    /**
     * These sizes are in density-independent pixels and are converted by dpToPx when the layout
     * params are built.
     */
    private static final int BANNER_WIDTH = 320;
    private static final int BANNER_HEIGHT = 50;

    /**
     * Package-private and mutable so TellalinAdsAdapter can read and replace it directly; null
     * means no banner is attached.
     */
    static TellalinBannerView bannerContainer;

    /**
     * Event names here start in lower case, such as "adDisplayedResult" against the interstitial
     * delegate's "AdDisplayedResult", so Unity tells banner events apart by name.
     */
    static TellalinAds.BannerAdDelegate bannerAdDelegate = new TellalinAds.BannerAdDelegate() {

        @Override
        public void bannerExpanded(String screenName) {
           try {
                TellalinAds.Debugging.log("[TELLALIN-JAVA]: bannerExpanded: "
                        + screenName);
                JSONObject params = new JSONObject();
                params.put("SCREEN_ID", screenName);
                TellalinNativeExtension.notifyFramework("bannerExpanded",
                        params.toString());
            } catch (Throwable e) {
                TellalinAds.Debugging.printStackTrace("", e);
            }
        }

        @Override
        public void bannerCollapsed(String screenName) {
            try {
                TellalinAds.Debugging.log("[TELLALIN-JAVA]: bannerCollapsed: "
                        + screenName);
                JSONObject params = new JSONObject();
                params.put("SCREEN_ID", screenName);
                TellalinNativeExtension.notifyFramework("bannerCollapsed",
                        params.toString());
            } catch (Throwable e) {
                TellalinAds.Debugging.printStackTrace("", e);
            }
        }

        @Override
        public void bannerResized(String screenName) {
            try {
                TellalinAds.Debugging.log("[TELLALIN-JAVA]: bannerResized: "
                        + screenName);
                JSONObject params = new JSONObject();
                params.put("SCREEN_ID", screenName);
                TellalinNativeExtension.notifyFramework("bannerResized",
                        params.toString());
            } catch (Throwable e) {
                TellalinAds.Debugging.printStackTrace("", e);
            }
        }

        @Override
        public void adDisplayedResult(String screenName, boolean isSuccess,
                                      String errorMessage) {
            try {
                TellalinAds.Debugging.log("[TELLALIN-JAVA]: adDisplayedResult: "
                        + screenName + " " + errorMessage);
                JSONObject params = new JSONObject();
                params.put("SCREEN_ID", screenName);
                params.put("IS_SUCCESS", isSuccess ? "true" : "false");
                // A null errorMessage removes the key instead of sending null.
                params.put("ERROR_MESSAGE", errorMessage);
                TellalinNativeExtension.notifyFramework("adDisplayedResult",
                        params.toString());
            } catch (Throwable e) {
                TellalinAds.Debugging.printStackTrace("", e);
            }
        }

        @Override
        public void adClicked(String screenName) {
            try {
                TellalinAds.Debugging.log("[TELLALIN-JAVA]: bannerClicked: "
                        + screenName);
                JSONObject params = new JSONObject();
                params.put("SCREEN_ID", screenName);
                TellalinNativeExtension.notifyFramework("adClicked", params.toString());
            } catch (Throwable e) {
                TellalinAds.Debugging.printStackTrace("", e);
            }
        }

        // The gratified, closed and caching callbacks are empty, so banners send Unity no message
        // for them.
        @Override
        public void adGratified(String screenName, double reward) {
        }

        @Override
        public void adClosed(String screenName, boolean isComplete) {
        }

        @Override
        public void adCachingResult(String screenName, boolean isSuccess,
                                    double reward, String errorMessage) {
        }
    };

    /**
     * For example, code 8 gives bottom-center. On a screen with density 2.0, the 320 by 50 dp size
     * becomes 640 by 100 px.
     */
    static FrameLayout.LayoutParams getLayoutParams(int bannerPosition, Activity activity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dpToPx(activity, BANNER_WIDTH), dpToPx(activity, BANNER_HEIGHT));
        switch (bannerPosition) {
            case BannerPosition.TOP_LEFT:
                TellalinAds.Debugging.log("[TELLALIN-JAVA]: BannerPosition.TOP_LEFT");
                // START and END follow the layout direction, so in a right-to-left layout the LEFT
                // positions sit on the right.
                params.gravity = Gravity.TOP | Gravity.START;
                break;

            case BannerPosition.TOP_CENTER:
                TellalinAds.Debugging.log("[TELLALIN-JAVA]: BannerPosition.TOP_CENTER");
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;

            case BannerPosition.TOP_RIGHT:
                TellalinAds.Debugging.log("[TELLALIN-JAVA]: BannerPosition.TOP_RIGHT");
                params.gravity = Gravity.TOP | Gravity.END;
                break;

            case BannerPosition.MIDDLE_LEFT:
                TellalinAds.Debugging.log("[TELLALIN-JAVA]: BannerPosition.MIDDLE_LEFT");
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
                break;

            case BannerPosition.MIDDLE_CENTER:
                TellalinAds.Debugging.log("[TELLALIN-JAVA]: BannerPosition.MIDDLE_CENTER");
                params.gravity = Gravity.CENTER;
                break;

            case BannerPosition.MIDDLE_RIGHT:
                TellalinAds.Debugging.log("[TELLALIN-JAVA]: BannerPosition.MIDDLE_RIGHT");
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                break;

            case BannerPosition.BOTTOM_LEFT:
                TellalinAds.Debugging.log("[TELLALIN-JAVA]: BannerPosition.BOTTOM_LEFT");
                params.gravity = Gravity.BOTTOM | Gravity.START;
                break;

            case BannerPosition.BOTTOM_CENTER:
                TellalinAds.Debugging.log("[TELLALIN-JAVA]: BannerPosition.BOTTOM_CENTER");
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;

            case BannerPosition.BOTTOM_RIGHT:
                TellalinAds.Debugging.log("[TELLALIN-JAVA]: BannerPosition.BOTTOM_RIGHT");
                params.gravity = Gravity.BOTTOM | Gravity.END;
                break;

            // Any code outside 1 to 9, such as 0, gets the same gravity as TOP_CENTER.
            default:
                TellalinAds.Debugging.log("[TELLALIN-JAVA]: Did not find any matching request for banner position" +
                        " so setting to TOP_CENTER");
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
        }
        return params;
    }

    private static int dpToPx(Context context, int dp) {
        // The metrics come from the default display through the WindowManager.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return dpToPx(metrics, dp);
    }

    private static int dpToPx(DisplayMetrics displayMetrics, int dpValue) {
        // For DIP units, applyDimension multiplies dpValue by the display density.
        float floatPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, displayMetrics);
        // Results below 1 are clamped to 1; others are truncated toward zero. For example, 50 dp
        // at density 1.5 gives 75.0 and then 75, and 320 dp at 1.33 gives 425.6 and then 425.
        return (int) (floatPx < 1 ? 1 : floatPx);
    }

    static void destroyBanner(final Activity activity) {
        // The work runs on the UI thread like the loads do; without an activity it is skipped and
        // an error is logged. A repeated call finds null and does nothing.
        TellalinAdsAdapter.runOnUiHelper(new TellalinAdsAdapter.IUIHelperFunction() {
            @Override
            public void execute() {
                try {
                    if (bannerContainer != null) {
                        TellalinAds.destroyBanner(bannerContainer);
                        bannerContainer = null;
                    }
                } catch (Exception e) {
                    TellalinAds.Debugging.printStackTrace("", e);
                }
            }
        }, activity);
    }

    /**
     * Positions are numbered row by row from the top left, 1 to 9; any other code falls to the
     * default in getLayoutParams.
     */
    static class BannerPosition {
        static final int TOP_LEFT = 1;
        static final int TOP_CENTER = 2;
        static final int TOP_RIGHT = 3;
        static final int MIDDLE_LEFT = 4;
        static final int MIDDLE_CENTER = 5;
        static final int MIDDLE_RIGHT = 6;
        static final int BOTTOM_LEFT = 7;
        static final int BOTTOM_CENTER = 8;
        static final int BOTTOM_RIGHT = 9;
    }
}
