/*
 * Receives the two ways an impression comes about: the game taking a unit's path, or the page
 * firing it.
 */
package com.greedygame.android.core.campaign;

/**
 * Told by {@link CampaignManager} when the game takes a unit's path, or when the HTML fires the impression.
 */
public interface CampaignImpressionListener {
    void pathSupplied(String unitId);

    void sendRequestFromHtml();
}
