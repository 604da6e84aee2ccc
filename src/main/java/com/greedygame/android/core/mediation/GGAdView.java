/*
 * Immutable holder that pairs a partner's ad object with the asset values shown for it, its ad
 * type and its partner config. The getter hands the ad back as Object, so callers check its class,
 * as GGMoPubActivity does for a MoPub NativeAd.
 */
package com.greedygame.android.core.mediation;

import com.greedygame.android.core.campaign.model.NativeMediatedAsset;

/**
 * A mediated ad with its assets, its kind and its partner.
 */
public class GGAdView<T> {

    private final T mAdView;
    private final NativeMediatedAsset mNativeMediatedAsset;
    private final AdType mAdType;
    private final PartnerConfig mPartnerConfig;

    public GGAdView(T adView, NativeMediatedAsset nativeMediatedAsset, AdType adType, PartnerConfig partnerConfig) {
        mAdView = adView;
        mNativeMediatedAsset = nativeMediatedAsset;
        mAdType = adType;
        mPartnerConfig = partnerConfig;
    }

    public Object getAdview() {
        return mAdView;
    }

    public NativeMediatedAsset getNativeMediatedAsset() {
        return mNativeMediatedAsset;
    }

    public AdType getAdType() {
        return mAdType;
    }

    public PartnerConfig getPartnerConfig() {
        return mPartnerConfig;
    }

    public enum AdType {
        ADMOB_CONTENT_AD("admob_content"),
        ADMOB_APP_INSTALL_AD("admob_app_install"),
        S2S_CLIENT("s2s"),
        EMPTY(""),
        INVALID("invalid");

        /**
         * The string form of the type; EMPTY gives "", the type that MoPubClientMediator sets.
         */
        private final String mValue;

        AdType(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }
}
