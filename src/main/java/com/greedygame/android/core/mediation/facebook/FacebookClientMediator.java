/*
 * Loads a Facebook Audience Network native ad for one partner configuration and prepares it for
 * display. loadAd first checks that the Facebook SDK is present, then requests the ad. When the ad
 * loads, its text and image URLs are copied into the partner config's mediated asset, and the
 * image and icon are downloaded into the current campaign's native folder. The campaign is
 * reported as prepared only after that download succeeds. The listener also forwards click and
 * impression events, and getAdView wraps the loaded ad for the display activity.
 */
package com.greedygame.android.core.mediation.facebook;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.AssetManager;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.debugwindow.DebugWindow;
import com.greedygame.android.core.helper.play.PlayHelper;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.mediation.GGAdView;
import com.greedygame.android.core.mediation.MediatedCampaignPreparedListener;
import com.greedygame.android.core.mediation.MediationBase;
import com.greedygame.android.core.mediation.PartnerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

/**
 * Class to handle client-side integration of the Facebook SDK.
 */
public class FacebookClientMediator extends MediationBase {
    private static final String TAG = "FacebookClientMediator";

    /**
     * Set by loadAd and null until then, so before a load getAdView returns null and destroyAd
     * does nothing.
     */
    private NativeAd mNativeAd;

    /**
     * flag to check impression had fired previously or not
     */
    private boolean isImpressionAlreadyFired;

    /**
     * Constructor to handle client-side integration of Facebook SDK.
     *
     * @param context                      Context required for loading the ads and handling the functionalities
     * @param templatesManager             instance of {@link com.greedygame.android.core.imageprocess.TemplatesManager}
     * @param partnerConfig                instance of {@link com.greedygame.android.core.mediation.PartnerConfig}
     * @param campaignPreparedListener instance of {@link com.greedygame.android.core.mediation.MediatedCampaignPreparedListener}
     *                                     to listen to the campaign retrieval updates.
     */
    public FacebookClientMediator(Context context, TemplatesManager templatesManager, PartnerConfig partnerConfig, MediatedCampaignPreparedListener campaignPreparedListener) {
        super(context, templatesManager, partnerConfig, campaignPreparedListener);
    }

    /**
     * No setup step is needed; all the work happens in loadAd.
     */
    @Override
    public void initializeMediation() {
    }

    @Override
    public void loadAd() {
        // A missing SDK fails the mediation at once, and no ad object is created.
        if (!PlayHelper.isFacebookServicesAvailable()) {
            onGGMediationFailed("Facebook sdk not found");
            return;
        }

        mNativeAd = new NativeAd(mContext, mPartnerConfig.getPlacementId());
        mNativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.d(TAG, "Ad load failed: " + adError.getErrorCode());
                onGGMediationFailed("Facebook ad load failed-" + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.d(TAG, "Facebook ad loaded");
                // Each non-null field overwrites the matching mediated asset value; missing fields
                // keep whatever the asset already held.
                if (mNativeAd.getAdCallToAction() != null) {
                    mPartnerConfig.getMediatedAsset().setCTA(mNativeAd.getAdCallToAction());
                }
                if (mNativeAd.getAdBody() != null) {
                    mPartnerConfig.getMediatedAsset().setDesc(mNativeAd.getAdBody());
                }
                if (mNativeAd.getAdTitle() != null) {
                    mPartnerConfig.getMediatedAsset().setTitle(mNativeAd.getAdTitle());
                }
                if (mNativeAd.getAdCoverImage() != null) {
                    mPartnerConfig.getMediatedAsset().setImage(mNativeAd.getAdCoverImage().getUrl());
                }
                if (mNativeAd.getAdIcon() != null) {
                    mPartnerConfig.getMediatedAsset().setIcon(mNativeAd.getAdIcon().getUrl());
                }
                // The ad is reported as loaded before its assets are downloaded; preparation is
                // signalled separately once caching finishes.
                onGGAdLoaded();
                List<String> assets = new ArrayList<>();
                // The cover image URL is always queued, even if unset, while the icon is queued
                // only when it is non-empty.
                assets.add(mPartnerConfig.getMediatedAsset().getImage());
                if (!TextUtils.isEmpty(mPartnerConfig.getMediatedAsset().getIcon())) {
                    assets.add(mPartnerConfig.getMediatedAsset().getIcon());
                }
                // Files go under the campaign currently being downloaded, as the campaign id, then
                // NATIVE_PATH, each followed by the file separator.
                String assetFolder = CampaignManager.getInstance().getCampaignUnderDownload().getId() + File.separator + NATIVE_PATH + File.separator;
                DebugWindow.log("FAN download start");
                CampaignManager.getInstance().getAssetManager().downloadAssets(assets, assetFolder, new AssetManager.CacheListener() {
                    @Override
                    public void onAssetsCacheSuccess() {
                        // Asset download success
                        onGGMediationAdPrepared(mPartnerConfig);
                        Logger.d(TAG, "Asset cache success");
                    }

                    @Override
                    public void onAssetsCacheFailed(String message) {
                        // Asset download failure
                        onGGMediationFailed("Facebook asset cache failed");
                        Logger.d(TAG, "Asset cache failed: " + message);
                    }
                });
            }

            @Override
            public void onAdClicked(Ad ad) {
                // One Facebook click is reported as three events in this order: opened, clicked,
                // then left app.
                onGGAdOpened();
                onGGAdClicked();
                onGGAdLeftApp();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // The flag is never reset, so at most one impression is reported per mediator
                // instance; later ones are only logged.
                if (isImpressionAlreadyFired) {
                    Logger.d(TAG, "[ERROR] Impression already fired");
                } else {
                    onGGAdImpression();
                    isImpressionAlreadyFired = true;
                }
            }
        });

        // Only video media is marked for caching when the ad loads.
        EnumSet<NativeAd.MediaCacheFlag> flagEnumSet = EnumSet.noneOf(NativeAd.MediaCacheFlag.class);
        flagEnumSet.add(NativeAd.MediaCacheFlag.VIDEO);
        mNativeAd.loadAd(flagEnumSet);
    }

    @Override
    public void populateAdResponse(HashMap<String, String> data) {
        // Adds ad_network and social_context to the base response only when Facebook supplies
        // non-empty values.
        super.populateAdResponse(data);
        if (mNativeAd.getAdNetwork() != null) {
            data.put("ad_network", mNativeAd.getAdNetwork().toString());
        }
        if (!TextUtils.isEmpty(mNativeAd.getAdSocialContext())) {
            data.put("social_context", mNativeAd.getAdSocialContext());
        }
    }

    @Override
    public GGAdView getAdView() {
        // Returning GGAdView containing the Facebook NativeAd instance
        if (mNativeAd != null) {
            // A new wrapper is built on each call, tagged AdType.EMPTY rather than one of the
            // AdMob types.
            return new GGAdView<>(mNativeAd, mPartnerConfig.getMediatedAsset(), GGAdView.AdType.EMPTY, mPartnerConfig);
        }
        return null;
    }

    @Override
    public void destroyAd() {
        // Releases the Facebook ad's resources; mNativeAd still keeps its reference.
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
    }
}
