/*
 * Displays an AdMob native ad that the campaign manager holds for the current mediated campaign,
 * and reports signals for it. onCreate takes the ad wrapper from CampaignManager. renderLayout
 * checks whether the wrapped ad is a content ad or an app-install ad and fills the matching
 * layout. Each branch ends by attaching the ad to its AdMob view and registering the shared
 * container for clicks. Images are decoded from locally cached copies of the asset paths stored in
 * the wrapper's native mediated asset. The open, close and click signals each add the ad kind, so
 * reports can tell the two formats apart.
 */
package com.greedygame.android.core.mediation.admob;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.greedygame.android.R;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.uii.CloseImageView;
import com.greedygame.android.core.mediation.GGAdView;
import com.greedygame.android.core.mediation.GGMediationActivity;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.util.List;

/**
 * This class handles the UII for the Admob campaigns
 */
public class GGAdMobActivity extends GGMediationActivity {
    /**
     * Signal values written under the AD key by the open and close signal methods; the click
     * signal uses the GGAdView.AdType names instead.
     */
    public static final String ADMOB_CONTENT_AD = "admob_content_ad";
    public static final String ADMOB_APP_INSTALL = "admob_app_install_ad";

    /**
     * Copies the ad wrapper into mGGAdView before calling the base onCreate, so the field is
     * already set while the base class is being created; if the manager holds none, the field
     * keeps whatever value it had.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (CampaignManager.getInstance().getMediatedAdView() != null) {
            mGGAdView = CampaignManager.getInstance().getMediatedAdView();
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Method for populating extra signal data to be sent exclusively for each partner
     *
     * @param data List of additional signal data to be added and sent
     */
    @Override
    public void populateOpenSignalData(List<SignalData> data) {
        // The base entries come first, then at most one AD entry: a content ad gets
        // ADMOB_CONTENT_AD, an app-install ad gets ADMOB_APP_INSTALL, and any other wrapped object
        // adds nothing.
        super.populateOpenSignalData(data);
        if (mGGAdView.getAdview() instanceof NativeContentAd) {
            data.add(new SignalData(AD, SignalValue.create(ADMOB_CONTENT_AD)));
        } else if (mGGAdView.getAdview() instanceof NativeAppInstallAd) {
            data.add(new SignalData(AD, SignalValue.create(ADMOB_APP_INSTALL)));
        }
    }

    /**
     * Method for populating extra signal data to be sent exclusively for each partner
     *
     * @param data List of additional signal data to be added and sent
     */
    @Override
    public void populateCloseSignalData(List<SignalData> data) {
        // Mirrors the open signal, with the same base entries and the same AD value chosen by the
        // ad's type, so open and close events for one ad carry matching labels.
        super.populateCloseSignalData(data);
        if (mGGAdView.getAdview() instanceof NativeContentAd) {
            data.add(new SignalData(AD, SignalValue.create(ADMOB_CONTENT_AD)));
        } else if (mGGAdView.getAdview() instanceof NativeAppInstallAd) {
            data.add(new SignalData(AD, SignalValue.create(ADMOB_APP_INSTALL)));
        }
    }

    /**
     * Method to render the UI
     */
    @Override
    public void renderLayout() {
        // Without a wrapper nothing is drawn, and an ad of neither AdMob type also leaves the
        // content view unset.
        if (mGGAdView != null) {
            if (mGGAdView.getAdview() instanceof NativeContentAd) {
                renderContentLayout((NativeContentAd) mGGAdView.getAdview());
            } else if (mGGAdView.getAdview() instanceof NativeAppInstallAd) {
                renderAppInstallLayout((NativeAppInstallAd) mGGAdView.getAdview());
            }
        }
    }

