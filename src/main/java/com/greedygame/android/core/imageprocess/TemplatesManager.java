package com.greedygame.android.core.imageprocess;

import android.content.Context;

import com.greedygame.android.core.campaign.Asset;
import com.greedygame.android.core.campaign.AssetManager;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.model.NativeMediatedAsset;

import java.util.List;

/**
 * Renders the unit images of a mediated campaign from its templates. Minimal for now: the template
 * renderer (the model and utils beside it) is not in the build, so every preparation is reported
 * failed and a mediated campaign ends unavailable.
 */
public class TemplatesManager {

    private TemplatesManager() {
    }

    public void prepareTemplates(NativeMediatedAsset nativeMediatedAsset, TemplateListener listener) {
        listener.onTemplatePreparationFailed("Templates not available");
    }

    public interface TemplateListener {
        void onTemplatePreparationSuccess(List<Asset> assetList);

        void onTemplatePreparationFailed(String reason);
    }

    public static class Builder {

        public Builder context(Context context) {
            return this;
        }

        public Builder assetManager(AssetManager assetManager) {
            return this;
        }

        public Builder campaignManager(CampaignManager campaignManager) {
            return this;
        }

        public TemplatesManager build() {
            return new TemplatesManager();
        }
    }
}
