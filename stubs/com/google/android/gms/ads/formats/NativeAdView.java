/* Stand-in for the Google Mobile Ads SDK (an ad service, not on the registries reached here): the members the AdMob mediation calls. Native ads come from the partner ad service stand-in (adserver.PartnerAdService). */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.List;

import adserver.PartnerAdService;

/**
 * The frame of a native ad's views. Once given its ad, a tap on one of the ad's views is the ad's
 * click (opened, then the app is left for the ad's page); the ad's impression comes when it is on
 * screen, and it closes when it leaves the screen.
 */
public class NativeAdView extends FrameLayout {
    private final List<View> mAssetViews = new ArrayList<>();

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every asset setter ends here, so a view's role is dropped; the real view keeps each asset
     * under its own role.
     */
    void addAssetView(View view) {
        if (view != null) mAssetViews.add(view);
    }

    public void setHeadlineView(View view) {
        addAssetView(view);
    }

    public void setImageView(View view) {
        addAssetView(view);
    }

    public void setMediaView(MediaView view) {
        addAssetView(view);
    }

    public void setCallToActionView(View view) {
        addAssetView(view);
    }

    public void setBodyView(View view) {
        addAssetView(view);
    }

    public void setNativeAd(NativeAd ad) {
        final AdListener listener = ad.mAdListener;
        PartnerAdService.watch(this, mAssetViews, ad.mAd.optString("click"), new Runnable() {
            @Override
            public void run() {
                listener.onAdImpression();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onAdClicked();
                listener.onAdOpened();
                listener.onAdLeftApplication();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed();
            }
        });
    }
}
