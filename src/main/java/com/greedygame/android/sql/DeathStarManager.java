/*
 * Uploads stored events to a sync endpoint in fixed-size batches. setValues activates it from a
 * JSON config and starts the first pass. Each pass fetches up to mBatchSize events of type mType
 * between mAfter and mBefore. A full batch is submitted, and when it succeeds mAfter moves to the
 * returned syncedTill and the next pass starts at once. A short batch or a failed request waits
 * mInterval on a Timer before trying again.
 */
package com.greedygame.android.sql;

import com.greedygame.android.constants.DeathStarConstants;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.helper.SharedPrefHelper;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.network.requests.DeathStarRequest;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DeathStarManager {
    /**
     * These defaults apply only until setValues replaces them from the config.
     */
    private int mType = DeathStarConstants.Type.ALL.getValue();
    private long mInterval = 60000L;
    private long mAfter = 0;
    private long mBefore = Long.MAX_VALUE;
    private String mSyncUrl = RequestConstants.API.DEATHSTAR.getURL();
    private int mBatchSize = 50;
    private boolean isActive = false;
    private DungeonMaster mDungeonMaster;
    private Logger mLogger;
    private static DeathStarManager mDeathStarManager = null;
    /**
     * Static, so the last synced position is shared by every use of the class.
     */
    private static long mSyncedTill = 0;

    SharedPrefHelper sharedPrefHelper = SharedPrefHelper.getSharedPrefHelper();

    private DeathStarResponseListener mDeathStarResponseListener = new DeathStarResponseListener() {
        // This is a simple implementation of the listener
        // Could be modified if more sophisticated response is needed
        @Override
        public void onSuccess(long syncedTill) {
            mSyncedTill = syncedTill;
            // Moving the lower bound makes the next fetch start after the synced events; for
            // example, syncedTill 1200 makes the next query begin at 1200.
            mAfter = mSyncedTill;
            startSyncing();
        }

        @Override
        public void onError() {
            delayedSync();
        }
    };

    /**
     * Every event already queued is dropped when the singleton is first created.
     */
    private DeathStarManager() {
        mLogger = Logger.getLogger();
        mDungeonMaster = DungeonMaster.getInstance();
        // Clearing out all the existing events
        mDungeonMaster.dequeueAll();
    }

    private void startSyncing() {

        final ArrayList events = mDungeonMaster.getEventsList(mType, mAfter, mBefore, mBatchSize);

        // Sync only if the batch size number of items are there
        if(events != null && events.size() >= mBatchSize) {
            mLogger.i("[11.2.1] DeathStar : Syncing DungeonMaster with " + events.size() + " entries");
            DeathStarRequest request = new DeathStarRequest(events);
            request.setSyncUrl(mSyncUrl);
            request.setResponseListener(mDeathStarResponseListener);
            request.submit();
        } else {
            mDungeonMaster.dequeueEvents(events);
            delayedSync();
        }

    }

    private void delayedSync() {
        // Each wait creates a new Timer and schedules a single run after mInterval milliseconds.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // isActive is set only by setValues, so retries do nothing until a config has been
                // applied.
                if(isActive) {
                    // The fetch marker is reset before each retry, so the next query can return
                    // the events that were left unsent.
                    mDungeonMaster.resetLastFetched();
                    startSyncing();
                }
            }
        };
        timer.schedule(task, mInterval);
    }

    public static synchronized DeathStarManager getInstance() {
        if(mDeathStarManager == null) {
            mDeathStarManager = new DeathStarManager();
        }
        return mDeathStarManager;
    }

    public void setValues(JSONObject config) {
        // Setting up sync values from the given configuration
        mLogger.i("[11.1.1] Initializing DeathStar ");
        isActive = true;
        // A missing ds_type falls back to NOT_SYNCED, not the ALL default set on the field, and a
        // missing sync_after leaves mAfter and mSyncedTill unchanged.
        mType = config.optInt("ds_type", DeathStarConstants.Type.NOT_SYNCED.getValue());
        mInterval = config.optLong("interval", 60000L);
        if(config.has("sync_after")) {
            mAfter = config.optLong("sync_after");
            mSyncedTill = mAfter;
        }
        mBefore = config.optLong("sync_before", Long.MAX_VALUE);
        mSyncUrl = config.optString("url", RequestConstants.API.DEATHSTAR.getURL());
        mBatchSize = config.optInt("batchsize", 50);

        // The first pass runs right away instead of waiting for the interval.
        startSyncing();
    }
}
