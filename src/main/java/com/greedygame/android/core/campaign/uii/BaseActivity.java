/*
 * Base of the ad screens, reporting their opening and closing as signals that carry the unit id.
 * Subclasses add fields by overriding the populate methods, which sendSignal calls to build each
 * signal's data.
 */
package com.greedygame.android.core.campaign.uii;

import android.app.Activity;
import android.os.Bundle;

import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's ad screens: reads the unit id from the "id" extra, sends uii_open when first
 * shown and uii_close when closed through {@link #finishActivity()}.
 */
public class BaseActivity extends Activity {

    public String mUnitId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnitId = getIntent().getStringExtra("id");
        // A screen rebuilt from a saved state, as after rotation, does not send a second open.
        if (!isRestarted(savedInstanceState)) {
            sendSignal(RequestConstants.Signals.UII_OPEN, true);
        }
    }

    /**
     * @return true when the screen is built again from a saved state rather than opened
     */
    public boolean isRestarted(Bundle savedInstanceState) {
        return savedInstanceState != null;
    }

    /**
     * Closing with plain finish() or the back key sends no uii_close; only this method does.
     */
    public void finishActivity() {
        sendSignal(RequestConstants.Signals.UII_CLOSE, false);
        finish();
    }

    /**
     * Overrides should call through to keep unit_id, which is added only here.
     */
    public void populateOpenSignalData(List<SignalData> dataList) {
        dataList.add(new SignalData("unit_id", SignalValue.create(mUnitId)));
    }

    public void populateCloseSignalData(List<SignalData> dataList) {
        dataList.add(new SignalData("unit_id", SignalValue.create(mUnitId)));
    }

    private void sendSignal(RequestConstants.Signals signal, boolean open) {
        List<SignalData> dataList = new ArrayList<>();
        if (open) {
            populateOpenSignalData(dataList);
        } else {
            populateCloseSignalData(dataList);
        }
        SignalsManager.getInstance().onSignal(signal, dataList.toArray(new SignalData[dataList.size()]));
    }
}
