/*
 * A single no-argument callback, so no reason or data comes with the request.
 */
package com.greedygame.android.engagement_window;

/**
 * Told when the engagement window's page asks to close.
 */
public interface OnEngagementCloseListener {
    void onCloseCalled();
}
