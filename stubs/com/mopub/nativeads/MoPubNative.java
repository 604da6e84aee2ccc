/* Stand-in for the MoPub native ads SDK (an ad service, not on the registries reached here): the members the MoPub mediation calls. Native ads come from the partner ad service stand-in (adserver.PartnerAdService). */
package com.mopub.nativeads;

import android.content.Context;

import org.json.JSONObject;

import adserver.PartnerAdService;

/** Asks the ad service for the ad unit's native ad. */
public class MoPubNative {
    private final String mAdUnitId;
    private MoPubNativeNetworkListener mListener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        mAdUnitId = adUnitId;
        mListener = listener;
    }

    /**
     * Works with no ad renderer registered, which the real class needs before a request; every
     * failure here comes back as no fill.
     */
    public void makeRequest() {
        PartnerAdService.load("mopub", mAdUnitId, new PartnerAdService.Callback() {
            @Override
            public void onAd(JSONObject ad) {
                if (mListener != null) mListener.onNativeLoad(new NativeAd(new StaticNativeAd(ad)));
            }

            @Override
            public void onNoAd(String reason) {
                if (mListener != null) mListener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
            }
        });
    }

    /** No answer reaches the listener after this. */
    public void destroy() {
        mListener = null;
    }

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
