/*
 * Callbacks for a campaign being found, becoming available with its id, becoming unavailable, or
 * failing with a message.
 */
package com.greedygame.android.core.campaign;

/**
 * Receives the state changes of a campaign on the main thread.
 */
public interface CampaignStateListener {
    void onFound();

    void onAvailable(String campaignId);

    void onUnavailable();

    void onError(String error);
}