    /**
     * Method to handle the UI rendering for content ad
     *
     * @param nativeContentAd AdMob recieved {@link NativeContentAd} instance
     */
    private void renderContentLayout(NativeContentAd nativeContentAd) {
        // Setting the layout and the dimensional constraints
        setContentView(R.layout.gg_admob_contentad);
        // Applied after setContentView so the window fills the screen in both directions instead
        // of wrapping the layout's size.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Binding the View
        NativeContentAdView adView = (NativeContentAdView) findViewById(R.id.admob_contentad);

        // Setting the assets
        if (nativeContentAd.getHeadline() != null) {
            // Each optional asset is shown only when AdMob supplied it. Its view is then assigned
            // to the matching slot on the ad view, so the ad view knows which view holds that
            // asset.
            TextView headlineTV = (TextView) findViewById(R.id.contentad_headline);
            headlineTV.setText(nativeContentAd.getHeadline());
            adView.setHeadlineView(headlineTV);
        }

        if (nativeContentAd.getLogo() != null) {
            ImageView logoImage = (ImageView) findViewById(R.id.contentad_logo);
            BitmapFactory.Options options = new BitmapFactory.Options();

            // The logo bitmap comes from the cached file for the icon path in the native mediated
            // asset, not from AdMob's logo image; getLogo only decides whether a logo is shown at
            // all.
            String pathForCDN = mGGAdView.getNativeMediatedAsset().getIcon();
            Bitmap bitmap = BitmapFactory.decodeFile(CampaignManager.getInstance()
                    .getAssetManager().getCachedPath(pathForCDN).toString(), options);
            // decodeFile gives null when the cached file is missing or cannot be decoded; the view
            // then keeps its layout image but is still assigned as the logo view.
            if (bitmap != null) {
                logoImage.setImageBitmap(bitmap);
            }
            adView.setLogoView(logoImage);
        }

        // A video ad uses the MediaView and skips the still image. Otherwise the image view is
        // shown only when the first image exists; for example, an empty image list leaves both
        // views as the layout defines them.
        if (nativeContentAd.getVideoController().hasVideoContent()) {
            MediaView mainImage = (MediaView) findViewById(R.id.appContentMedia);
            mainImage.setVisibility(View.VISIBLE);
            adView.setMediaView(mainImage);
        } else {
            if (nativeContentAd.getImages() != null && nativeContentAd.getImages().size() > 0 && nativeContentAd.getImages().get(0) != null) {
                ImageView mainImage = (ImageView) findViewById(R.id.contentad_image);
                mainImage.setVisibility(View.VISIBLE);
                BitmapFactory.Options options = new BitmapFactory.Options();

                // The main image path is read from the manager's current mediated wrapper and
                // decoded from its cached copy, the same way as the logo.
                String path = CampaignManager.getInstance().getMediatedAdView().getNativeMediatedAsset().getImage();
                Bitmap bitmap = BitmapFactory.decodeFile(CampaignManager.getInstance().getAssetManager()
                        .getCachedPath(path).toString(), options);
                if (bitmap != null) {
                    mainImage.setImageBitmap(bitmap);
                }
                adView.setImageView(mainImage);
            }
        }

        if (nativeContentAd.getCallToAction() != null) {
            TextView callToActionTV = (TextView) findViewById(R.id.contentad_cta);
            callToActionTV.setText(nativeContentAd.getCallToAction());
            adView.setCallToActionView(callToActionTV);
        }

        if (nativeContentAd.getAdvertiser() != null) {
            TextView advertiserTV = (TextView) findViewById(R.id.contentad_advertiser);
            advertiserTV.setText(nativeContentAd.getAdvertiser());
            adView.setAdvertiserView(advertiserTV);
        }

        // With no body, the description falls back to the headline so the text area is not left
        // empty; this text view is filled but not assigned as a body view on the ad view.
        if (nativeContentAd.getBody() != null) {
            TextView bodyTV = (TextView) findViewById(R.id.contentad_desc);
            if (bodyTV != null) {
                bodyTV.setText(nativeContentAd.getBody());
            }
        } else {
            if (nativeContentAd.getHeadline() != null) {
                TextView headlineTV = (TextView) findViewById(R.id.contentad_desc);
                if (headlineTV != null) {
                    headlineTV.setText(nativeContentAd.getHeadline());
                }
            }
        }
        // Binding the close button
        CloseImageView closeImageView = (CloseImageView) findViewById(R.id.content_closeBtn);
        // Tapping the close image ends the activity through the base class's finishActivity.
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        // Adding the the content ad to the admob view
        adView.setNativeAd(nativeContentAd);

        // All asset views are assigned before setNativeAd attaches the ad, and the shared
        // container is registered with the base class's click handling last.
        registerClick(findViewById(R.id.gg_container));
    }

