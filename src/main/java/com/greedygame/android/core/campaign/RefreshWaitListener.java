/*
 * Callback interface with a single no-argument method, onWait.
 */
package com.greedygame.android.core.campaign;

public interface RefreshWaitListener {
    void onWait();
}
