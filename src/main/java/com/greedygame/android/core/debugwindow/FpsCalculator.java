/*
 * Measures frames per second on the main thread through Choreographer. Choreographer.getInstance
 * needs a looper thread, normally the main one; each doFrame posts itself again because frame
 * callbacks run only once.
 */
package com.greedygame.android.core.debugwindow;

import android.view.Choreographer;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the frames drawn on the main thread and tells its audiences the frames per second, once
 * a second.
 */
public class FpsCalculator implements Choreographer.FrameCallback {

    private static final long SECOND_NANOS = 1000000000L;

    private final List<Audience> mAudiences = new ArrayList<>();
    private boolean isRunning;
    private long mStartNanos;
    private int mFrames;

    public void addListener(Audience audience) {
        mAudiences.add(audience);
    }

    public void start() {
        isRunning = true;
        // 0 means no window has begun; the first frame after start only stamps the window's start.
        mStartNanos = 0;
        Choreographer.getInstance().postFrameCallback(this);
    }

    public void stop() {
        isRunning = false;
        Choreographer.getInstance().removeFrameCallback(this);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // Keeps a callback that runs after stop from posting itself again.
        if (!isRunning) {
            return;
        }
        if (mStartNanos == 0) {
            mStartNanos = frameTimeNanos;
        } else {
            mFrames++;
            long elapsed = frameTimeNanos - mStartNanos;
            if (elapsed >= SECOND_NANOS) {
                // Scaled to the real elapsed time: 58 frames over 1.02 s gives about 56.9.
                double fps = mFrames * (double) SECOND_NANOS / elapsed;
                for (Audience audience : mAudiences) {
                    audience.heartbeat(fps);
                }
                // The new window starts at this frame, which was already counted in the old one.
                mStartNanos = frameTimeNanos;
                mFrames = 0;
            }
        }
        Choreographer.getInstance().postFrameCallback(this);
    }
}
