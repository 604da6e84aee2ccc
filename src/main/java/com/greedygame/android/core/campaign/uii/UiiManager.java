/*
 * Keeps per-campaign engagement state and opens the matching screen when a unit is tapped. init
 * registers the singleton as a CampaignStateListener. Each onAvailable then rebuilds its state:
 * frame configurations are stored by unit id, and internal web frames are preloaded into
 * UiiWebView instances keyed by their URL without fragment. onUnavailable discards both maps.
 * launchUII checks the SDK level, the asset and the campaign state, collects click signals and
 * hands off to one launcher chosen by the active partner and fill type. The launchers start an
 * activity or redirect outside, reporting UNIT_CLICK or UII_CLICK through SignalsManager.
 */
package com.greedygame.android.core.campaign.uii;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AndroidRuntimeException;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.greedygame.android.agent.GreedyConfiguration;
import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.Asset;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.campaign.uii.web.GGWebActivity;
import com.greedygame.android.core.campaign.uii.web.UiiWebView;
import com.greedygame.android.core.campaign.units.FrameConfiguration;
import com.greedygame.android.core.campaign.units.UnitData;
import com.greedygame.android.core.helper.UrlHelper;
import com.greedygame.android.core.mediation.admob.GGAdMobActivity;
import com.greedygame.android.core.mediation.facebook.GGFacebookActivity;
import com.greedygame.android.core.mediation.greedygame.GGS2SActivity;
import com.greedygame.android.core.mediation.mopub.GGMoPubActivity;
import com.greedygame.android.core.network.MacroHelper;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A controller class which gets initialized on initialization of library and provides necessary properties
 * to facilitate launching of Engagement UII.
 */
public class UiiManager implements CampaignStateListener {
    private static final String TAG = "UiiMngr";
    /**
     * Set in init. Every other method here uses this field, so init has to run before the first
     * campaign callback or launch.
     */
    private CampaignManager mCampaignManager;
    private Context mContext;
    /**
     * Unit id to frame configuration for the active campaign. launchGGUII reads it, so a unit
     * whose asset has no frame configuration is never added and cannot open through that path.
     */
    private HashMap<String, FrameConfiguration> mFrameConfigurationMap = new HashMap<>();
    /**
     * Keyed by frame URL with its fragment removed, not by unit id. Two units whose URLs differ
     * only after the "#" share one entry and one preloaded view.
     */
    private HashMap<String, UiiWebView> mWindowUnitMap = new HashMap<>();
    private SharedPrefHelper mSharedPrefHelper;

    private UiiManager() {
    }

    /**
     * The holder class is only initialized on first access, so the instance is created lazily, and
     * the JVM's class initialization makes that creation thread-safe.
     */
    public static UiiManager getInstance() {
        return SingleTonHelper.INSTANCE;
    }

    /**
     * The stored context builds web views and starts activities. Registering as a listener is what
     * makes onAvailable and onUnavailable fire for this manager.
     */
    public void init(Context context,
                     CampaignManager campaignManager, SharedPrefHelper sharedPrefHelper) {
        this.mContext = context;
        this.mCampaignManager = campaignManager;
        campaignManager.addStateChangeListener(this);
        this.mSharedPrefHelper = sharedPrefHelper;
    }

    /**
     * Nothing is prepared when a campaign is found; work starts only once its assets are
     * available.
     */
    @Override
    public void onFound() {

    }

    /**
     * Rebuilds the state from the active campaign's assets. Units without a frame configuration
     * are skipped entirely. Each unit's preload is wrapped in its own try block, so a failure in
     * one unit is passed to the crash reporter, when one is set, and the remaining units still
     * load.
     */
    @Override
    public void onAvailable(String campaignId) {
        // Cleared first so views and configurations from a previous campaign can never be returned
        // for the new one.
        clearPreviousCampaign();
        List<Asset> assetsList = mCampaignManager.getActiveCampaign().getAssetsList();
        SignalValue uiiLoadTime = SignalValue.create(System.currentTimeMillis());
        SignalsManager.getInstance().addProperty(SignalsManager.Property.UII_LOAD_TIMESTAMP, uiiLoadTime);
        for (Asset asset : assetsList) {

            UnitData unitData = asset.getUnitData();
            if (unitData.getFrameConfiguration() != null) {
                mFrameConfigurationMap.put(unitData.getId(), unitData.getFrameConfiguration());
            } else {
                continue;
            }
            try {
                loadWebFrames(unitData.getId(), unitData.getFrameConfiguration());
            } catch (Exception | Error e) {
                if (GreedyConfiguration.getCrashReporter() != null) {
                    GreedyConfiguration.getCrashReporter().crash(e, false, TAG, CampaignManager.getInstance().getCampaignUnderDownload().getId());
                }
            }
        }
    }