    /**
     * Methods to handle the UI rendering for AppInstall ad
     *
     * @param nativeAppInstallAd AdMob recieved {@link NativeAppInstallAd} instance
     */
    private void renderAppInstallLayout(NativeAppInstallAd nativeAppInstallAd) {
        // Setting the layout and the dimensional constraints
        setContentView(R.layout.gg_admob_appinstall);
        // Same full-screen window sizing as the content layout, applied after the layout is set.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Binding the view
        NativeAppInstallAdView adView = (NativeAppInstallAdView) findViewById(R.id.admob_appinstall);

        //Setting the assets
        if (nativeAppInstallAd.getHeadline() != null) {
            // App-install assets follow the same pattern: a view is filled only when its value is
            // non-null, then assigned to the matching slot on the install ad view.
            TextView headlineTV = (TextView) findViewById(R.id.appinstall_headline);
            headlineTV.setText(nativeAppInstallAd.getHeadline());
            adView.setHeadlineView(headlineTV);
        }

        if (nativeAppInstallAd.getIcon() != null) {
            ImageView iconImage = (ImageView) findViewById(R.id.appinstall_icon);
            BitmapFactory.Options options = new BitmapFactory.Options();

            // The icon bitmap comes from the cached file for the mediated asset's icon path; a
            // null decode leaves the layout image, but the view is still assigned as the icon.
            String pathForCDN = mGGAdView.getNativeMediatedAsset().getIcon();
            Bitmap bitmap = BitmapFactory.decodeFile(CampaignManager.getInstance()
                    .getAssetManager().getCachedPath(pathForCDN).toString(), options);
            if (bitmap != null) {
                iconImage.setImageBitmap(bitmap);
            }
            adView.setIconView(iconImage);
        }

        // As in the content layout, video content takes priority over the still image, and the
        // image branch needs a non-empty list whose first entry is non-null.
        if (nativeAppInstallAd.getVideoController().hasVideoContent()) {
            MediaView mainImage = (MediaView) findViewById(R.id.appInstallMedia);
            mainImage.setVisibility(View.VISIBLE);
            adView.setMediaView(mainImage);
        } else {
            if (nativeAppInstallAd.getImages() != null && nativeAppInstallAd.getImages().size() > 0 && nativeAppInstallAd.getImages().get(0) != null) {
                ImageView mainImage = (ImageView) findViewById(R.id.appinstall_image);
                mainImage.setVisibility(View.VISIBLE);
                BitmapFactory.Options options = new BitmapFactory.Options();

                String pathForCDN = CampaignManager.getInstance().getMediatedAdView().getNativeMediatedAsset().getImage();
                Bitmap bitmap = BitmapFactory.decodeFile(CampaignManager.getInstance().getAssetManager()
                        .getCachedPath(pathForCDN).toString(), options);
                if (bitmap != null) {
                    mainImage.setImageBitmap(bitmap);
                }
                adView.setImageView(mainImage);
            }
        }

        if (nativeAppInstallAd.getCallToAction() != null) {
            TextView ctaTV = (TextView) findViewById(R.id.appinstall_cta);
            ctaTV.setText(nativeAppInstallAd.getCallToAction());
            adView.setCallToActionView(ctaTV);
        }

        // A rating is shown only when its integer part is non-zero: 4.5 gives 4 and is shown out
        // of five stars, while 0.8 gives 0 and is skipped. The value is turned into a float
        // through its string form, so 4.5 becomes 4.5f.
        if (nativeAppInstallAd.getStarRating() != null && nativeAppInstallAd.getStarRating().intValue() != 0) {
            RatingBar starRatingView = (RatingBar) findViewById(R.id.appinstall_rating);
            starRatingView.setNumStars(5);
            starRatingView.setRating(Float.parseFloat(nativeAppInstallAd.getStarRating().toString()));
            adView.setStarRatingView(starRatingView);
        }

        // The price and description views are null-checked, so a layout without them skips the
        // asset rather than failing.
        if (nativeAppInstallAd.getPrice() != null) {
            TextView priceTV = (TextView) findViewById(R.id.appinstall_price);
            if (priceTV != null) {
                priceTV.setText(nativeAppInstallAd.getPrice());
                adView.setPriceView(priceTV);
            }
        }

        // Without a body, the headline is shown and assigned as the body view, so the description
        // area still carries text for the ad.
        if (nativeAppInstallAd.getBody() != null) {
            TextView bodyTV = (TextView) findViewById(R.id.appinstall_desc);
            if (bodyTV != null) {
                bodyTV.setText(nativeAppInstallAd.getBody());
                adView.setBodyView(bodyTV);
            }
        } else {
            if (nativeAppInstallAd.getHeadline() != null) {
                TextView headlineTV = (TextView) findViewById(R.id.appinstall_desc);
                if (headlineTV != null) {
                    headlineTV.setText(nativeAppInstallAd.getHeadline());
                    adView.setBodyView(headlineTV);
                }
            }
        }

        // The store name is shown and assigned only when AdMob supplied one.
        if (nativeAppInstallAd.getStore() != null) {
            TextView storeTV = (TextView) findViewById(R.id.appinstall_store);
            storeTV.setText(nativeAppInstallAd.getStore());
            adView.setStoreView(storeTV);
        }

        // Binding the close button
        CloseImageView closeImageView = (CloseImageView) findViewById(R.id.appinstall_close);
        // Close handling matches the content layout and only calls finishActivity.
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // Adding the app install ad to the admob view
        adView.setNativeAd(nativeAppInstallAd);

        // Registering the container for clicks
        registerClick(findViewById(R.id.gg_container));
    }

