/*
 * Hosts an engagement page and bridges it to the campaign manager. The constructor turns on
 * JavaScript, adds the PageHooks object under JS_NAME and sets a client that hands external links
 * to UrlHelper and sends UII_LOADED with the unit id when a page finishes. Page calls come in on a
 * background thread and are posted, in order, to the main thread before the campaign manager sees
 * them.
 */
package com.greedygame.android.core.campaign.uii.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.helper.UrlHelper;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

/**
 * The engagement window of a unit: a web page loaded ahead, shown by {@link GGWebActivity}. The
 * page reaches the campaign through the script object {@link #JS_NAME}: impressionViaHtml() fires
 * the impression, onLock() keeps the active campaign while the page needs it, onUnLock() frees it.
 * Links that leave the web (store, intent or other schemes) are handed to the system.
 */
public class UiiWebView extends WebView {

    /**
     * The name the page's script uses for the hooks object, as window.GGUii.
     */
    public static final String JS_NAME = "GGUii";

    private final CampaignManager mCampaignManager;
    /**
     * Page calls are posted here so the campaign manager is called only from the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read when a page finishes, so setUnitID changes the id sent with later UII_LOADED signals.
     */
    private String mUnitId;

    private UiiWebView(Builder builder) {
        super(builder.mContext);
        mUnitId = builder.mUnitId;
        mCampaignManager = builder.mCampaignManager;
        // Needed for the page's script to run and reach the hooks.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageHooks(), JS_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!UrlHelper.isExternal(url)) {
                    // false lets the web view load the link itself; true means it has been handed
                    // to UrlHelper.redirect instead.
                    return false;
                }
                UrlHelper.redirect(getContext(), url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                SignalsManager.getInstance().onSignal(RequestConstants.Signals.UII_LOADED,
                        new SignalData("unit_id", SignalValue.create(mUnitId)));
            }
        });
    }

    public void loadEngagementUrl(String url) {
        loadUrl(url);
    }

    public void setUnitID(String unitId) {
        mUnitId = unitId;
    }

    /**
     * The page's calls arrive on the script thread; they are handed to the main thread, where the
     * campaign changes.
     */
    public class PageHooks {

        /**
         * The annotation is what makes the method callable from the page's script on current
         * Android versions.
         */
        @JavascriptInterface
        public void impressionViaHtml() {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCampaignManager.impressionViaHtml();
                }
            });
        }

        @JavascriptInterface
        public void onLock() {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCampaignManager.onLock();
                }
            });
        }

        @JavascriptInterface
        public void onUnLock() {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCampaignManager.onUnLock();
                }
            });
        }
    }

    public static class Builder {
        private final Context mContext;
        private CampaignManager mCampaignManager;
        private String mUnitId;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Must be set before the page calls a hook, as each posted call goes to this manager.
         */
        public Builder campaignManager(CampaignManager campaignManager) {
            mCampaignManager = campaignManager;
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
