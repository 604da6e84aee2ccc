/* Stand-in for the MoPub native ads SDK (an ad service, not on the registries reached here): the members the MoPub mediation calls. Native ads come from the partner ad service stand-in (adserver.PartnerAdService). */
package com.mopub.nativeads;

import android.view.View;

import java.util.Collections;

import adserver.PartnerAdService;

/** A loaded ad. Once prepared on a view, a tap on the view is its click and it records its impression when the view is on screen. */
public class NativeAd {
    private final StaticNativeAd mBaseNativeAd;
    private MoPubNativeEventListener mListener;

    NativeAd(StaticNativeAd baseNativeAd) {
        mBaseNativeAd = baseNativeAd;
    }

    public BaseNativeAd getBaseNativeAd() {
        return mBaseNativeAd;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        mListener = listener;
    }

    /**
     * Only drops the listener here; the SDK's destroy also destroys the base ad and stops its view
     * tracking.
     */
    public void prepare(final View view) {
        PartnerAdService.watch(view, Collections.singletonList(view), mBaseNativeAd.mAd.optString("click"), new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onImpression(view);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onClick(view);
            }
        }, null);
    }

    public void destroy() {
        mListener = null;
    }

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }
}
