/* Stand-in for the Facebook Audience Network SDK (an ad service, not on the registries reached here): the members the Facebook mediation calls. Native ads come from the partner ad service stand-in (adserver.PartnerAdService). */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import java.util.EnumSet;
import java.util.List;

import adserver.PartnerAdService;

/**
 * A native ad of the placement. Its texts and images are there once loaded; a tap on a registered
 * view is its click, and its impression is logged when the registered view is on screen.
 */
public class NativeAd implements Ad {
    private final String mPlacementId;
    private AdListener mAdListener;
    private JSONObject mAd = new JSONObject();

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * The cache flags are ignored here, so no media is cached before onAdLoaded, unlike Facebook,
     * which caches the flagged media first.
     */
    public void loadAd(EnumSet<MediaCacheFlag> flags) {
        PartnerAdService.load("fan", mPlacementId, new PartnerAdService.Callback() {
            @Override
            public void onAd(JSONObject ad) {
                mAd = ad;
                if (mAdListener != null) mAdListener.onAdLoaded(NativeAd.this);
            }

            @Override
            public void onNoAd(String reason) {
                if (mAdListener != null) mAdListener.onError(NativeAd.this, AdError.NO_FILL);
            }
        });
    }

    private String text(String key) {
        return mAd.has(key) ? mAd.optString(key) : null;
    }

    public String getAdTitle() {
        return text("headline");
    }

    public String getAdBody() {
        return text("body");
    }

    public String getAdCallToAction() {
        return text("cta");
    }

    public String getAdSocialContext() {
        return text("advertiser");
    }

    /** The service names no network of its own. */
    public String getAdNetwork() {
        return null;
    }

    public Image getAdCoverImage() {
        return mAd.has("image") ? new Image(mAd.optString("image")) : null;
    }

    public Image getAdIcon() {
        return mAd.has("icon") ? new Image(mAd.optString("icon")) : null;
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        PartnerAdService.watch(view, clickableViews, mAd.optString("click"), new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) mAdListener.onLoggingImpression(NativeAd.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) mAdListener.onAdClicked(NativeAd.this);
            }
        }, null);
    }

    /**
     * This has an empty body here, unlike Facebook's destroy, which releases the ad and its
     * registered views.
     */
    @Override
    public void destroy() {
    }

    public enum MediaCacheFlag {
        NONE, ICON, IMAGE, VIDEO
    }

    public static class Image {
        private final String mUrl;

        public Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
