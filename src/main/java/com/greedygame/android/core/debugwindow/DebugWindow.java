/*
 * Shows an on-screen debug panel with log lines and a live frame rate, but only when the log tag
 * for this game is loggable at debug level and a companion debug package is installed. The
 * constructor does its setup on the main thread and registers activity lifecycle callbacks that
 * move the single static panel into each resumed activity and detach it on pause. FpsCalculator
 * reports rates through heartbeat, which hands them to a main-thread handler that updates the
 * panel. The static log method writes timestamped lines into the panel.
 */
package com.greedygame.android.core.debugwindow;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.greedygame.android.commons.ViewHelper;
import com.greedygame.android.commons.utilities.Logger;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * DebugWindow is a debug window interface of GreedyGame SDK
 */
public class DebugWindow implements Audience {

    /**
     * The game id is appended to this prefix, so for a game id "abc" the tag checked is "GG_abc".
     */
    private static final String CHECK_DEBUG = "GG_";
    public final static String DEBUG_PACKAGE = "com.greedygame.androididfinder";
    private static final String TAG = "DebugWindow";
    private WeakReference<Context> mContextWeakReference;

    /**
     * Static, so the static log method can reach it and every DebugWindow instance attaches this
     * same view.
     */
    private static DebugWindowView mDebugWindowView;
    /**
     * Made with the window, so a window made after the shared view already exists has one too.
     */
    private FpsCalculator mFpsCalculator = new FpsCalculator();
    private AtomicBoolean isDebugEnabled = new AtomicBoolean();
    /**
     * Lifecycle callbacks to handle the debug window
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Detaching first is needed because a view can have only one parent; adding it while
            // it is still in the previous activity's layout throws IllegalStateException.
            if(isDebugWindowEnabled() && mDebugWindowView != null) {
                ViewHelper.removeFromParent(mDebugWindowView);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                activity.addContentView(mDebugWindowView, layoutParams);
                mDebugWindowView.bringToFront();
                mFpsCalculator.addListener(DebugWindow.this);
                mFpsCalculator.start();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Only an attached panel is detached, and the frame counter stops with it, so no rates
            // are pushed while no activity shows the panel.
            if(isDebugWindowEnabled() && mDebugWindowView != null && mDebugWindowView.getParent() != null) {
                ((ViewGroup) mDebugWindowView.getParent()).removeView(mDebugWindowView);
                mFpsCalculator.stop();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };
    /**
     * Handler on the main UI thread. By default Handler takes the current thread as looper.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // msg.what holds the frame rate as an int; running here keeps the text update on the
            // main thread.
            mDebugWindowView.showFps(msg.what);
        }
    };

    public DebugWindow(final Activity activity, final String gameId) {
        Handler handler = new Handler(Looper.getMainLooper());
        mContextWeakReference = new WeakReference<Context>(activity.getApplicationContext());
        // Posting to the main looper makes the setup run on the main thread, where the view can be
        // created and added.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Below API level 17 no callbacks are registered and the panel is never shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Logger.d(TAG, "Lifecycle callbacks registered");
                    isDebugEnabled.set(Log.isLoggable(CHECK_DEBUG + gameId, Log.DEBUG));
                    ((Application) activity.getApplicationContext()).registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
                    // Only the first enabled window creates the shared view and adds it to the
                    // current activity; later instances rely on the resume callback to attach it.
                    if (isDebugWindowEnabled() && mDebugWindowView == null) {
                        isDebugEnabled.set(true);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        mDebugWindowView = new DebugWindowView(activity.getApplicationContext());
                        activity.addContentView(mDebugWindowView, layoutParams);
                        mDebugWindowView.bringToFront();
                        mFpsCalculator.addListener(DebugWindow.this);
                        mFpsCalculator.start();
                    }
                }
            }
        });
    }

    /**
     * Method to check whether debug window enabled or not
     * if debug enabled then return true else false
     *
     * @return boolean
     */
    private boolean isDebugWindowEnabled() {
        boolean isWindowEnabled = false;
        // All three must hold: the application context is still reachable, the tag check passed,
        // and the debug package is installed; the check runs again on every resume and pause.
        if (mContextWeakReference.get() != null && isDebugEnabled.get() && isDebugPackageAvailable(mContextWeakReference.get())) {
            isWindowEnabled = true;
        }
        return isWindowEnabled;
    }

    /**
     * Method to check debug package is available int the device or not
     *
     * @param context
     * @return boolean
     */
    private boolean isDebugPackageAvailable(Context context) {
        boolean available = true;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // is the only way this returns false.
            context.getPackageManager().getPackageInfo(DEBUG_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            available = false;
        }
        return available;
    }

    /**
     * Method to log the messages into debug window
     * @param msg
     */
    public static void log(String msg) {
        // Messages logged before any DebugWindow has created the shared view are dropped.
        if (mDebugWindowView != null) {
            Date date = new Date(System.currentTimeMillis());
            // Only minutes, seconds and milliseconds, so 5 min 7 s 42 ms past the hour becomes
            // "05:07:042".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss:SSS", Locale.ENGLISH);
            String time = simpleDateFormat.format(date);
            if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(time)) {
                mDebugWindowView.log(msg, time);
            }
        }
    }

    @Override
    public void heartbeat(double fps) {
        // The cast truncates, so 59.8 fps is shown as 59; the value travels as the message code to
        // the main-thread handler.
        mHandler.sendEmptyMessage(((int) fps));
    }
}
