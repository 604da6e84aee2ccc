package com.greedygame.android.core.mediation.mopub;

import android.content.Context;

import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.mediation.GGAdView;
import com.greedygame.android.core.mediation.MediatedCampaignPreparedListener;
import com.greedygame.android.core.mediation.MediationBase;
import com.greedygame.android.core.mediation.PartnerConfig;

/**
 * The MoPub mediation. No MoPub SDK is bundled, so every load fails as the other mediators do
 * without their SDK.
 */
public class MoPubClientMediator extends MediationBase {

    public MoPubClientMediator(Context context, TemplatesManager templatesManager, PartnerConfig partnerConfig,
                               MediatedCampaignPreparedListener listener) {
        super(context, templatesManager, partnerConfig, listener);
    }

    @Override
    public void initializeMediation() {
    }

    @Override
    public void loadAd() {
        onGGMediationFailed("MoPub sdk not found");
    }

    @Override
    public void destroyAd() {
    }

    @Override
    public GGAdView getAdView() {
        return new GGAdView<>(null, mPartnerConfig.getMediatedAsset(), GGAdView.AdType.EMPTY, mPartnerConfig);
    }
}
