/* Stand-in for the Google Mobile Ads SDK (an ad service, not on the registries reached here): the members the AdMob mediation calls. Native ads come from the partner ad service stand-in (adserver.PartnerAdService). */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import org.json.JSONObject;

public class NativeAppInstallAd extends NativeAd {
    public NativeAppInstallAd(JSONObject ad, AdListener adListener) {
        super(ad, adListener);
    }

    public NativeAd.Image getIcon() {
        return mAd.has("icon") ? new NativeAd.Image(mAd.optString("icon")) : null;
    }

    public CharSequence getPrice() {
        return text("price");
    }

    public Double getStarRating() {
        return mAd.has("rating") ? mAd.optDouble("rating") : null;
    }

    public CharSequence getStore() {
        return text("store");
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
