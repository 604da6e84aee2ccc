/*
 * Prepares a server-to-server mediated ad for CampaignManager. loadAd first requires a non-empty
 * image and redirection URL, then downloads the image and any icon into the campaign's native
 * folder, and reports the outcome through the MediationBase callbacks: onGGMediationAdPrepared on
 * success, onGGMediationFailed on an invalid asset or a failed download. getAdView wraps the same
 * mediated asset as an S2S_CLIENT GGAdView.
 */
package com.greedygame.android.core.mediation.greedygame;

import android.content.Context;
import android.text.TextUtils;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.AssetManager;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.debugwindow.DebugWindow;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.mediation.GGAdView;
import com.greedygame.android.core.mediation.MediatedCampaignPreparedListener;
import com.greedygame.android.core.mediation.MediationAdapter;
import com.greedygame.android.core.mediation.MediationBase;
import com.greedygame.android.core.mediation.PartnerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GGS2SMediator extends MediationBase implements MediationAdapter {
    public static final String TAG = "GGS2SME";
    /**
     * The config handed to the base constructor, kept here for the asset, validation and the
     * prepared callback.
     */
    PartnerConfig partnerConfig;

    public GGS2SMediator(Context context, TemplatesManager manager, PartnerConfig partnerConfig, MediatedCampaignPreparedListener mediatedCampaignPreparedListener) {
        super(context, manager, partnerConfig, mediatedCampaignPreparedListener);
        this.partnerConfig = partnerConfig;
    }

    @Override
    public void initializeMediation() {

    }

    @Override
    public void loadAd() {

        if (!isValid()) {
            onGGMediationFailed("Asset not valid : s2s level");
            return;
        }

        // Image first, then the icon when there is one; both go to the same campaign folder.
        List<String> assets = new ArrayList<>();
        assets.add(partnerConfig.getMediatedAsset().getImage());
        if (!TextUtils.isEmpty(partnerConfig.getMediatedAsset().getIcon())) {
            assets.add(partnerConfig.getMediatedAsset().getIcon());
        }


        final String nativeAdAssetsPath;
        // The folder is relative and named by the campaign now downloading, e.g. id "42" gives
        // "42/" + NATIVE_PATH + "/" where the separator is "/". CampaignManager must have a
        // campaign under download, or this call throws.
        nativeAdAssetsPath = CampaignManager.getInstance().getCampaignUnderDownload().getId() + File.separator + NATIVE_PATH + File.separator;


        DebugWindow.log("S2S download start");

        CampaignManager.getInstance()
                .getAssetManager().downloadAssets(assets, nativeAdAssetsPath, new AssetManager.CacheListener() {
            @Override
            public void onAssetsCacheSuccess() {
                Logger.d(TAG, "Asset cache success");
                // The prepared callback fires only after every listed asset is reported cached, so
                // renderLayout can read the files from the cache.
                onGGMediationAdPrepared(partnerConfig);
            }

            @Override
            public void onAssetsCacheFailed(String message) {
                Logger.d(TAG, "Asset cache failed: " + message);
                onGGMediationFailed("Asset cache failed : s2s level");
            }
        });

    }

    @Override
    public GGAdView getAdView() {
        // Each call builds a new GGAdView with no native ad object in its first slot, since the
        // content comes from the asset itself.
        return new GGAdView<>(null, partnerConfig.getMediatedAsset(), GGAdView.AdType.S2S_CLIENT, mPartnerConfig);
    }

    @Override
    public void destroyAd() {

    }

    private boolean isValid() {
        // Only the image and redirection URL are required; the icon, title, description and CTA
        // may be absent.
        return !(partnerConfig.getMediatedAsset().getImage().isEmpty() || partnerConfig.getMediatedAsset().getRedirectionUrl().isEmpty());
    }
}
