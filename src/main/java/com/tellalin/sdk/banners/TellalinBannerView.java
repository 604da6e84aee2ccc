package com.tellalin.sdk.banners;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The container a banner ad shows in (banners join with the TellalinAds bridge, issue 12).
 */
public class TellalinBannerView extends FrameLayout {

    public TellalinBannerView(Context context) {
        super(context);
    }
}
