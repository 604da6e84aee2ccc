package com.greedygame.android.core.campaign.uii.web;

import android.os.Bundle;

import com.greedygame.android.commons.ViewHelper;
import com.greedygame.android.core.campaign.uii.GGBaseActivity;
import com.greedygame.android.core.campaign.uii.UiiManager;

/**
 * Shows a unit's engagement window, the web page that {@link UiiManager} loaded ahead.
 */
public class GGWebActivity extends GGBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing() || mFrameConfiguration == null) {
            finish();
            return;
        }
        UiiWebView webView = UiiManager.getInstance().getEngagementWebView(mUnitId, mFrameConfiguration);
        if (webView == null) {
            finishActivity();
            return;
        }
        ViewHelper.removeFromParent(webView);
        mContainer.addView(webView);
    }
}
