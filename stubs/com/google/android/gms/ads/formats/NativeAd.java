/* Stand-in for the Google Mobile Ads SDK (an ad service, not on the registries reached here): the members the AdMob mediation calls. Native ads come from the partner ad service stand-in (adserver.PartnerAdService). */
package com.google.android.gms.ads.formats;

import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/** A native ad as the ad service sent it, with the listener its events go to. */
public abstract class NativeAd {
    final JSONObject mAd;
    final AdListener mAdListener;

    NativeAd(JSONObject ad, AdListener adListener) {
        mAd = ad;
        mAdListener = adListener;
    }

    CharSequence text(String key) {
        return mAd.has(key) ? mAd.optString(key) : null;
    }

    public CharSequence getHeadline() {
        return text("headline");
    }

    public CharSequence getBody() {
        return text("body");
    }

    public CharSequence getCallToAction() {
        return text("cta");
    }

    public List<Image> getImages() {
        return mAd.has("image") ? Collections.singletonList(new Image(mAd.optString("image"))) : Collections.<Image>emptyList();
    }

    /** The service sends no video. */
    public VideoController getVideoController() {
        return new VideoController();
    }

    /**
     * Does nothing here; the real one frees the ad's resources.
     */
    public void destroy() {
    }

    public static class Image {
        private final Uri mUri;

        Image(String url) {
            mUri = Uri.parse(url);
        }

        public Uri getUri() {
            return mUri;
        }
    }
}
