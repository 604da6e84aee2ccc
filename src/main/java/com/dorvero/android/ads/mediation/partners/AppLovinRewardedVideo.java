/*
 * Adapts an AppLovin incentivized interstitial to the VmaxCustomAd contract. loadAd stores the
 * context and listener, reads the optional reward object and amount from the server map,
 * initializes the SDK and preloads an ad, then reports onAdLoaded or onAdFailed(0). showAd needs a
 * prior loadAd, since it dereferences the interstitial that loadAd creates. It shows the ad on the
 * stored context as an Activity and turns AppLovin playback, display and click callbacks into
 * listener calls. onInvalidate dismisses the ad and clears the listener, so later callbacks skip
 * every listener call.
 */
package com.dorvero.android.ads.mediation.partners;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.reward.RewardVideo;
import com.dorvero.android.ads.reward.RewardVideoDelegate;

import java.util.Map;

public class AppLovinRewardedVideo extends VmaxCustomAd{

	private VmaxCustomAdListener adListener;
	private AppLovinIncentivizedInterstitial incentivizedInterstitial;
	private Context context;
	private   RewardVideo rewardVideo;
	private RewardVideoDelegate rewardVideoDelegate;
	/**
	 * Stays 0 unless the server map carries "rewardAmount", so by default a full watch credits 0.
	 */
	private long rewardAmount = 0;

	@Override
	public void loadAd(final Context context, VmaxCustomAdListener adListener, Map<String, Object> serverParameterMap,
			Map<String, Object> extra) {
		try{
			this.context = context;
			this.adListener = adListener;
			Log.i("vmax", "Applovin loadAd");
			if(serverParameterMap != null){
				// The reward object is optional; without it neither the wallet nor a delegate is
				// credited.
				if(serverParameterMap.containsKey("rewardVideoAd"))
					rewardVideo = (RewardVideo)serverParameterMap.get("rewardVideoAd");

				if(rewardVideo != null)
					rewardVideoDelegate = rewardVideo.getDelegate();
				if(serverParameterMap.containsKey("rewardAmount")){
					// The cast from Object unboxes a Long, so an Integer here throws
					// ClassCastException, which the catch below reports as onAdFailed(0).
					rewardAmount = (long)serverParameterMap.get("rewardAmount");
				}
			}

			AppLovinSdk.initializeSdk(context);
			incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(context);
			// The anonymous listeners read video.adListener when they fire, so clearing the field
			// in onInvalidate silences them.
			final AppLovinRewardedVideo video = this;
			incentivizedInterstitial.preload(new AppLovinAdLoadListener() {

				@Override
				public void adReceived(AppLovinAd ad) {
					Log.i("vmax", "Applovin adReceived");
					if(video.adListener != null)
						video.adListener.onAdLoaded();
				}

				@Override
				public void failedToReceiveAd(int errorCode) {
					Log.i("vmax", "Applovin failedToReceiveAd");
					// The AppLovin errorCode is dropped and the listener always receives 0.
					if(video.adListener != null)
						video.adListener.onAdFailed(0);
				}
			});

		}catch(Exception e){
			// Any setup exception, including a bad reward cast, is reported as a load failure.
			if(this.adListener != null)
				this.adListener.onAdFailed(0);
		}

	}

	@Override
	public void onInvalidate() {
		try{
			Log.i("vmax", "Applovin onInvalidate");
			if(incentivizedInterstitial != null)
				incentivizedInterstitial.dismiss();
			// Both fields are nulled even if dismiss throws first only when it succeeds; an
			// exception skips these assignments.
			adListener = null;
			incentivizedInterstitial = null;
		}catch(Exception e){

		}

	}

	public void onPause() {

	}

	public void onResume() {

	}

	@Override
	public void showAd() {
		Log.i("vmax", "Applovin showAd");
		// When no ad is ready the call does nothing and no listener method is invoked.
		if(incentivizedInterstitial.isAdReadyToDisplay()){
			final AppLovinRewardedVideo video = this;
			// The stored context must be an Activity, or this cast throws.
			incentivizedInterstitial.show((Activity)context, null, new AppLovinAdVideoPlaybackListener(){

				@Override
				public void videoPlaybackBegan(AppLovinAd ad) {
					Log.i("vmax", "Applovin videoPlaybackBegan");
				}

				@Override
				public void videoPlaybackEnded(AppLovinAd ad, double percentPlayed, boolean fullyWatched) {
					Log.i("vmax", "Applovin videoPlaybackEnded: "+fullyWatched);
					// Only a fully watched video credits the wallet and the delegate, both with the
					// same rewardAmount.
					if(fullyWatched){
						VmaxAdView.isVideoComplete = true;
						if(video.rewardVideo != null) {
							Log.d("vmax", "onVideoGratified award: "+rewardAmount);
							video.rewardVideo.getWalletElement().awardVirtualCurrency(rewardAmount);
						}
						if(video.rewardVideoDelegate != null){
							Log.d("vmax", "onVideoGratified delegate: ");
							video.rewardVideoDelegate.onRewardVideoCompleted(rewardAmount);
						}
					}
					// Sent for every playback end, watched fully or not; percentPlayed is
					// truncated, e.g. 99.7 becomes 99.
					if(video.adListener != null)
						video.adListener.onVideoView(fullyWatched, (int)percentPlayed, 0);
				}


			}, new AppLovinAdDisplayListener() {
				@Override
				public void adDisplayed(AppLovinAd ad) {
					Log.i("vmax", "Applovin adDisplayed");
					if(video.adListener != null)
						video.adListener.onAdShown();
				}

				@Override
				public void adHidden(AppLovinAd ad) {
					Log.i("vmax", "Applovin adHidden");
					if(video.adListener != null)
						video.adListener.onAdDismissed();
				}
			},
			new AppLovinAdClickListener() {
				@Override
				public void adClicked(AppLovinAd ad) {
					Log.i("vmax", "Applovin adClicked");
					if(video.adListener != null)
						video.adListener.onAdClicked();
				}
			});
		}

	}

	public void onDestroy() {
	}


}
