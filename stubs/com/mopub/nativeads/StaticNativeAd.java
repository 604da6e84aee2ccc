/* Stand-in for the MoPub native ads SDK (an ad service, not on the registries reached here): the members the MoPub mediation calls. Native ads come from the partner ad service stand-in (adserver.PartnerAdService). */
package com.mopub.nativeads;

import org.json.JSONObject;

/** A native ad of texts and images, as the ad service sent it. */
public class StaticNativeAd extends BaseNativeAd {
    final JSONObject mAd;

    /**
     * Built from the service's JSON here; the SDK's StaticNativeAd is abstract, filled by setters.
     */
    StaticNativeAd(JSONObject ad) {
        mAd = ad;
    }

    private String text(String key) {
        return mAd.has(key) ? mAd.optString(key) : null;
    }

    public String getTitle() {
        return text("headline");
    }

    public String getText() {
        return text("body");
    }

    public String getCallToAction() {
        return text("cta");
    }

    public String getMainImageUrl() {
        return text("image");
    }

    public String getIconImageUrl() {
        return text("icon");
    }
}
