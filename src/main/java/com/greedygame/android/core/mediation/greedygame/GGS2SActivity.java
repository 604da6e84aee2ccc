/*
 * Shows a full-screen mediated ad built from the ad view held by CampaignManager, and submits its
 * tracker URLs at set points in the activity's life. onCreate copies that ad view into mGGAdView
 * and submits the opened trackers. renderLayout fills the logo, main image and text views from its
 * NativeMediatedAsset, reading image files from the asset manager's cache. registerClick makes
 * touches on the container submit the clicked trackers, redirect, and send a single click signal,
 * while onDestroy submits the closed trackers. renderLayout, the touch listener and
 * clickRegistered read mGGAdView without a null check, so it must be set before they run.
 */
package com.greedygame.android.core.mediation.greedygame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.greedygame.android.R;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.model.NativeMediatedAsset;
import com.greedygame.android.core.campaign.uii.CloseImageView;
import com.greedygame.android.core.helper.UrlHelper;
import com.greedygame.android.core.mediation.GGMediationActivity;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.requests.TrackerRequest;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

/**
 * <h>S2SActivity</h>
 * <p>
 * This activity gets the {@link com.greedygame.android.core.campaign.model.NativeMediatedAsset} object along with the
 * configured trackers from the {@link CampaignManager} and populates
 * the Full Screen ad based on the {@link com.greedygame.android.R.layout#gg_uii_stos} layout.
 * </p>
 */
public class GGS2SActivity extends GGMediationActivity {

    private static final String TAG = "GGS2SAc";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The ad view is copied into the field before the base onCreate runs; when CampaignManager
        // holds none, the field keeps its earlier value.
        if (CampaignManager.getInstance().getMediatedAdView() != null) {
            mGGAdView = CampaignManager.getInstance().getMediatedAdView();
        }

        super.onCreate(savedInstanceState);

