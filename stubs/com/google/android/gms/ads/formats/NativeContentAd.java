/* Stand-in for the Google Mobile Ads SDK (an ad service, not on the registries reached here): the members the AdMob mediation calls. Native ads come from the partner ad service stand-in (adserver.PartnerAdService). */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import org.json.JSONObject;

public class NativeContentAd extends NativeAd {
    public NativeContentAd(JSONObject ad, AdListener adListener) {
        super(ad, adListener);
    }

    public NativeAd.Image getLogo() {
        return mAd.has("icon") ? new NativeAd.Image(mAd.optString("icon")) : null;
    }

    public CharSequence getAdvertiser() {
        return text("advertiser");
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
