/*
 * Success carries the synced-till value; failure carries no detail.
 */
package com.greedygame.android.sql;

/**
 * Told how a batch of events sent to the sync endpoint fared.
 */
public interface DeathStarResponseListener {
    void onSuccess(long syncedTill);

    void onError();
}
