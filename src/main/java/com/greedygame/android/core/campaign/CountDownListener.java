/*
 * Callbacks for a count down that finishes, pauses and resumes.
 */
package com.greedygame.android.core.campaign;

public interface CountDownListener {
    void onFinished();

    void onResumed();

    void onPaused();
}
