/*
 * Callbacks through which a mediator reports that a mediated campaign was found, its progress as a
 * number, and whether its assets ended up available.
 */
package com.greedygame.android.core.mediation;

import com.greedygame.android.core.campaign.Asset;

import java.util.List;

/**
 * Told by a mediator how the preparation of its campaign goes.
 */
public interface MediatedCampaignPreparedListener {
    void onMediatedCampaignFound();

    void onMediatedCampaignUnavailable(String reason);

    void onMediatedCampaignAvailable(List<Asset> assetList);

    void onMediatedCampaignProgress(int currentProgress);
}
