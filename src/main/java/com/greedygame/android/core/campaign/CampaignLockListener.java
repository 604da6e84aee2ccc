package com.greedygame.android.core.campaign;

/**
 * Interface provides callback methods invoked when the lock state changes.
 */
public interface CampaignLockListener {

    /**
     * Method called on the listener when locked.
     */
    void onLock();

    /**
     * Method called on the listener when unlocked.
     */
    void onUnLock();
}
