/* Stand-in for the Google Mobile Ads SDK (an ad service, not on the registries reached here): the members the AdMob mediation calls. Native ads come from the partner ad service stand-in (adserver.PartnerAdService). */
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    public static class Builder {
        /**
         * Each setter here ignores its argument; the real ones shape how ads load.
         */
        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            return this;
        }

        public Builder setImageOrientation(int orientation) {
            return this;
        }

        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
