/*
 * Shows a MoPub native ad full screen, taken from the campaign manager's mediated ad view.
 * onCreate copies that view into the inherited mGGAdView before the base class runs. renderLayout
 * then inflates the layout, fills in the texts and the cached icon and image, hands the ad's root
 * view to MoPub and registers a click on the container. clickRegistered reports the tap as a
 * UII_CLICK signal carrying the partner and the unit id.
 */
package com.greedygame.android.core.mediation.mopub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.greedygame.android.R;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.model.NativeMediatedAsset;
import com.greedygame.android.core.campaign.uii.CloseImageView;
import com.greedygame.android.core.mediation.GGMediationActivity;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;
import com.mopub.nativeads.NativeAd;

/**
 * This class handles the UII for the MoPub campaigns
 */
public final class GGMoPubActivity extends GGMediationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mGGAdView is set before super.onCreate, so the field is ready for the base class.
        if (CampaignManager.getInstance().getMediatedAdView() != null) {
            // When the manager has no ad view, mGGAdView keeps its previous value, and
            // renderLayout returns without a layout if that is null.
            mGGAdView = CampaignManager.getInstance().getMediatedAdView();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void renderLayout() {
        if (mGGAdView == null) {
            return;
        }

        // Only a MoPub NativeAd is rendered; any other ad object leaves no layout set.
        if (mGGAdView.getAdview() instanceof NativeAd) {
            renderLayout((NativeAd) mGGAdView.getAdview());
        }
    }

    /**
     * Fills the layout from the mediated asset, whose texts and image URLs MoPubClientMediator took
     * from the ad; the images come from the SDK's cache.
     */
    private void renderLayout(NativeAd nativeAd) {
        setContentView(R.layout.gg_mopub_ad);
        // Set after setContentView, so the window fills the screen in both directions.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        NativeMediatedAsset mediatedAsset = mGGAdView.getNativeMediatedAsset();

        ((TextView) findViewById(R.id.mopub_ad_title)).setText(mediatedAsset.getTitle());
        ((TextView) findViewById(R.id.mopub_ad_text)).setText(mediatedAsset.getDesc());
        ((TextView) findViewById(R.id.mopub_ad_cta)).setText(mediatedAsset.getCTA());
        // A null URL, or an image that cannot be decoded, leaves the view as the layout defines
        // it.
        setCachedImage((ImageView) findViewById(R.id.mopub_ad_icon), mediatedAsset.getIcon());
        setCachedImage((ImageView) findViewById(R.id.mopub_ad_image), mediatedAsset.getImage());

        CloseImageView closeImageView = (CloseImageView) findViewById(R.id.mopub_closeBtn);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the base class's finishActivity.
                finishActivity();
            }
        });

        // MoPub takes the whole ad for its impression and clicks; the container around it reports
        // the first tap through clickRegistered.
        nativeAd.prepare(findViewById(R.id.mopub_ad));
        registerClick(findViewById(R.id.gg_container));
    }

    private void setCachedImage(ImageView imageView, String url) {
        if (url == null) {
            return;
        }
        // Reads the file the asset manager cached for this URL, such as those MoPubClientMediator
        // downloaded; decodeFile gives null when it is missing.
        Bitmap bitmap = BitmapFactory.decodeFile(CampaignManager.getInstance().getAssetManager()
                .getCachedPath(url).toString(), new BitmapFactory.Options());
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void clickRegistered() {
        // Partner name P and fill type F are sent as "P:F".
        SignalData partner = new SignalData(PARTNER, SignalValue.create(mGGAdView.getPartnerConfig().getPartnerName() + ":" + mGGAdView.getPartnerConfig().getFillType()));
        // The unit id is the inherited mUnitId.
        SignalData unitId = new SignalData("unit_id", SignalValue.create(mUnitId));
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.UII_CLICK, partner, unitId);
    }
}
