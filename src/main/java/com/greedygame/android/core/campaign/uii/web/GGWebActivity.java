/*
 * Sizes the frame's container from the unit's style and puts the engagement web view, already
 * loaded by UiiManager, inside it. The container, close button and frame configuration come from
 * GGBaseActivity's onCreate, which has to run first.
 */
package com.greedygame.android.core.campaign.uii.web;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.ViewHelper;
import com.greedygame.android.core.campaign.uii.GGBaseActivity;
import com.greedygame.android.core.campaign.uii.UiiManager;
import com.greedygame.android.core.campaign.units.Style;

/**
 * Shows a unit's engagement window, the web page that {@link UiiManager} loaded ahead, in the frame
 * of {@link GGBaseActivity}. The frame's style sizes the page (width and height in percent of the
 * screen, margins in dp) and shows or hides the close button.
 */
public class GGWebActivity extends GGBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a frame configuration there is nothing to size, so the screen ends with plain
        // finish and sends no close signal.
        if (isFinishing() || mFrameConfiguration == null) {
            finish();
            return;
        }
        UiiWebView webView = UiiManager.getInstance().getEngagementWebView(mUnitId, mFrameConfiguration);
        if (webView == null) {
            // finishActivity so the open signal already sent is matched by a close.
            finishActivity();
            return;
        }
        Style style = mFrameConfiguration.getStyle();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
        // 100 or more fills the screen; below that the percent is taken of the screen's pixels in
        // integer math, so 80 of a 1080-pixel width gives 864.
        params.width = style.getWidth() >= 100 ? ViewGroup.LayoutParams.MATCH_PARENT : metrics.widthPixels * style.getWidth() / 100;
        params.height = style.getHeight() >= 100 ? ViewGroup.LayoutParams.MATCH_PARENT : metrics.heightPixels * style.getHeight() / 100;
        // Margins are in dp, each rounded to whole pixels.
        params.setMargins(Math.round(DisplayHelper.dpToPx(this, style.getMarginLeft())), Math.round(DisplayHelper.dpToPx(this, style.getMarginTop())),
                Math.round(DisplayHelper.dpToPx(this, style.getMarginRight())), Math.round(DisplayHelper.dpToPx(this, style.getMarginBottom())));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mContainer.setLayoutParams(params);
        mClose.setVisibility(style.isCrossButton() ? View.VISIBLE : View.GONE);
        // A view can have one parent only and the preloaded view may still sit in another layout,
        // in which case addView would throw.
        ViewHelper.removeFromParent(webView);
        mContainer.addView(webView);
    }
}
