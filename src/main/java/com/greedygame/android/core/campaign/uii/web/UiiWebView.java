package com.greedygame.android.core.campaign.uii.web;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.core.campaign.CampaignManager;

/**
 * The engagement window of a unit: a web page loaded ahead, shown by {@link GGWebActivity}.
 */
public class UiiWebView extends WebView {

    private String mUnitId;

    private UiiWebView(Builder builder) {
        super(builder.mContext);
        mUnitId = builder.mUnitId;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
    }

    public void loadEngagementUrl(String url) {
        loadUrl(url);
    }

    public void setUnitID(String unitId) {
        mUnitId = unitId;
    }

    public static class Builder {
        private final Context mContext;
        private String mUnitId;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder campaignManager(CampaignManager campaignManager) {
            return this;
        }

        public Builder sharedPref(SharedPrefHelper sharedPrefHelper) {
            return this;
        }

        public Builder unitId(String unitId) {
            mUnitId = unitId;
            return this;
        }

        public UiiWebView build() {
            return new UiiWebView(this);
        }
    }
}
