/*
 * Sends a batch of stored events as one low-priority POST and, on success, marks their IDs as
 * synced and dequeued in the local database. The constructor snapshots the non-null events and
 * their IDs, and modifyPOSTParams serialises them under "deathstar". onSuccess and onError then
 * notify an optional listener that is set through setResponseListener.
 */
package com.greedygame.android.network.requests;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.helper.CampaignManager;
import com.greedygame.android.core.network.RequestParams;
import com.greedygame.android.sql.DeathStarResponseListener;
import com.greedygame.android.sql.DungeonMaster;
import com.greedygame.android.sql.EventObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeathStarRequest extends NetworkRequest {

    private String mUrl;
    private List<EventObject> mEventObjects = new ArrayList<>();
    private List<Integer> mEventIDs = new ArrayList<>();
    /**
     * Creation time of the last non-null event passed in; it stays 0 when there were none.
     */
    private long lastSynced;

    private DeathStarResponseListener mDeathStarResponseListener;

    /**
     * Creates a batch sync request for the given events.
     * @param jobs : Passes the list of jobs to be DeathStarned
     */
    public DeathStarRequest(List<EventObject> jobs) {

        //For updating in db
        for (EventObject e : jobs) {
            // Null entries are skipped, so for jobs [e1, null, e2] the IDs become [id1, id2] and
            // the batch size is 2.
            if (e != null) {
                mEventObjects.add(e);
                mEventIDs.add(e.getId());
            }
        }
        mUrl = RequestConstants.API.DEATHSTAR.getURL();

        if (mEventObjects.size() > 0) {
            lastSynced = mEventObjects.get(mEventObjects.size() - 1).getCreated();
        }

    }

    @Override
    public String getEventName() {
        return RequestConstants.EventType.DEATHSTAR.toString();
    }

    @Override
    public int getOffline() {
        return CampaignManager.getInstance().getOfflineThemeActive() ? 1 : 0;
    }

    @Override
    public int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    public Request.Priority getRequestPriority() {
        return Request.Priority.LOW;
    }

    @Override
    public String getURL() {
        return mUrl;
    }

    @Override
    public void modifyPOSTParams(RequestParams params) {
        try {
            final JSONArray array = new JSONArray();
            JSONObject jsonObject;

            for (EventObject e : mEventObjects) {
                jsonObject = e.getJSONObject();
                // The count is written into the object each event returns, so every element
                // carries the same batch size.
                jsonObject.put("batchsize", mEventIDs.size());
                array.put(jsonObject);
            }

            // This is set only after the loop; if any put fails, the catch prints the stack trace
            // and no "deathstar" parameter is added.
            params.set("deathstar", array.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(VolleyError error) {
        // No database update happens on failure; only the listener is told.
        if (mDeathStarResponseListener != null) {
            mDeathStarResponseListener.onError();
        }
    }

    @Override
    public void onSuccess(String response) {
        // The database is stamped with the current time, while the listener receives lastSynced,
        // the last event's creation time.
        DungeonMaster.getInstance().updateSyncedAndDequeue(mEventIDs, System.currentTimeMillis());

        if (mDeathStarResponseListener != null) {
            mDeathStarResponseListener.onSuccess(lastSynced);
        }
    }

    @Override
    public boolean shouldAddToDB() {
        return false;
    }

    public void setResponseListener(DeathStarResponseListener mDeathStarResponseListener) {
        this.mDeathStarResponseListener = mDeathStarResponseListener;
    }

    /**
     * Over ride the batchSync url
     *
     * @param url Sets the batch sync URL to the given url
     */
    public void setSyncUrl(String url) {
        mUrl = url;
    }
}
