/* Stand-in for the Google Mobile Ads SDK (an ad service, not on the registries reached here): the members the AdMob mediation calls. Native ads come from the partner ad service stand-in (adserver.PartnerAdService). */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing here; the real call starts the SDK with the app id.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
