/*
 * Session beacon. After each completed timer run, it builds a JSON summary of its settings, run
 * count and session end time. It then submits one BeaconRequest per configured URL with that
 * summary, the params array and the header flag. On expiry it records the time and enqueues itself
 * with DungeonMaster, supplying its event name, time and extras through the DungeonInterface
 * methods.
 */
package com.greedygame.android.beacons;

import android.text.TextUtils;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.helper.CampaignManager;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.network.requests.BeaconRequest;
import com.greedygame.android.sql.DungeonMaster;
import com.greedygame.android.utilities.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SessionBeacon extends BaseBeacon {
    private Logger mLogger;
    /**
     * Set only in onExpiry, and 0 until then.
     */
    private long mExpiryEventTime;

    public SessionBeacon(JSONObject jsonObject) {
        super(jsonObject);
        mLogger = Logger.getLogger();
    }

    @Override
    public String getEventName() {
        return RequestConstants.EventType.BEACON_EXPIRED_EVENT.toString();
    }

    @Override
    public int getOffline() {
        return 0;
    }

    @Override
    public long getEventTime() {
        return mExpiryEventTime;
    }

    @Override
    public String getExtras() {
        JSONObject jsonObject = new JSONObject();
        String themeID = CampaignManager.getInstance().getActiveTheme();
        // theme_id is added only when the active theme is non-empty; otherwise the extras are
        // "{}".
        if (!StringUtils.isNullOrEmpty(themeID)) {
            try {
                jsonObject.put("theme_id", themeID);
            } catch (JSONException e) {
                mLogger.e("[2.2.3] JSONEx while adding theme_id to extras", e);
            }
        }
        return jsonObject.toString();
    }

    @Override
    public void onComplete() {
        JSONObject jsonObject = new JSONObject();
        try {
            // onFinish increments the count only after onComplete, so this reports the runs
            // finished before the current one; the first completion reports "0".
            jsonObject.put("repeat_count", getRunCount());
            jsonObject.put("start_time", getStartTime());
            jsonObject.put("tick", getTickTime());
            jsonObject.put("check_tick", getCheckInterval());
            // The URL list in its toString form, for example "[a, b]".
            jsonObject.put("url", getAllUrl());
            jsonObject.put("bid", Integer.toString(getBeaconID()));
            jsonObject.put("btype", this.getClass().getSimpleName());
            jsonObject.put("session_end", System.currentTimeMillis());
            jsonObject.put("activity", GreedyGameAgent.getInstance().getActivityName());

            if (!TextUtils.isEmpty(getEcho()))
                jsonObject.put("echo", getEcho());

            jsonObject.put("verbosity", getVerbosity());
            jsonObject.put("use_header", getUseHeader());
            jsonObject.put("theme_id", CampaignManager.getInstance().getActiveTheme());

            // Every request gets the same jsonObject and params array and differs only in URL.
            for (int i = 0; i < getUrlCount(); ++i) {
                BeaconRequest request = new BeaconRequest();
                request.updateExtras(jsonObject);
                request.setUseHeader(getUseHeader());
                request.updateSpecificParams(getParamsArray());
                request.updateURL(getUrl(i));
                request.submit();
                mLogger.i("[2.2.0] SessionBeacon time period complete: runCount " + getRunCount() + " and ID : " + getBeaconID());
            }
        } catch (JSONException e) {
            mLogger.e("[2.2.0] Error in SessionBeacon JSON Creation ", e);
        }
    }

    @Override
    public void onExpiry() {
        mExpiryEventTime = System.currentTimeMillis();
        mLogger.i("[2.2.2] Adding deathstar event DB BEACON Expired");
        // Passes the beacon itself, so the queue reads getEventName, getEventTime and getExtras
        // from it.
        DungeonMaster.getInstance().enqueue(SessionBeacon.this);
    }

    @Override
    public void onPause(long timeLeft, int runCount) {
        mLogger.d("[2.2.1] Beacon " + getBeaconID() + " has run " + runCount + " times " + "and shall last for " + timeLeft);
    }
}
