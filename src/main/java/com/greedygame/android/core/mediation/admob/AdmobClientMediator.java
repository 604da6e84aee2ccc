/*
 * Loads one AdMob native ad for a mediated campaign and copies its text and image URLs into the
 * NativeMediatedAsset held by the partner config. It then downloads the image and icon into the
 * campaign's native folder and reports the outcome through the MediationBase callbacks. loadAd has
 * to run first, because populateAdResponse, getAdView and destroyAd read whichever of the two ad
 * fields an AdMob load callback has set. A shared AdListener forwards click, close, impression,
 * open, leave-app and load-failure events to the matching MediationBase callbacks.
 */
package com.greedygame.android.core.mediation.admob;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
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
import java.util.HashMap;
import java.util.List;

/**
 * Class handling the mediation of Admob in the Client Side
 */
public final class AdmobClientMediator extends MediationBase {

    private static final String TAG = "MedAdpt";
    /**
     * Set only by the content-ad callback. getAdView checks this field before the app-install
     * field, while populateAdResponse checks it after.
     */
    private NativeContentAd mNativeContentAd;
    private NativeAppInstallAd mNativeAppInstallAd;

    public AdmobClientMediator(Context context, TemplatesManager templateManager,
                               PartnerConfig partnerConfig, MediatedCampaignPreparedListener listener) {
        super(context, templateManager, partnerConfig, listener);
    }

    /**
     * Does nothing here; all AdMob setup happens inside loadAd.
     */
    @Override
    public void initializeMediation() {
    }

    @Override
    public void loadAd() {

        // Declared here but built further down. It is attached through withAdListener just before
        // the loader is built, so it covers events from either ad format.
        AdListener adLoadListener;

        // This will check whether the Admob classes are made available to us or not. If its not present, we return
        if (!PlayHelper.isAdMobServicesAvailable()) {
            // Returns before MobileAds or AdLoader is touched, so no loader is built and no other
            // callback fires for this attempt.
            onGGMediationFailed("Admob sdk not found");
            return;
        }

        // Uses the app id from the partner config. For SDK fill, isMediationConfigValid already
        // rejects an empty app id or placement id.
        MobileAds.initialize(mContext, mPartnerConfig.getAppId());

        // The placement id is the ad unit for the request. Both native formats are registered, and
        // only the listener for the format AdMob returns is invoked.
        AdLoader.Builder builder = new AdLoader.Builder(mContext, mPartnerConfig.getPlacementId())
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {

                        Logger.d(TAG, "App install ad loaded");


                        // Stored before onGGAdLoaded so that later calls to getAdView and
                        // populateAdResponse see this ad.
                        mNativeAppInstallAd = ad;

                        // A setter is called only when AdMob returns a value. A missing field
                        // leaves whatever the asset got from the partner config JSON, for example
                        // the value under the "cta" key.
                        if (ad.getCallToAction() != null)
                            mPartnerConfig.getMediatedAsset().setCTA(ad.getCallToAction().toString());

                        if (ad.getBody() != null)
                            mPartnerConfig.getMediatedAsset().setDesc(ad.getBody().toString());

                        if (ad.getHeadline() != null)
                            mPartnerConfig.getMediatedAsset().setTitle(ad.getHeadline().toString());

                        // Only the first image is used. The three checks stop a null or empty
                        // image list from throwing.
                        if (ad.getImages() != null && ad.getImages().size() > 0 && ad.getImages().get(0) != null)
                            mPartnerConfig.getMediatedAsset().setImage(ad.getImages().get(0).getUri().toString());

                        if (ad.getIcon() != null)
                            mPartnerConfig.getMediatedAsset().setIcon(ad.getIcon().getUri().toString());

                        // Fires before any download starts, so the loaded callback always comes
                        // before the prepared or failed callback.
                        onGGAdLoaded();

                        // Ad Loaded..Now download the assets
                        List<String> urlList = new ArrayList<>();
                        // The image URL is added even when it is empty, while the icon URL is
                        // skipped when empty.
                        urlList.add(mPartnerConfig.getMediatedAsset().getImage());
                        if (!TextUtils.isEmpty(mPartnerConfig.getMediatedAsset().getIcon())) {
                            urlList.add(mPartnerConfig.getMediatedAsset().getIcon());
                        } else {
                            Logger.d(TAG, "[ERROR] Icon image not available");
                        }
                        // Needs a campaign under download. With campaign id c1 and the Android
                        // separator "/", this gives c1/ followed by NATIVE_PATH and a trailing
                        // "/".
                        String path = CampaignManager.getInstance().getCampaignUnderDownload().getId() + File.separator + NATIVE_PATH + File.separator;
                        DebugWindow.log("Admob download start");
                        // onGGMediationAdPrepared is reached only from the cache-success callback,
                        // so a failed download reports a failure instead of a prepared ad.
                        CampaignManager.getInstance().getAssetManager().downloadAssets(urlList, path, new AssetManager.CacheListener() {
                            @Override
                            public void onAssetsCacheSuccess() {
                                onGGMediationAdPrepared(mPartnerConfig);
                                Logger.d(TAG, "Asset cache success");
                            }

                            @Override
                            public void onAssetsCacheFailed(String reason) {
                                onGGMediationFailed("admob asset cache failed");
                                Logger.d(TAG, "Asset cache failed: " + reason);
                            }
                        });
                    }
                }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        Logger.d(TAG, "Content ad loaded");
                        // The content-ad path matches the app-install path, except that the logo
                        // is used as the icon.
                        mNativeContentAd = ad;

                        if (ad.getCallToAction() != null)
                            mPartnerConfig.getMediatedAsset().setCTA(ad.getCallToAction().toString());

