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
    private static long mSyncedTill = 0;

    SharedPrefHelper sharedPrefHelper = SharedPrefHelper.getSharedPrefHelper();

    private DeathStarResponseListener mDeathStarResponseListener = new DeathStarResponseListener() {
        // This is a simple implementation of the listener
        // Could be modified if more sophisticated response is needed
        @Override
        public void onSuccess(long syncedTill) {
            mSyncedTill = syncedTill;
            mAfter = mSyncedTill;
            startSyncing();
        }

        @Override
        public void onError() {
            delayedSync();
        }
    };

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
            DeathStarRequest dsR = new DeathStarRequest(events);
            dsR.setSynUrl(mSyncUrl);
            dsR.setResponseListener(mDeathStarResponseListener);
            dsR.submit();
        } else {
            mDungeonMaster.dequeueEvents(events);
            delayedSync();
        }

    }

    private void delayedSync() {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if(isActive) {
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

    public void setValues(JSONObject JSON_RESPONSE) {
        // Setting up sync values from the given configuration
        mLogger.i("[11.1.1] Initializing DeathStar ");
        isActive = true;
        mType = JSON_RESPONSE.optInt("ds_type", DeathStarConstants.Type.NOT_SYNCED.getValue());
        mInterval = JSON_RESPONSE.optLong("interval", 60000L);
        if(JSON_RESPONSE.has("sync_after")) {
            mAfter = JSON_RESPONSE.optLong("sync_after");
            mSyncedTill = mAfter;
        }
        mBefore = JSON_RESPONSE.optLong("sync_before", Long.MAX_VALUE);
        mSyncUrl = JSON_RESPONSE.optString("url", RequestConstants.API.DEATHSTAR.getURL());
        mBatchSize = JSON_RESPONSE.optInt("batchsize", 50);

        startSyncing();
    }
}
