// Stand-in for the AppLovin ad SDK (the ad service is not rebuilt): interstitials. One is ready once the SDK is
// initialized; it shows in a plain dialog, and dismissing the dialog hides the ad.
package com.applovin.adview;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {

    /**
     * Ready as soon as the SDK is initialized in this stub, unlike the AppLovin SDK, which reports
     * whether an interstitial has actually been loaded.
     */
    public static boolean isAdReadyToDisplay(Activity activity) {
        return AppLovinSdk.getInstance(activity) != null;
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, final Activity activity) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener listener;
            private Dialog shown;

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener displayListener) {
                listener = displayListener;
            }

            @Override
            public void show() {
                final AppLovinAd ad = new AppLovinAd();
                TextView view = new TextView(activity);
                view.setText("Interstitial");
                shown = new Dialog(activity);
                shown.setContentView(view);
                shown.setOnDismissListener(d -> listener.adHidden(ad));
                shown.show();
                listener.adDisplayed(ad);
            }

            @Override
            public void dismiss() {
                if (shown != null && shown.isShowing()) shown.dismiss();
            }
        };
    }
}
