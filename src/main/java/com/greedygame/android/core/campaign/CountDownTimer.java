/*
 * Runs a count down that can be paused and resumed. Each tick reads the time left from a fixed
 * stop time on the elapsed-time clock, so late handler runs do not move the end; pause stores the
 * time left and drops the pending tick, and resume sets a new stop time from it. The public calls
 * and the tick are synchronized on the timer, and onTick and onFinish run on the handler's looper.
 */
package com.greedygame.android.core.campaign;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A count down on the creating thread's looper that can be paused and resumed: ticks every
 * interval, then finishes.
 */
public abstract class CountDownTimer {

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private final Handler mHandler;
    private long mStopTimeInFuture;
    private long mPausedTimeLeft;
    private boolean isPaused;

    /**
     * Waits are min(time left, interval) so the last one ends at the stop time: 5000 ms with a
     * 2000 ms interval ticks at about 5000, 3000 and 1000 ms left, then finishes after 1000 ms
     * more.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            synchronized (CountDownTimer.this) {
                long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    onTick(millisLeft);
                    mHandler.postDelayed(this, Math.min(millisLeft, mCountdownInterval));
                }
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
        Looper looper = Looper.myLooper();
        // Falls back to the main looper when the creating thread has none.
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized CountDownTimer start() {
        isPaused = false;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        // Removing the pending tick first keeps a restart from running two tick chains.
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
        return this;
    }

    public synchronized void cancel() {
        mHandler.removeCallbacks(mTick);
    }

    /**
     * @return the time left when paused, in ms
     */
    public synchronized long pause() {
        if (!isPaused) {
            isPaused = true;
            // Clamped at 0, so a timer paused past its end finishes right after resume; a second
            // pause returns the same value.
            mPausedTimeLeft = Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
            cancel();
        }
        return mPausedTimeLeft;
    }

    /**
     * @return the time left, in ms
     */
    public synchronized long resume() {
        if (isPaused) {
            isPaused = false;
            mStopTimeInFuture = SystemClock.elapsedRealtime() + mPausedTimeLeft;
            mHandler.post(mTick);
        }
        // When not paused this is the time left since the last start, 0 or less once the end has
        // passed.
        return mStopTimeInFuture - SystemClock.elapsedRealtime();
    }
}
