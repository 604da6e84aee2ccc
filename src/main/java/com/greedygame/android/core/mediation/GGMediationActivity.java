/*
 * Base screen for mediated ads, where subclasses supply renderLayout and clickRegistered. The
 * layout is rendered on a create that isRestarted does not report as a restart. It is rendered
 * again on configuration changes while mGGAdView is set; otherwise the activity finishes.
 * registerClick attaches a touch listener that calls clickRegistered once per activity instance,
 * guarded by an atomic flag. The open and close signal lists each gain a partner entry for the
 * active campaign partner.
 */
package com.greedygame.android.core.mediation;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.uii.BaseActivity;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class GGMediationActivity extends BaseActivity {

    /**
     * getAndSet(true) returns the previous value, so only the first touch from any listener
     * attached by registerClick calls clickRegistered. Later touches are ignored for the life of
     * this instance.
     */
    protected AtomicBoolean isAlreadyClicked = new AtomicBoolean();

    public static final String PARTNER = "partner";

    public static final String AD = "ad";

    public GGAdView mGGAdView;

    private static final String TAG = GGMediationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isRestarted(savedInstanceState)) {
            renderLayout();
        }
    }

    /**
     * Handle a configuration change if a layout is already present by reloading the same layout,
     * otherwise quit the activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mGGAdView != null) {
            renderLayout();
        } else {
            finishActivity();
        }
    }

    /**
     * Render the current layout
     */
    public abstract void renderLayout();

    @Override
    public void populateOpenSignalData(List<SignalData> dataList) {
        super.populateOpenSignalData(dataList);

        // The superclass adds its entries first, and this partner entry is appended after them.
        // The close list below does the same.
        SignalData partnerData = new SignalData(PARTNER, SignalValue.create(CampaignManager.getInstance().getActivePartnerDetails()));
        dataList.add(partnerData);
    }

    @Override
    public void populateCloseSignalData(List<SignalData> dataList) {
        super.populateCloseSignalData(dataList);

        SignalData partnerData = new SignalData(PARTNER, SignalValue.create(CampaignManager.getInstance().getActivePartnerDetails()));
        dataList.add(partnerData);
    }

    public void registerClick(View view) {

        Logger.d(TAG, "Registered Touch");

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Logger.d(TAG, "Received Touch");

                if (!isAlreadyClicked.getAndSet(true)) {
                    clickRegistered();
                }

                // Returning false leaves the touch unconsumed, so the view's normal handling of
                // the event continues.
                return false;
            }
        });
    }

    public abstract void clickRegistered();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
