/*
 * Relays Android activity lifecycle callbacks from the application to a list of registered
 * listeners, and ties the shared countdown manager to the foreground state: each resume resumes
 * its timer and each pause pauses it, after the listeners have been told. Registration with the
 * Application happens in the constructor, so listeners added later receive only later events. The
 * listener list is copy-on-write, so adding or removing a listener during a dispatch does not
 * disturb the loop in progress.
 */
package com.greedygame.android.core.campaign;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.greedygame.android.commons.utilities.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

public final class LifecycleHelper implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "LfcHlpr";
    private CopyOnWriteArrayList<LifeCycleListener> mLifeCycleList;

    /**
     * The context must be an Application instance because it is cast to one; below
     * ICE_CREAM_SANDWICH nothing is registered and the system delivers no events to this helper.
     */
    public LifecycleHelper(Context context) {

        mLifeCycleList = new CopyOnWriteArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Logger.d(TAG, "Lifecycle callbacks registered");
            ((Application) context).registerActivityLifecycleCallbacks(this);
        }

    }

    /**
     * Null is ignored; a listener added twice receives every event twice.
     */
    public void addLifeCycleListener(LifeCycleListener listener) {
        if (listener == null)
            return;
        mLifeCycleList.add(listener);
    }

    /**
     * Removes one occurrence of the listener; null is ignored.
     */
    public void removeLifeCycleListener(LifeCycleListener listener) {
        if (listener == null)
            return;
        mLifeCycleList.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        for (LifeCycleListener lifeCycleListener : mLifeCycleList) {
            lifeCycleListener.onActivityCreated();
        }

    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (LifeCycleListener lifeCycleListener : mLifeCycleList) {
            lifeCycleListener.onActivityStarted();
        }
    }

    /**
     * Listeners are notified before the countdown resumes, so they run while the timer is still
     * paused.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        for (LifeCycleListener lifeCycleListener : mLifeCycleList) {
            lifeCycleListener.onActivityResumed();
        }
        LifecycleCountDownManager.getInstance().resumeTimer();
    }

    /**
     * Listeners are notified first, then the countdown is paused and marked paused so a timer
     * started later begins paused.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        for (LifeCycleListener lifeCycleListener : mLifeCycleList) {
            lifeCycleListener.onActivityPaused();
        }
        LifecycleCountDownManager.getInstance().pauseTimer();

    }

    @Override
    public void onActivityStopped(Activity activity) {

        for (LifeCycleListener lifeCycleListener : mLifeCycleList) {
            lifeCycleListener.onActivityStopped();
        }

    }

    /**
     * Save-state events are not forwarded to listeners.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (LifeCycleListener lifeCycleListener : mLifeCycleList) {
            lifeCycleListener.onActivityDestroyed();
        }
    }

    /**
     * Callbacks carry no Activity, so a listener cannot tell which activity changed state.
     */
    public interface LifeCycleListener {
        void onActivityCreated();

        void onActivityStarted();

        void onActivityResumed();

        void onActivityPaused();

        void onActivityStopped();

        void onActivityDestroyed();
    }
}
