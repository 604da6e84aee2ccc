/*
 * Shows an interstitial ad as HTML in a full-screen WebView, using the campaign and config that
 * the launching Intent carries as Serializable extras. The page ends the ad by calling
 * closeInterstitial or gratifyInterstitial on the object bound as Android, and the user can end it
 * with Back unless the back-button rule blocks it. Every normal exit goes through
 * onInterstitialClosed, while a setup failure only releases the play lock and finishes.
 */
package com.app.pokktsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.app.pokktsdk.delegates.TellalinCustomNetworkAdDelegate;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.util.Logger;

/**
 * The Class InterstitialActivity.
 */
public class InterstitialActivity extends Activity {
	
	/** The back button disabled. */
	private boolean backButtonDisabled;
	
	/** The ad campaign. */
	private AdCampaign adCampaign;

	/** The ad config. */
	private AdConfig adConfig;

	/**
	 * On interstitial closed.
	 *
	 * @param skipped the skipped
	 */
	private void onInterstitialClosed(boolean skipped) {
		// Back press passes skipped true and both page callbacks pass false; the campaign is
		// cleared and the close reported before the play lock is released and the activity
		// finished.
		TellalinState.clearAdCampaign(adConfig);
		TellalinCustomNetworkAdDelegate.onAdClosed(this, skipped,
				adCampaign.getNetwork(), adConfig);
		TellalinState.releaseTellalinPlayLock();
		finish();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		if (!backButtonDisabled) {
			super.onBackPressed();
			onInterstitialClosed(true);
		}else{
			Logger.d("Back button is disabled ... no action taken !!");
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressLint({ "AddJavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Must run before setContentView below, because Android rejects window features
			// requested after content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			adCampaign = (AdCampaign) getIntent().getSerializableExtra(
					"adCampaign");
			WebView webview = new WebView(this);
			webview.setBackgroundColor(Color.BLACK);
			webview.getSettings().setJavaScriptEnabled(true);
			// Page script reaches the inner class as window.Android, and only its
			// @JavascriptInterface methods are callable.
			webview.addJavascriptInterface(new InterstitialInterface(this),
					"Android");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				webview.getSettings().setAllowFileAccessFromFileURLs(false);
			}
			// Alerts and console output are only logged: confirm() lets the page's alert call
			// return at once, and returning true stops WebView from showing its own dialog.
			webview.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url,
						String message, final JsResult result) {
					Logger.d("FROM JS Console :: " + message);
					result.confirm();
					return true;
				}

				@Override
				public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
					Logger.d("FROM JS Console :: " + consoleMessage.message());
					return true;
				}
			});
			Logger.d("Creative:" + adCampaign.getInterstitialCreative());
			webview.loadDataWithBaseURL("http://media.example",
					adCampaign.getInterstitialCreative(), "text/html", "UTF-8",
					"");
			setContentView(webview);

			adConfig = (AdConfig) getIntent().getSerializableExtra("adConfig");

			// -1: always disabled, 1: always enabled, 0: use the ad config setting
			switch (adCampaign.getBackButtonDisableFlag()) {
			case -1:
				backButtonDisabled = true;
				break;
			case 1:
				backButtonDisabled = false;
				break;
			case 0:
				// With flag 0 and isBackButtonDisabled() true, Back is ignored; any flag outside
				// -1, 0 and 1 keeps the default false, and with flag 0 a missing adConfig extra
				// throws here.
				backButtonDisabled = adConfig.isBackButtonDisabled();
				break;
			}

			TellalinCustomNetworkAdDelegate.onAdDisplayed(this,
					adCampaign.getNetwork(), adConfig);
		} catch (Exception e) {
			// A setup failure, such as a missing campaign extra, ends here without onAdClosed
			// being sent or the stored campaign being cleared.
			TellalinState.releaseTellalinPlayLock();
			finish();
		}
	}

	/**
	 * The Class InterstitialInterface.
	 */
	class InterstitialInterface {

		/** The context. */
		Context context;

		/**
		 * Instantiates a new interstitial interface.
		 *
		 * @param c the c
		 */
		InterstitialInterface(Context c) {
			context = c;

		}

		/**
		 * Close interstitial.
		 */
		@JavascriptInterface
		public void closeInterstitial() {
			// Page calls arrive on a WebView background thread, not the UI thread.
			Logger.i(" InterstitialActivity Closed");
			onInterstitialClosed(false);
		}

		/**
		 * Gratify interstitial.
		 */
		@JavascriptInterface
		public void gratifyInterstitial() {
			Logger.i(" InterstitialActivity gratify");
			// The reward callback fires only for rewarded configs; either way the ad then closes
			// as not skipped.
			if (adConfig.isRewarded()) {
				Logger.i("Interstitial is incentivised!");
				Logger.i("finally, Interstitial vc is " + adCampaign.getVc()
						+ "! notify user...");
				TellalinCustomNetworkAdDelegate.onRewardedAdGratified(
						InterstitialActivity.this, adCampaign.getVc(),
						adCampaign.getNetwork(), adConfig);
			} else {
				Logger.i("Interstitial is not incentivised!");
			}
			onInterstitialClosed(false);
		}
	}
}
