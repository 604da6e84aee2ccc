package com.greedygame.android.core.debugwindow;

/**
 * The intermediate interface to for {@link FpsCalculator} only for {@link DebugWindow}
 */
public interface Audience {

    /**
     * To receive the Frames Per Second
     *
     * @param fps
     */
    void heartbeat(double fps);
}