                        if (ad.getBody() != null)
                            mPartnerConfig.getMediatedAsset().setDesc(ad.getBody().toString());

                        if (ad.getHeadline() != null)
                            mPartnerConfig.getMediatedAsset().setTitle(ad.getHeadline().toString());

                        if (ad.getImages() != null && ad.getImages().size() > 0 && ad.getImages().get(0) != null)
                            mPartnerConfig.getMediatedAsset().setImage(ad.getImages().get(0).getUri().toString());

                        // Content ads carry a logo rather than an icon, so the logo URI fills the
                        // icon slot.
                        if (ad.getLogo() != null)
                            mPartnerConfig.getMediatedAsset().setIcon(ad.getLogo().getUri().toString());

                        onGGAdLoaded();

                        // Ad Loaded..Now download the assets

                        List<String> urlList = new ArrayList<>();
                        // Same download list as the app-install path, but a missing icon is
                        // skipped without logging.
                        urlList.add(mPartnerConfig.getMediatedAsset().getImage());
                        if (!TextUtils.isEmpty(mPartnerConfig.getMediatedAsset().getIcon())) {
                            urlList.add(mPartnerConfig.getMediatedAsset().getIcon());
                        }
                        // Builds the same campaign path as the app-install branch, so both formats
                        // cache into one folder layout.
                        String path = CampaignManager.getInstance().getCampaignUnderDownload().getId() + File.separator + NATIVE_PATH + File.separator;
                        DebugWindow.log("Admob download start");
                        CampaignManager.getInstance().getAssetManager().downloadAssets(urlList, path, new AssetManager.CacheListener() {
                            @Override
                            public void onAssetsCacheSuccess() {
                                Logger.d(TAG, "Asset cache success");
                                onGGMediationAdPrepared(mPartnerConfig);
                            }

                            @Override
                            public void onAssetsCacheFailed(String reason) {
                                Logger.d(TAG, "Asset cache failed: " + reason);
                                onGGMediationFailed("admob asset cache failed");
                            }
                        });
                    }
                });

        // Handling ad click, ad imp and app bg listeners
        adLoadListener = new AdListener() {

            // Left empty because the format-specific callbacks above already handle success.
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClicked() {
                // The AdListener callbacks only translate AdMob events into the matching
                // MediationBase callbacks.
                onGGAdClicked();
            }

            @Override
            public void onAdClosed() {
                onGGAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                onGGAdLeftApp();
            }

            @Override
            public void onAdImpression() {
                onGGAdImpression();
            }

            @Override
            public void onAdOpened() {
                onGGAdOpened();
            }

            // The Admob error code is appended to the failure message.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.d(TAG, "Ad load failed: " + errorCode);
                // An error code of 3, for example, produces "Admob ad load failed-3".
                onGGMediationFailed("Admob ad load failed-" + errorCode);
            }
        };

        // Assign the listener and build the request.
        // Image orientation 2 and AdChoices placement 3 as raw SDK values
        AdLoader adLoader = builder.withAdListener(adLoadListener).withNativeAdOptions(new NativeAdOptions.Builder()
                .setReturnUrlsForImageAssets(true)
                .setImageOrientation(2)
                .setAdChoicesPlacement(3).build()).build();

        // Now put out the ad request
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void populateAdResponse(HashMap<String,String> adData) {
        // The base class fills the shared fields first. The app-install extras are then added, and
        // the advertiser is added only when no app-install ad is held.
        super.populateAdResponse(adData);
        if (mNativeAppInstallAd != null) {
            if (!TextUtils.isEmpty(mNativeAppInstallAd.getPrice())) {
                // TextUtils.isEmpty is true for both null and zero-length text, so only non-empty
                // values are put.
                adData.put("price", mNativeAppInstallAd.getPrice().toString());
            }
            if (mNativeAppInstallAd.getStarRating() != null) {
                // The star rating is a Double, so a rating of 4.5 is stored as the string "4.5".
                adData.put("star_rating", mNativeAppInstallAd.getStarRating().toString());
            }
            if (!TextUtils.isEmpty(mNativeAppInstallAd.getStore())) {
                adData.put("store", mNativeAppInstallAd.getStore().toString());
            }
        } else if (mNativeContentAd != null) {
            // Reached only when no app-install ad is stored, so a content ad's advertiser is never
            // mixed with app-install extras.
            if (!TextUtils.isEmpty(mNativeContentAd.getAdvertiser())) {
                adData.put("advertiser", mNativeContentAd.getAdvertiser().toString());
            }
        }
    }

    @Override
    public GGAdView getAdView() {
        // A content ad takes priority if both fields are somehow set.
        if (mNativeContentAd != null) {
            return new GGAdView<>(mNativeContentAd, mPartnerConfig.getMediatedAsset(), GGAdView.AdType.ADMOB_CONTENT_AD, mPartnerConfig);
        } else if (mNativeAppInstallAd != null) {
            return new GGAdView<>(mNativeAppInstallAd, mPartnerConfig.getMediatedAsset(), GGAdView.AdType.ADMOB_APP_INSTALL_AD, mPartnerConfig);
        } else {
            // When no ad has loaded, this returns a view with a null ad and type INVALID rather
            // than null, so callers must check the type.
            return new GGAdView<>(null, mPartnerConfig.getMediatedAsset(), GGAdView.AdType.INVALID, mPartnerConfig);
        }
    }

    @Override
    public void destroyAd() {
        // Each held ad is destroyed on its own, and the null checks let this run before any load
        // has finished.
        if (mNativeContentAd != null) {
            mNativeContentAd.destroy();
        }

        if (mNativeAppInstallAd != null) {
            mNativeAppInstallAd.destroy();
        }
    }
}
