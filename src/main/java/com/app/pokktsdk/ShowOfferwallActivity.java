/*
 * Loads the server's offerwall page for this app and user in a full-screen WebView. When the user
 * leaves with back, a transaction check runs and its outcome goes to the manifest-named offerwall
 * delegate. The delegate hears of earned coins before the closing, and hears of the closing even
 * when no transaction is found.
 */
package com.app.pokktsdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.pokktsdk.delegates.DelegateFactory;
import com.app.pokktsdk.delegates.OfferwallCampaignDelegate;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.Store;
import com.app.pokktsdk.tasks.CheckTransactionOperationTask;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;

/**
 * The offerwall: the server's offers for the user in a WebView. On leaving, the coins earned meanwhile
 * (a processed transaction) go to the offerwall delegate, then the offerwall's closing.
 */
public class ShowOfferwallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent has to carry the config under "tellalinConfig"; the same extra is
        // read again when leaving.
        TellalinConfig tellalinConfig = (TellalinConfig) getIntent().getSerializableExtra("tellalinConfig");
        // The analytics event is sent only when the intent sets "firstTimeLaunch"; a missing flag
        // counts as false.
        if (getIntent().getBooleanExtra("firstTimeLaunch", false))
            PokktUtils.sendAnalyticsEvent(this, "Offerwall visit", null);
        Store store = PokktStorage.getStore(this);
        // Plain concatenation, so the server URL needs a trailing slash: a base "x/" gives
        // "x/offerwall?appId=…&accessKey=…&asset=…", with each value URL-encoded by the builder.
        String url = Uri.parse(tellalinConfig.getServerUrl() + "offerwall").buildUpon()
                .appendQueryParameter("appId", tellalinConfig.getApplicationId())
                .appendQueryParameter("accessKey", store.getAccessKey())
                .appendQueryParameter("asset", store.getPreAssetValue()).build().toString();
        WebView webview = new WebView(this);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);
        setContentView(webview);
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity first; the check below runs with the application context because
        // this activity is going away.
        super.onBackPressed();
        final Context context = getApplicationContext();
        final TellalinConfig tellalinConfig = (TellalinConfig) getIntent().getSerializableExtra("tellalinConfig");
        new CheckTransactionOperationTask(context, tellalinConfig, new TaskCallback() {
            @Override
            public void success(Context cxt, TellalinConfig config, String[] result) {
                OfferwallCampaignDelegate delegate = DelegateFactory.getOfferwallDelegate(context);
                if (delegate != null) {
                    // result[0] is the coin count as text and result[1] the transaction id, as
                    // CheckTransactionOperationTask builds them. Coins are reported before the
                    // close.
                    delegate.earnedCoins(Integer.parseInt(result[0]), result[1]);
                    delegate.onOfferwallClosed(context);
                }
            }

            @Override
            public void failure(Context cxt, TellalinConfig config, String[] result) {
                OfferwallCampaignDelegate delegate = DelegateFactory.getOfferwallDelegate(context);
                // A failure, such as no pending transaction, still reports the close. With no
                // delegate configured, nothing is reported either way.
                if (delegate != null) delegate.onOfferwallClosed(context);
            }
        }).execute();
    }
}