    /**
     * Each cached view is stopped before the map is emptied, so pages from the old campaign stop
     * loading in the background.
     */
    private void clearPreviousCampaign() {
        mFrameConfigurationMap.clear();
        for (Map.Entry<String, UiiWebView> stringUiiWebViewEntry : mWindowUnitMap.entrySet()) {
            UiiWebView value = stringUiiWebViewEntry.getValue();
            value.stopLoading();
        }

        mWindowUnitMap.clear();
    }

    @Override
    public void onUnavailable() {
        clearPreviousCampaign();
    }

    /**
     * Errors leave the current maps as they are.
     */
    @Override
    public void onError(String reason) {

    }


    /**
     * Gets frame configuration.
     *
     * @param unitId the unit id
     * @return the frame configuration
     */
    private FrameConfiguration getFrameConfiguration(final String unitId) {

        return mFrameConfigurationMap.get(unitId);
    }

    /**
     * Only web frames whose URL is not external are preloaded. External URLs are opened outside
     * the app at click time and need no view.
     */
    private void loadWebFrames(String unitId, FrameConfiguration frameConfiguration) {

        if (frameConfiguration.getType() == FrameConfiguration.FrameType.WEB
                && !UrlHelper.isExternal(frameConfiguration.getUrl())) {
            UiiWebView uiiWebView;

            String url = frameConfiguration.getUrl();
            String uri = null;
            try {
                // The key is derived exactly as in getEngagementWebView, so a lookup there finds
                // the view stored here.
                uri = UrlHelper.getUrlWithoutFragment(url);
            } catch (URISyntaxException e) {
                Logger.d(TAG, "[ERROR] Url exception " + e.getMessage());
            }
            // A page already preloaded for another unit is reused. The unit id baked into that
            // view is updated later by getEngagementWebView.
            if (mWindowUnitMap.containsKey(uri)) {
                return;
            }
            Logger.d(TAG, "New WebFrame created xfor url " + uri);
            try {

                uiiWebView = new UiiWebView.Builder(mContext).campaignManager(mCampaignManager)
                        .sharedPref(mSharedPrefHelper).unitId(unitId).build();
                // Macros are applied only to the URL that is loaded; the map key uses the raw URL,
                // so lookups do not depend on macro values.
                uiiWebView.loadEngagementUrl(MacroHelper.applyMacros(url));
                uiiWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Stored only after the view is built and loading has started. If either step
                // throws, there is no entry, and launchUII later refuses to show this web frame.
                mWindowUnitMap.put(uri, uiiWebView);
            } catch (AndroidRuntimeException | NoClassDefFoundError e) {
                Logger.d(TAG, "[ERROR] Webview crashed with PackageNotFoundException", e);
            } catch (Exception e) {
                Logger.d(TAG, "[ERROR] Webview crashed with unknown exception", e);
            }
        }
    }

    /**
     * Check whether a package exists on the device or not.
     *
     * @param pkgName the pkg name
     * @return true if exists else false
     */
    private boolean isPackageExists(final String pkgName) {
        // getPackageInfo throws NameNotFoundException when the package is not installed; that case
        // returns false.
        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            Logger.d(TAG, "Package available: " + pkgName);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d(TAG, "[ERROR] Package not available: " + pkgName);
        }

