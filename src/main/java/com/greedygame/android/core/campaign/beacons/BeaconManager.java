/*
 * Keeps the beacons of the current campaign and runs them only while the app is in the foreground.
 * New beacon JSON finishes and drops the old set, builds a Beacon per entry, keeps those still
 * valid and starts them. Activity resume and pause switch the foreground flag and then start or
 * pause every beacon, with a running flag so each happens once per change. When a campaign has no
 * beacons, lifecycle listening stops until beacons arrive again.
 */
package com.greedygame.android.core.campaign.beacons;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.BeaconListener;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.campaign.LifecycleHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconManager implements BeaconListener, LifecycleHelper.LifeCycleListener, CampaignStateListener {

    private static final String TAG = "BecMngr";

    private Set<Beacon> mActiveBeacons;
    private LifecycleHelper mLifecycleHelper;
    /**
     * True only between a successful start and the next pause, so a repeated resume does not call
     * start on beacons that are already running.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * Starts true so beacons that arrive before any lifecycle event begin at once.
     */
    private AtomicBoolean isInForeground = new AtomicBoolean(true);

    public BeaconManager(LifecycleHelper lifecycleHelper) {
        mActiveBeacons = new HashSet<>();
        mLifecycleHelper = lifecycleHelper;
        mLifecycleHelper.addLifeCycleListener(this);
    }

    @Override
    public void onAvailable(String campaignId) {

    }

    @Override
    public void onFound() {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onUnavailable() {
        // finish cancels each beacon's timer and marks it CANCELLED before the set is emptied.
        for (Beacon beacon : mActiveBeacons) {
            beacon.finish();
        }
        mActiveBeacons.clear();
    }

    @Override
    public void onBeaconAvailable(JSONArray beacons) {
        if (beacons != null && beacons.length() > 0) {
            // Listens to the app again if a campaign without beacons stopped it.
            mLifecycleHelper.removeLifeCycleListener(this);
            mLifecycleHelper.addLifeCycleListener(this);
            for (Beacon beacon : mActiveBeacons) {
                beacon.finish();
            }
            mActiveBeacons.clear();
            // Reset so the compareAndSet in startSessionBeacons succeeds for the new set even if
            // the old set was running.
            isRunning.set(false);
            for (int i = 0; i < beacons.length(); ++i) {
                JSONObject beaconObject = beacons.optJSONObject(i);
                if (beaconObject != null) {
                    Logger.d(TAG, beaconObject.toString());
                    Beacon beacon = new Beacon(beaconObject);
                    // A beacon with no url is CANCELLED in its constructor, fails isValid and is
                    // dropped here.
                    if (beacon.isValid()) { mActiveBeacons.add(beacon); }
                }
            }
            Logger.d(TAG, "Active beacons: " + mActiveBeacons.size());
            // Does nothing while the app is in the background; the new beacons then start on the
            // next resume.
            startSessionBeacons();
        } else {
            Logger.d(TAG, "No Beacons available.");
        }
    }

    @Override
    public void onBeaconNotAvailable() {
        mLifecycleHelper.removeLifeCycleListener(this);
    }

    public synchronized void startSessionBeacons() {
        if (isInForeground.get()) {
            // Only the first call after a pause or a reset starts the beacons.
            if (isRunning.compareAndSet(false, true)) {
                for (Beacon beacon : mActiveBeacons) {
                    beacon.start();
                    Logger.d(TAG, "Beacon id  " + beacon.getId() + " started.");
                }
            }
        }
    }

    public synchronized void pauseSessionBeacons() {
        if (!isInForeground.get()) {
            // getAndSet pauses only if the beacons were running, then clears the flag so the next
            // resume can start them.
            if (isRunning.getAndSet(false)) {
                for (Beacon beacon : mActiveBeacons) {
                    beacon.pause();
                    Logger.d(TAG, "Beacon id  " + beacon.getId() + " paused.");
                }
            }
        }
    }

    @Override
    public void onActivityCreated() {

    }

    @Override
    public void onActivityDestroyed() {

    }

    @Override
    public void onActivityStarted() {

    }

    @Override
    public void onActivityStopped() {

    }

    @Override
    public void onActivityResumed() {
        isInForeground.set(true);
        startSessionBeacons();
    }

    @Override
    public void onActivityPaused() {
        isInForeground.set(false);
        pauseSessionBeacons();
    }
}
