/*
 * Displays a Facebook native ad held by the campaign manager in a full-screen layout and reports
 * clicks on it. onCreate copies the ad wrapper from CampaignManager, and renderLayout draws it
 * only when the wrapped object is a Facebook NativeAd. Each asset view that gets content is
 * collected into a list, which is handed to Facebook for click tracking. The AdChoices control,
 * the close button and the container click registration are set up after that. The click signal
 * carries only the partner and the unit id.
 */
package com.greedygame.android.core.mediation.facebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.greedygame.android.R;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.uii.CloseImageView;
import com.greedygame.android.core.mediation.GGMediationActivity;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This class handles the UII for the Facebook campaigns
 */
public final class GGFacebookActivity extends GGMediationActivity {

    private final static String TAG = "GGFacebookActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The wrapper is copied before the base onCreate runs, so it is already set while the base
        // class is being created.
        if (CampaignManager.getInstance().getMediatedAdView() != null) {
            mGGAdView = CampaignManager.getInstance().getMediatedAdView();
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Method to render the UI
     */
    @Override
    public void renderLayout() {
        // No wrapper means no layout at all.
        if (mGGAdView == null) {
            return;
        }

        if (mGGAdView.getAdview() instanceof NativeAd) {
            renderLayout((NativeAd) mGGAdView.getAdview());
        }
    }

    /**
     * Method to handle the UI rendering
     *
     * @param nativeAd {@link NativeAd} instance recieved from Facebook
     */
    private void renderLayout(NativeAd nativeAd) {
        // Collects only views that received content; this list decides which views Facebook treats
        // as clickable.
        List<View> clickableViews = new ArrayList<>();
        setContentView(R.layout.gg_facebook_ad);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout nativeAdLayout = (RelativeLayout) findViewById(R.id.gg_engagement_frame);

        if (nativeAd.getAdTitle() != null) {
            TextView nativeAdTitle = (TextView) findViewById(R.id.native_ad_title);
            nativeAdTitle.setText(nativeAd.getAdTitle());
            clickableViews.add(nativeAdTitle);
        }

        // The icon is decoded from the cached copy of the icon URL that the mediator stored in the
        // mediated asset. It joins the clickable list only if decoding produced a bitmap.
        if (nativeAd.getAdIcon() != null) {
            ImageView iconImage = (ImageView) findViewById(R.id.native_ad_icon);
            BitmapFactory.Options options = new BitmapFactory.Options();

            String pathForCDN = CampaignManager.getInstance().getMediatedAdView().getNativeMediatedAsset().getIcon();
            Bitmap bitmap = BitmapFactory.decodeFile(CampaignManager.getInstance().getAssetManager()
                    .getCachedPath(pathForCDN).toString(), options);
            if (bitmap != null) {
                iconImage.setImageBitmap(bitmap);
                clickableViews.add(iconImage);
            }
        }

        // The media view is bound to the ad whenever the layout has one, without checking for a
        // cover image or video.
        MediaView nativeAdMedia = (MediaView) findViewById(R.id.native_ad_media);
        if (nativeAdMedia != null) {
            nativeAdMedia.setNativeAd(nativeAd);
            clickableViews.add(nativeAdMedia);
        }

        if (nativeAd.getAdBody() != null) {
            TextView nativeAdBody = (TextView) findViewById(R.id.native_ad_body);
            if (nativeAdBody != null) {
                nativeAdBody.setText(nativeAd.getAdBody());
                clickableViews.add(nativeAdBody);
            }
        } else {
            // With no body, the title is shown in the body view instead and is still counted as
            // clickable.
            TextView nativeAdBody = (TextView) findViewById(R.id.native_ad_body);
            if (nativeAdBody != null) {
                nativeAdBody.setText(nativeAd.getAdTitle());
                clickableViews.add(nativeAdBody);
            }
        }

        if (nativeAd.getAdCallToAction() != null) {
            TextView nativeAdCallToAction = (TextView) findViewById(R.id.native_ad_call_to_action);
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            clickableViews.add(nativeAdCallToAction);
        }

        // Register the collected views to listen for clicks.
        nativeAd.registerViewForInteraction(nativeAdLayout, clickableViews);

        // The AdChoices control is created after the clickable views are registered, so it is not
        // part of the clickable list.
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        // Binding the close button
        CloseImageView closeImageView = (CloseImageView) findViewById(R.id.content_closeBtn);
        // Closing only calls the base class's finishActivity.
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // The outer container is also registered with the base class's click handling, separately
        // from Facebook's own view registration.
        registerClick(findViewById(R.id.gg_container));
    }

    /**
     * Method to send the click signal of the partner SDK whesn a click on the container is initiated.
     * This signal is sent from here as the click events of the mediated UI and the GG UI are set differently.
     * And hence the signals have to be sent from the respective UI's click.
     */
    @Override
    public void clickRegistered() {
        // Unlike the AdMob activity, no ad type entry is sent; the partner value is the name and
        // fill type joined by a colon.
        SignalData partner = new SignalData(PARTNER, SignalValue.create(mGGAdView.getPartnerConfig().getPartnerName() + ":" + mGGAdView.getPartnerConfig().getFillType()));
        SignalData unitId = new SignalData("unit_id", SignalValue.create(mUnitId));
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.UII_CLICK, partner, unitId);
    }
}
