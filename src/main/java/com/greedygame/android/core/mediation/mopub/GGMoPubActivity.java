package com.greedygame.android.core.mediation.mopub;

import com.greedygame.android.core.mediation.GGMediationActivity;

/**
 * The MoPub ad screen. No MoPub SDK is bundled, so no MoPub ad is ever shown and the screen
 * closes at once.
 */
public class GGMoPubActivity extends GGMediationActivity {

    @Override
    public void renderLayout() {
        finishActivity();
    }

    @Override
    public void clickRegistered() {
    }
}
