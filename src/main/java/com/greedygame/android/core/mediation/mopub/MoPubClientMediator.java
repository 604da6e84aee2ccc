/*
 * loadAd requests one native ad from MoPub for the partner's placement id. When it loads, the ad
 * is kept and its returned fields overwrite the partner's mediated asset. MoPub's impression and
 * click events are forwarded to the MediationBase callbacks, loading is reported, and the main
 * image and any icon are cached under the campaign's native folder. Preparation is reported only
 * once caching succeeds; a load or cache failure goes to onGGMediationFailed. getAdView exposes
 * the loaded ad, and destroyAd releases both the request and the ad.
 */
package com.greedygame.android.core.mediation.mopub;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.AssetManager;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.debugwindow.DebugWindow;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.mediation.GGAdView;
import com.greedygame.android.core.mediation.MediatedCampaignPreparedListener;
import com.greedygame.android.core.mediation.MediationBase;
import com.greedygame.android.core.mediation.PartnerConfig;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.StaticNativeAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to handle client-side integration of the MoPub native ads SDK.
 */
public class MoPubClientMediator extends MediationBase {
    private static final String TAG = "MoPubClientMediator";

    /**
     * Null until an ad has loaded. Before that, getAdView returns null.
     */
    private NativeAd mNativeAd;

    /**
     * Kept so destroyAd can release it; replaced on each loadAd.
     */
    private MoPubNative mMoPubNative;

    public MoPubClientMediator(Context context, TemplatesManager templatesManager, PartnerConfig partnerConfig,
                               MediatedCampaignPreparedListener listener) {
        super(context, templatesManager, partnerConfig, listener);
    }

    /**
     * No setup is done here; a new MoPubNative is created on each loadAd.
     */
    @Override
    public void initializeMediation() {
    }

    @Override
    public void loadAd() {
        // The placement id of the partner config is MoPub's ad unit id.
        mMoPubNative = new MoPubNative(mContext, mPartnerConfig.getPlacementId(), new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                Logger.d(TAG, "MoPub ad loaded");
                // Stored first, so getAdView returns the ad from here on, even if caching fails
                // later.
                mNativeAd = nativeAd;
                // Only fields MoPub returned overwrite the mediated asset, as for the other partners.
                StaticNativeAd ad = (StaticNativeAd) nativeAd.getBaseNativeAd();
                if (ad.getCallToAction() != null) {
                    mPartnerConfig.getMediatedAsset().setCTA(ad.getCallToAction());
                }
                if (ad.getText() != null) {
                    mPartnerConfig.getMediatedAsset().setDesc(ad.getText());
                }
                if (ad.getTitle() != null) {
                    mPartnerConfig.getMediatedAsset().setTitle(ad.getTitle());
                }
                if (ad.getMainImageUrl() != null) {
                    mPartnerConfig.getMediatedAsset().setImage(ad.getMainImageUrl());
                }
                if (ad.getIconImageUrl() != null) {
                    mPartnerConfig.getMediatedAsset().setIcon(ad.getIconImageUrl());
                }
                // Set before onGGAdLoaded, so any event after the loaded report is already
                // forwarded.
                nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(View view) {
                        onGGAdImpression();
                    }

                    @Override
                    public void onClick(View view) {
                        // As for Facebook, one click is reported as opened, clicked and left-app.
                        onGGAdOpened();
                        onGGAdClicked();
                        onGGAdLeftApp();
                    }
                });
                // Loaded is reported before the images are cached; readiness is reported later by
                // onGGMediationAdPrepared.
                onGGAdLoaded();

                // The main image is always cached, the icon only when MoPub sent one.
                List<String> assets = new ArrayList<>();
                // The list ends up as [image] or [image, icon].
                assets.add(mPartnerConfig.getMediatedAsset().getImage());
                if (!TextUtils.isEmpty(mPartnerConfig.getMediatedAsset().getIcon())) {
                    assets.add(mPartnerConfig.getMediatedAsset().getIcon());
                }
                // Uses the same campaign id as TemplatesManager, under NATIVE_PATH; later lookups
                // find the files by URL through getCachedPath.
                String assetFolder = CampaignManager.getInstance().getCampaignUnderDownload().getId() + File.separator + NATIVE_PATH + File.separator;
                DebugWindow.log("MoPub download start");
                CampaignManager.getInstance().getAssetManager().downloadAssets(assets, assetFolder, new AssetManager.CacheListener() {
                    @Override
                    public void onAssetsCacheSuccess() {
                        Logger.d(TAG, "Asset cache success");
                        // The partner config passed on already holds MoPub's texts and image URLs.
                        onGGMediationAdPrepared(mPartnerConfig);
                    }

                    @Override
                    public void onAssetsCacheFailed(String message) {
                        Logger.d(TAG, "Asset cache failed: " + message);
                        // The cache message is only logged; the failure reason passed on is a
                        // fixed string.
                        onGGMediationFailed("MoPub asset cache failed");
                    }
                });
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                Logger.d(TAG, "Ad load failed: " + errorCode);
                // The error code's string form is appended after a hyphen.
                onGGMediationFailed("MoPub ad load failed-" + errorCode);
            }
        });
        // Returns at once; one of the listener methods above runs when MoPub answers.
        mMoPubNative.makeRequest();
    }

    @Override
    public GGAdView getAdView() {
        if (mNativeAd != null) {
            // Each call builds a new wrapper around the same NativeAd, typed EMPTY.
            return new GGAdView<>(mNativeAd, mPartnerConfig.getMediatedAsset(), GGAdView.AdType.EMPTY, mPartnerConfig);
        }
        return null;
    }

    @Override
    public void destroyAd() {
        // Both null checks let destroyAd run before loadAd, or before an ad has loaded.
        if (mMoPubNative != null) {
            mMoPubNative.destroy();
        }
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
    }
}
