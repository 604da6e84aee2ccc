// Stand-in for the AppLovin ad SDK (the ad service is not rebuilt): an interstitial shown in a dialog.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAdDisplayListener;

public interface AppLovinInterstitialAdDialog {

    void setAdDisplayListener(AppLovinAdDisplayListener listener);

    void show();

    void dismiss();
}