        return false;
    }

    /**
     * Returns an instance of a {@link UiiWebView} if already cached in the memory else returns a null.
     *
     * @param unitId              The unit id for which the webview is requested
     * @param frameConfiguration  The frame configuration from which the web url will be taken
     * @return the webview instance if cached else null
     */

    public UiiWebView getEngagementWebView(final String unitId, final FrameConfiguration frameConfiguration) {
        String uri = null;
        String url = frameConfiguration.getUrl();
        try {
            uri = UrlHelper.getUrlWithoutFragment(url);
        } catch (URISyntaxException e) {
            Logger.d(TAG, "[ERROR] Uri exception " + e.getMessage());
        }
        if (mWindowUnitMap.containsKey(uri)) {
            Logger.d(TAG, "Returning Already created WebFrame for url " + uri);
            UiiWebView uiiWebView = mWindowUnitMap.get(uri);
            uiiWebView.setUnitID(unitId);
            return uiiWebView;
        }
        return null;
    }

    /**
     * Logs the request and delegates to launchUII.
     */
    public void show(String unitId) {
        Logger.d(TAG, "ShowUII Called for " + unitId);
        launchUII(unitId);
    }

    public void launchUII(final String unitId) {
        // JELLY_BEAN_MR1 is API level 17. On older devices nothing opens and no signal is sent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Logger.e(TAG, "FloatUnitLayout cannot be initialized in an unsupported SDK version");
            return;
        }
        // A unit with no asset, or any campaign state other than AVAILABLE, stops the launch
        // before any signal is built.
        if (mCampaignManager.getAsset(unitId) == null) {
            Logger.d(TAG, "[ERROR] Asset not available for unit: " + unitId);
            return;
        } else if (mCampaignManager.getActiveState() != CampaignManager.CampaignState.AVAILABLE) {
            Logger.d(TAG, "[ERROR] Campaign not available.");
            return;
        }


        FrameConfiguration frameConfiguration = mCampaignManager.getAsset(unitId).getUnitData().getFrameConfiguration();
        // A missing frame configuration is only logged here. The partner branches below do not
        // need one; the library's own branch checks again and stops.
        if (frameConfiguration == null) {
            Logger.d(TAG, "[ERROR] FrameConfiguration is null");
        } else {
            UiiWebView engagementWebView = UiiManager.getInstance().getEngagementWebView(unitId,
                    frameConfiguration);
            // A web frame cannot be shown without its preloaded view; an external one is
            // redirected instead.
            if (frameConfiguration.getType()
                    == FrameConfiguration.FrameType.WEB && engagementWebView == null
                    && !UrlHelper.isExternal(frameConfiguration.getUrl())) {
                Logger.d(TAG, "[ERROR] Engagement Uii not ready to show " +
                        "for web UII");
                return;
            }
        }
        // The list starts with the unit id and is passed to the chosen launcher, which appends its
        // own entries before sending it.
        List<SignalData> uiiSignalsList = new ArrayList<>();
        SignalValue unitID = SignalValue.create(unitId);
        SignalData unitIdSD = new SignalData("unit_id", unitID);
        uiiSignalsList.add(unitIdSD);
        long unitShownTime = CampaignManager.getInstance().getUnitShownTime(unitId);
        long uiClickTime = System.currentTimeMillis();
        // A shown time of 0 means none was recorded, so the duration is left out. Example: shown
        // at 1000 ms and tapped at 4500 ms gives 3500.
        if (unitShownTime != 0L) {
            SignalValue timeAfterUnitShown = SignalValue.create(uiClickTime - unitShownTime);
            SignalData timeSinceUnitShown = new SignalData("time_since_unit_shown", timeAfterUnitShown);
            uiiSignalsList.add(timeSinceUnitShown);
        }
        // One screen a partner: MoPub, Facebook, AdMob, S2S, or else the library's own fill.
        if ((CampaignManager.getInstance().getActivePartner()
                == RequestConstants.MediationPartner.MOPUB) && (CampaignManager.getInstance().getActiveAdFillType()
                == RequestConstants.AdFillType.SDK)) {
            launchMoPubUII(unitId, uiiSignalsList);
        } else if ((CampaignManager.getInstance().getActivePartner()
                == RequestConstants.MediationPartner.FACEBOOK)
                && (CampaignManager.getInstance().getActiveAdFillType() ==
                RequestConstants.AdFillType.SDK)) {
            launchFacebookUII(unitId, uiiSignalsList);
        } else if ((CampaignManager.getInstance().getActivePartner()
                == RequestConstants.MediationPartner.ADMOB)
                && (CampaignManager.getInstance().getActiveAdFillType()
                == RequestConstants.AdFillType.SDK)) {

            // The partner branch launches only when the mediated ad view and its inner ad view
            // exist; otherwise nothing opens and no click signal is sent.
            if ((CampaignManager.getInstance().getMediatedAdView() != null
                            && CampaignManager.getInstance().getMediatedAdView().getAdview() != null)

                    ) {
                launchAdmobUII(unitId, uiiSignalsList);
            }
        } else if (CampaignManager.getInstance().getActiveAdFillType() == RequestConstants.AdFillType.S2S) {


            // This branch is chosen by fill type alone, whatever the partner. The SDK-fill partner
            // checks above are tested first, so their order decides which path wins.
            if ((CampaignManager.getInstance().getMediatedAdView() != null) &&

                    (CampaignManager.getInstance().getMediatedAdView().getNativeMediatedAsset() != null)
                    ) {
                launchS2SUII(unitId, uiiSignalsList);
                return;
            }

        } else {
            // Fetched again from the asset, because the earlier null check only logs and does not
            // stop partner paths.
            FrameConfiguration ggFrameConfiguration = mCampaignManager.getAsset(unitId).getUnitData().getFrameConfiguration();
            if (ggFrameConfiguration == null) {
                Logger.d(TAG, "[ERROR] Engagement Uii not ready to show "
                        + "for web UII");
                return;
            }
            UiiWebView engagementWebViewGG = getEngagementWebView(unitId, ggFrameConfiguration);
            if ((ggFrameConfiguration.getType()
                    == FrameConfiguration.FrameType.WEB) && engagementWebViewGG == null
                    && !UrlHelper.isExternal(ggFrameConfiguration.getUrl())) {
                Logger.d(TAG, "[ERROR] Engagement Uii not ready to show "
                        + "for web UII");
                return;
            }
            // The readiness check here repeats the one above; launchGGUII then reads the
            // configuration from the preloaded map instead of the asset.
            launchGGUII(unitId, uiiSignalsList);
        }


    }


    /**
     * Starts the partner activity with the unit id as the "id" extra, then sends UNIT_CLICK
     * carrying the ad type taken from the mediated ad view and the partner details.
     */
    private void launchAdmobUII(final String unitId, final List<SignalData> uiiSignalsList) {
        Intent admobIntent = new Intent(mContext, GGAdMobActivity.class);
        admobIntent.putExtra("id", unitId);
        // Needed because mContext may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        admobIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(admobIntent);
        SignalData adType = new SignalData(RequestConstants.Signals.AD_TYPE_KEY.toString(),
                SignalValue.create(CampaignManager.getInstance().getMediatedAdView().
                        getAdType().toString()));
        SignalData uiid = new SignalData("unit_id", SignalValue.create(unitId));
        uiiSignalsList.add(adType);
        uiiSignalsList.add(uiid);
        uiiSignalsList.add(
                new SignalData("partner", SignalValue.create(CampaignManager.getInstance().getActivePartnerDetails()))
        );
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.UNIT_CLICK, uiiSignalsList.
                toArray(new SignalData[uiiSignalsList.size()]));
    }

    /**
     * The activity is started before the signal, so reporting happens even though the launch
     * result is not observed.
     */
    private void launchMoPubUII(final String unitId, final List<SignalData> uiiSignalsList) {
        Intent mopubIntent = new Intent(mContext, GGMoPubActivity.class);
        mopubIntent.putExtra("id", unitId);
        mopubIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(mopubIntent);


        uiiSignalsList.add(new SignalData("partner", SignalValue.create(CampaignManager.getInstance().getActivePartnerDetails())));
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.UNIT_CLICK, uiiSignalsList.
                toArray(new SignalData[uiiSignalsList.size()]));
    }

    /**
     * Same sequence as the other partner launchers, without the ad type entry.
     */
    private void launchFacebookUII(final String unitId, final List<SignalData> uiiSignalsList) {
        Intent facebookIntent = new Intent(mContext, GGFacebookActivity.class);
        facebookIntent.putExtra("id", unitId);
        facebookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(facebookIntent);

        SignalData partner = new SignalData("partner", SignalValue.create(CampaignManager.getInstance().getActivePartnerDetails()));
        uiiSignalsList.add(partner);
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.UNIT_CLICK, uiiSignalsList.
                toArray(new SignalData[uiiSignalsList.size()]));
    }

    /**
     * UNIT_CLICK is always sent first. An external redirection URL then also sends UII_CLICK,
     * whose array repeats everything already in the list, and opens the URL outside; any other URL
     * opens the local S2S activity instead.
     */
    private void launchS2SUII(final String unitId, final List<SignalData> uiiSignalsList) {
        SignalData adType = new SignalData(RequestConstants.Signals.AD_TYPE_KEY.toString(),
                SignalValue.create(CampaignManager.getInstance().getMediatedAdView().
                        getAdType().toString()));
        SignalData uiid = new SignalData("unit_id", SignalValue.create(unitId));
        uiiSignalsList.add(adType);
        uiiSignalsList.add(uiid);
        uiiSignalsList.add(
                new SignalData("partner", SignalValue.create(CampaignManager.getInstance().getActivePartnerDetails()))
        );
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.UNIT_CLICK, uiiSignalsList.
                toArray(new SignalData[uiiSignalsList.size()]));
        final String redirectionUrl = CampaignManager.getInstance().
                getMediatedAdView().getNativeMediatedAsset().getRedirectionUrl();
        if (UrlHelper.isExternal(redirectionUrl)) {
            uiiSignalsList.add(new SignalData("partner", SignalValue.create(CampaignManager.getInstance().getActivePartnerDetails())));
            SignalsManager.getInstance().onSignal(RequestConstants.Signals.UII_CLICK, uiiSignalsList.
                    toArray(new SignalData[uiiSignalsList.size()]));
            Logger.d(TAG, "Float Ad GGAdClick external redirect.");
            UrlHelper.redirect(mContext, redirectionUrl);
            return;
        } else {
            Intent launchLocalBrowser = new Intent(mContext, GGS2SActivity.class);
            launchLocalBrowser.putExtra("id", unitId);
            launchLocalBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(launchLocalBrowser);
        }

    }

    private void launchGGUII(final String unitId, final List<SignalData> uiiSignalsList) {
        // Read from the map filled in onAvailable, so a unit missing from the current campaign's
        // configurations returns here without any signal.
        FrameConfiguration frameConfiguration = getFrameConfiguration(unitId);
        if (frameConfiguration == null) {
            Logger.d(TAG, "Valid FrameConfiguration not available for unit id: " + unitId);
            return;
        }
        Logger.d(TAG, "Frame type to be launched: " + frameConfiguration.getType().toString());
        // External web frames are never shown in-app; the click is reported as UII_CLICK and the
        // URL is opened outside.
        if ((frameConfiguration.getType() == FrameConfiguration.FrameType.WEB)
                && (UrlHelper.isExternal(frameConfiguration.getUrl()))) {
            uiiSignalsList.add(new SignalData("partner", SignalValue.create(CampaignManager.getInstance().getActivePartnerDetails())));
            SignalsManager.getInstance().onSignal(RequestConstants.Signals.UII_CLICK, uiiSignalsList.
                    toArray(new SignalData[uiiSignalsList.size()]));
            Logger.d(TAG, "Float Ad GGAdClick external redirect.");
            UrlHelper.redirect(mContext, frameConfiguration.getUrl());
            return;
        }

        if (frameConfiguration.getType() == FrameConfiguration.FrameType.WEB) {
            Intent intent = new Intent(mContext, GGWebActivity.class);
            // The configuration is sent as a serializable extra under "frames", the key
            // GGBaseActivity reads in onCreate.
            intent.putExtra("frames", frameConfiguration);
            intent.putExtra("id", unitId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);


            uiiSignalsList.add(new SignalData("unit_id", SignalValue.create(unitId)));
            uiiSignalsList.add(new SignalData("partner", SignalValue.create(CampaignManager.getInstance().getActivePartnerDetails())));
            SignalsManager.getInstance().onSignal(RequestConstants.Signals.UNIT_CLICK, uiiSignalsList.
                    toArray(new SignalData[uiiSignalsList.size()]));
        } else if (frameConfiguration.getType()
                == FrameConfiguration.FrameType.VIDEO) {
            Logger.d(TAG, "[ERROR] Deprecated Video Frame support.\n Engagemnt window will not open");
        }
    }

    /**
     * Holder for the lazily created singleton used by getInstance.
     */
    private static final class SingleTonHelper {
        private static final UiiManager INSTANCE = new UiiManager();
    }
}