        // Opened trackers are submitted each time onCreate runs. The check is on CampaignManager's
        // view, but the trackers come from the field copied above.
        if (CampaignManager.getInstance().getMediatedAdView() != null) {
            for (String trackerURL : (mGGAdView.getNativeMediatedAsset().getTrackerConfig().getOpenedTrackers())) {
                new TrackerRequest(trackerURL, false).submit();
            }
        }

    }


    /**
     * <p>
     * Populates the Full Screen ad based on the layout.
     * </p>
     */
    @Override
    public void renderLayout() {
        // Find and set the full screen layout.
        setContentView(R.layout.gg_uii_stos);

        // This asset is only null-checked member by member below; a null asset here would throw.
        NativeMediatedAsset mediatedAsset = mGGAdView.getNativeMediatedAsset();

        // Full screen Ad
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Setting a click listener makes this view clickable, so taps on it are consumed instead
        // of passing to views beneath it; the empty body means they do nothing.
        findViewById(R.id.click_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //ignore
            }
        });

        if (mediatedAsset.getIcon() != null) {
            // App Logo
            // Register to the image into "ggstos_logo"
            ImageView logoImg = (ImageView) findViewById(R.id.ggstos_logo);
            BitmapFactory.Options bitmapOpt = new BitmapFactory.Options();
            String logoPath = CampaignManager.getInstance().getMediatedAdView().getNativeMediatedAsset().getIcon();

            // The icon value is mapped to its cached file through the asset manager, where the
            // mediator's download stored it. If decoding fails and returns null, the ImageView
            // keeps its layout default.
            Bitmap logoBitmap = BitmapFactory.decodeFile(CampaignManager.getInstance().getAssetManager().getCachedPath(logoPath).toString(), bitmapOpt);
            if (logoBitmap != null)
                logoImg.setImageBitmap(logoBitmap);
        }

        if (mediatedAsset.getImage() != null) {
            ImageView mainImg = (ImageView) findViewById(R.id.ggstos_image);
            BitmapFactory.Options bitmapOpt = new BitmapFactory.Options();
            String mainPath = CampaignManager.getInstance().getMediatedAdView().getNativeMediatedAsset().getImage();

            // Decoded the same way as the logo; a null bitmap leaves the view unchanged.
            Bitmap mainBitmap = BitmapFactory.decodeFile(CampaignManager.getInstance().getAssetManager().getCachedPath(mainPath).toString(), bitmapOpt);
            if (mainBitmap != null)
                mainImg.setImageBitmap(mainBitmap);
        }

        if (mediatedAsset.getCTA() != null) {
            // CTA
            TextView cta = (TextView) findViewById(R.id.ggstos_cta);
            cta.setText(mediatedAsset.getCTA());
        }

        if (mediatedAsset.getDesc() != null) {
            TextView descTxt = (TextView) findViewById(R.id.ggstos_desc);
            // These text views are null-checked, so a layout without them is tolerated, unlike the
            // CTA view above.
            if (descTxt != null)
                descTxt.setText(mediatedAsset.getDesc());
        }

        if (mediatedAsset.getTitle() != null) {
            //Registering to ggstos_headline
            TextView headlineTxt = (TextView) findViewById(R.id.ggstos_headline);
            if (headlineTxt != null)
                headlineTxt.setText(mediatedAsset.getTitle());
        }

        if (mediatedAsset.getCTA() != null) {
            //Registering advertiser
            TextView advertiserTxt = (TextView) findViewById(R.id.ggstos_advertiser);
            if (advertiserTxt != null)
                advertiserTxt.setText(mediatedAsset.getCTA());
        }

        // Ad Close button
        CloseImageView closeBtn = (CloseImageView) findViewById(R.id.ggstos_closeBtn);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes through the base class's finishActivity rather than finish
                // directly.
                finishActivity();
            }
        });

        registerClick(findViewById(R.id.gg_container));
    }

    @Override
    protected void onDestroy() {
        // Closed trackers are submitted only when an ad view was ever assigned, after the base
        // teardown.
        super.onDestroy();


        if (mGGAdView != null) {
            for (String trackerURL : (mGGAdView.getNativeMediatedAsset().getTrackerConfig().getClosedTrackers())) {
                new TrackerRequest(trackerURL, false).submit();
            }
        }
    }


    @Override
    public void registerClick(View container) {
        // onTouch runs for each motion event. The atomic flag limits clickRegistered to one call
        // per activity instance, but the clicked trackers and the redirect run on every event
        // delivered. The layout's container is a CustomViewGroup, which delivers one event a tap.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Logger.d(TAG, "Received Touch");
                if (!isAlreadyClicked.getAndSet(true))
                    clickRegistered();
                // Clicked trackers and the redirect depend on the asset's tracker config and
                // redirection URL being present.
                Logger.d(TAG, "Float Ad GGAdClick external redirect.");
                for (String trackerURL : (mGGAdView.getNativeMediatedAsset().getTrackerConfig().getClickedTrackers())) {
                    new TrackerRequest(trackerURL, false).submit();
                }
                // The application context is passed rather than the activity.
                UrlHelper.redirect(getApplicationContext(), mGGAdView.getNativeMediatedAsset().getRedirectionUrl());
                // Returning false leaves the touch event unconsumed, so the container's own
                // handling still runs after this listener.
                return false;
            }
        });
    }


    @Override
    public void clickRegistered() {
        // The partner value joins name and fill type with a colon, e.g. name "p1" and fill type
        // "s2s" give "p1:s2s". It is sent with the unit id under the UII_CLICK signal.
        SignalData partnerData = new SignalData(PARTNER, SignalValue.create(mGGAdView.getPartnerConfig().getPartnerName() + ":" + mGGAdView.getPartnerConfig().getFillType()));
        SignalData unitIdData = new SignalData("unit_id", SignalValue.create(mUnitId));
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.UII_CLICK, partnerData, unitIdData);
    }


}
