/* Stand-in for the Google Mobile Ads SDK (an ad service, not on the registries reached here): the members the AdMob mediation calls. Native ads come from the partner ad service stand-in (adserver.PartnerAdService). */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import org.json.JSONObject;

import adserver.PartnerAdService;

/** Asks the ad service for the ad unit's native ad: an app-install or a content ad, handed to the listener for that format; no fill otherwise. */
public class AdLoader {
    private final Builder mBuilder;

    private AdLoader(Builder builder) {
        mBuilder = builder;
    }

    /**
     * The request's targeting is ignored in this stub.
     */
    public void loadAd(AdRequest request) {
        PartnerAdService.load("admob", mBuilder.mAdUnitId, new PartnerAdService.Callback() {
            @Override
            public void onAd(JSONObject ad) {
                if ("app_install".equals(ad.optString("format")) && mBuilder.mAppInstallListener != null) {
                    mBuilder.mAppInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(ad, mBuilder.mAdListener));
                } else if (!"app_install".equals(ad.optString("format")) && mBuilder.mContentListener != null) {
                    mBuilder.mContentListener.onContentAdLoaded(new NativeContentAd(ad, mBuilder.mAdListener));
                } else {
                    onNoAd("no ad of the asked formats");
                }
            }

            @Override
            public void onNoAd(String reason) {
                if (mBuilder.mAdListener != null) mBuilder.mAdListener.onAdFailedToLoad(AdListener.ERROR_CODE_NO_FILL);
            }
        });
    }

    public static class Builder {
        private final String mAdUnitId;
        private AdListener mAdListener;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener mAppInstallListener;
        private NativeContentAd.OnContentAdLoadedListener mContentListener;

        public Builder(Context context, String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            mAppInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            mContentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            mAdListener = adListener;
            return this;
        }

        /**
         * The options are ignored in this stub, whereas the Google SDK applies them to the loaded
         * ad.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
