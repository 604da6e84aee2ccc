/* Stand-in for the Google Mobile Ads SDK (an ad service, not on the registries reached here): the members the AdMob mediation calls. Native ads come from the partner ad service stand-in (adserver.PartnerAdService). */
package com.google.android.gms.ads;

/**
 * Google's SDK keeps ERROR_CODE_NO_FILL on AdRequest, not here.
 */
public abstract class AdListener {
    /** Error code for a request that the service answered with no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdImpression() {
    }

    public void onAdOpened() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
