package com.greedygame.android.core.campaign;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.debugwindow.DebugWindow;

/**
 * Manager class which would help the SDK to handle the counting down for a corresponding time interval
 */
public class LifecycleCountDownManager {

    private static final String TAG = "RefMngr";
    /**
     * 60,000 ms. Shorter refresh intervals are rejected.
     */
    private static final long MINIMUM_TIME_INTERVAL = 1000l * 60l;
    private volatile boolean isPaused = false;
    private CountDownTimer mTimer;
    private CountDownListener mCountDownListener;
    /**
     * The looper thread that every countdown runs on, started with the first one.
     */
    private HandlerThread mHandlerThread;

    /**
     * Singleton; use getInstance().
     */
    private LifecycleCountDownManager() {
    }

    public static synchronized LifecycleCountDownManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * Used by the system to set the refresh interval and start the countdown
     *
     * @param refreshTime - the time interval in milliseconds to count down
     * @param countDownListener - CountDownListener to get the callback on completing the count
     */
    public void setRefreshInterval(long refreshTime, CountDownListener countDownListener) {
        // The listener is replaced even when the interval is rejected below.
        mCountDownListener = countDownListener;

        Logger.d(TAG, "CountDown started with " + refreshTime + "ms");

        // Any running countdown is cancelled before the interval check, so a rejected call still
        // stops the previous timer.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (refreshTime < MINIMUM_TIME_INTERVAL) {
            Logger.d(TAG, "[ERROR] Ignored the refresh call," +
                    " since the refresh time " + "is lower than the minimum refresh time");
            DebugWindow.log("Not a good time to call refresh. Try after some time");
            return;
        }
        startTimer(refreshTime);
    }

    /**
     * The timer is created inside a posted runnable, so mTimer stays null until that runs. A pause
     * or resume arriving earlier only records isPaused.
     */
    private void startTimer(final long refreshTime) {
        Logger.d(TAG, "start timer called");
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("SampleThread");
            mHandlerThread.start();
        }
        Looper looper = mHandlerThread.getLooper();
        Handler handler = new Handler(looper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Ticks every third of the interval, e.g. 60,000 ms ticks every 20,000 ms.
                mTimer = new CountDownTimer(refreshTime, refreshTime / 3) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Logger.d(TAG, "onTick " + millisUntilFinished);
                    }

                    @Override
                    public void onFinish() {
                        // The listener is notified before the timer is cleared.
                        mCountDownListener.onFinished();
                        mTimer.cancel();
                        mTimer = null;
                    }
                };
                mTimer.start();
                // Checked after start so that a pause arriving before this runnable ran still
                // takes effect.
                if (isPaused) {
                    // The activity is currently paused, so hold the countdown until it gets resumed.
                    Logger.d(TAG, "Activity currently paused so pausing the timer");
                    mTimer.pause();
                }
            }
        });
    }

    /**
     * Method which help the system to resume the paused counter
     */
    public synchronized void resumeTimer() {
        isPaused = false;
        if (mTimer != null) {
            Logger.d(TAG, "Timed refresh resumed");
            Logger.d(TAG, "Remaining time: " + mTimer.resume());
            mCountDownListener.onResumed();
        }

    }

    /**
     * Method which helps the system to temporary suspend the timer
     */
    public synchronized void pauseTimer() {
        isPaused = true;
        if (mTimer != null) {
            Logger.d(TAG, "Timed refresh paused");
            Logger.d(TAG, "Remaining time: " + mTimer.pause());
            mCountDownListener.onPaused();
        }
    }

    /**
     * Holder class: INSTANCE is created on first getInstance() call.
     */
    private static class SingletonHelper {
        private static final LifecycleCountDownManager INSTANCE = new LifecycleCountDownManager();
    }
}