    /**
     * Method to send the click signal of the partner SDK whesn a click on the container is initiated.
     * This signal is sent from here as the click events of the mediated UI and the GG UI are set differently.
     * And hence the signals have to be sent from the respective UI's click.
     */
    @Override
    public void clickRegistered() {
        // Sends the click signal with three entries: the ad type, the partner and the unit id. Any
        // wrapped ad that is not an app-install ad is reported as a content ad.
        SignalData adTypeSignal;
        if (mGGAdView.getAdview() instanceof NativeAppInstallAd) {
            adTypeSignal = new SignalData(RequestConstants.Signals.AD_TYPE_KEY.toString(), SignalValue.create(GGAdView.AdType.ADMOB_APP_INSTALL_AD.toString()));
        } else {
            adTypeSignal = new SignalData(RequestConstants.Signals.AD_TYPE_KEY.toString(), SignalValue.create(GGAdView.AdType.ADMOB_CONTENT_AD.toString()));
        }
        // The partner value joins the partner name and the fill type with a colon, so name P and
        // fill type F give "P:F".
        SignalData partner = new SignalData(PARTNER, SignalValue.create(mGGAdView.getPartnerConfig().getPartnerName() + ":" + mGGAdView.getPartnerConfig().getFillType()));
        // mUnitId comes from the base class and is sent under the literal key unit_id.
        SignalData unitId = new SignalData("unit_id", SignalValue.create(mUnitId));
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.UII_CLICK, adTypeSignal, partner, unitId);
    }
}
